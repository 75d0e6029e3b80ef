/*
 * Checks that the night radio list adapter builds one row per episode, fills in the title, and
 * shows the listen count only when it is above zero. Rows come straight from getView with a plain
 * parent, so no list view or scrolling is involved.
 */
package cn.ralvitor.ecalendar.night;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * L3: the night radio's list shows its episodes with their counts. (The playing row's animated
 * icon needs the GIF library's native code, which a JVM test lacks, so no row plays here.)
 */
@RunWith(RobolectricTestRunner.class)
public class RadioHistoryTest {
    @Test
    public void theListShowsEachEpisodeWithItsListenCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<RadioItemBean> episodes = new ArrayList<>();
        episodes.add(episode("夜话一", 12));
        episodes.add(episode("夜话二", 0));
        // PlayQueue.currentIndex is static and is read when rows are built, so it is set to -1
        // before any getView call; that keeps every row out of the playing state, whatever an
        // earlier test left there.
        PlayQueue.currentIndex = -1;
        RadioHistoryAdapter adapter = new RadioHistoryAdapter();
        adapter.setItems(episodes);
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView makes the adapter inflate a new row each time, so the two rows are
        // separate views.
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);

        assertEquals(2, adapter.getCount());
        assertEquals("夜话一", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_play_count).getVisibility());
        assertEquals("夜话二", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        // The episode with 12 plays shows its count, while the one with 0 plays hides the count
        // view entirely instead of showing zero.
        assertEquals(View.GONE, second.findViewById(R.id.tv_play_count).getVisibility());
    }

    /**
     * Sets only the title and the play count; every other field keeps the bean's default.
     */
    private static RadioItemBean episode(String title, int plays) {
        RadioItemBean episode = new RadioItemBean();
        episode.title = title;
        episode.playCount = plays;
        return episode;
    }
}
