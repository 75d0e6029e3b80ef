/*
 * Checks ChannelAdapter's followed and other channel grids: view types by adapter position, follow
 * and unfollow moving channels between the two lists, drag reordering of followed channels, and
 * the listener events these send. The adapter changes the lists it was given in place, so the
 * tests read those lists directly, and the listener logs each call into events.
 */
package cn.ralvitor.ecalendar.tools.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.helper.ItemTouchHelper;

import cn.ralvitor.ecalendar.bean.ToolItemBean;
import cn.ralvitor.ecalendar.tools.tag.helper.ChannelTouchCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {

    private static ToolItemBean channel(int id, String name) {
        ToolItemBean item = new ToolItemBean();
        item.id = id;
        item.name = name;
        return item;
    }

    /**
     * Records listener calls as text in call order, so one assert checks both which events fired
     * and how many.
     */
    private final List<String> events = new ArrayList<>();
    private final ChannelAdapter.ChannelActionListener listener = new ChannelAdapter.ChannelActionListener() {
        @Override
        public void onAddChannel(ToolItemBean toolItem) {
            events.add("add " + toolItem.name);
        }

        @Override
        public void onRemoveChannel(ToolItemBean toolItem) {
            events.add("remove " + toolItem.name);
        }

        @Override
        public void onSortChanged() {
            events.add("sort");
        }
    };

    @Test
    public void followUnfollowAndReorder() {
        List<ToolItemBean> followed = new ArrayList<>(Arrays.asList(channel(1, "推荐"), channel(2, "视频")));
        List<ToolItemBean> others = new ArrayList<>(Arrays.asList(channel(3, "星座")));
        ChannelAdapter adapter = new ChannelAdapter(listener, new ItemTouchHelper(new ChannelTouchCallback()),
                followed, others, 1);
        // Position 0 is the title row and followed channels take 1 and 2; position 4 falls in the
        // other channels.
        assertEquals(ChannelAdapter.TYPE_FOLLOWED, adapter.getItemViewType(2));
        assertEquals(ChannelAdapter.TYPE_MORE, adapter.getItemViewType(4));

        // follow takes an index into the other channels and appends that channel to the end of the
        // followed list.
        adapter.follow(0);
        assertEquals(3, followed.size());
        assertEquals("星座", followed.get(2).name);
        assertEquals(0, others.size());

        // unfollow takes an index into the followed list: after the follow, index 1 is 视频, which
        // moves to the other channels.
        adapter.unfollow(1);
        assertEquals("视频", others.get(0).name);

        // Adapter positions count the title row: followed channels start at 1.
        adapter.moveFollowed(1, 2);
        // Moving position 1 to 2 swaps 推荐 and 星座, the two followed channels left.
        assertEquals("星座", followed.get(0).name);
        // With two followed channels only positions 1 and 2 hold them, so a move to 5 is refused.
        assertFalse(adapter.moveFollowed(1, 5));
        adapter.onDragFinished();
        adapter.onDragFinished();
        // One sort event for two drag ends: the second finish follows no move and reports nothing.
        assertEquals(Arrays.asList("add 星座", "remove 视频", "sort"), events);
    }

    @Test
    public void aChannelDraggedDownARowKeepsTheOrderShown() {
        List<ToolItemBean> followed = new ArrayList<>(Arrays.asList(channel(1, "推荐"), channel(2, "视频"),
                channel(3, "星座"), channel(4, "健康"), channel(5, "美食")));
        ChannelAdapter adapter = new ChannelAdapter(listener, new ItemTouchHelper(new ChannelTouchCallback()),
                followed, new ArrayList<ToolItemBean>(), 1);
        // In the grid of four a row down is four places on: the channels in between move up one.
        adapter.moveFollowed(1, 5);
        List<String> names = new ArrayList<>();
        for (ToolItemBean item : followed) {
            names.add(item.name);
        }
        assertEquals(Arrays.asList("视频", "星座", "健康", "美食", "推荐"), names);
    }
}
