/*
 * Robolectric test that lays out a horizontal RecyclerView of ten 400 by 100 items in a 1000 by
 * 100 frame, attaches a start-gravity LinearGravitySnapHelper, scrolls 100 px and checks the snap
 * distance the helper computes for the view it picks.
 */
package cn.ralvitor.ecalendar.module.video.component.helper;

import static org.junit.Assert.assertArrayEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A list with the start-gravity helper attached snaps the item mostly in view to its start edge. */
@RunWith(RobolectricTestRunner.class)
public class LinearGravitySnapHelperTest {
    @Test
    public void aListScrolledPastItsFirstItemSnapsThatItemToTheStart() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager manager = new LinearLayoutManager(list.getContext(), LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Fixed 400 by 100 params make the item edges predictable: before scrolling, item
                // n spans 400n to 400n+400.
                item.setLayoutParams(new RecyclerView.LayoutParams(400, 100));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Ten items of 400 px give 4000 px of content against a 1000 px frame, so the list
                // has room to scroll by 100.
                return 10;
            }
        });
        // The helper is attached before the list is measured, so it is wired to the list before it
        // is asked for a snap view.
        LinearGravitySnapHelper helper = new LinearGravitySnapHelper(Gravity.START, false, null);
        helper.attachToRecyclerView(list);
        // Measuring and laying out by hand gives the list its 1000 by 100 size without a window,
        // so items exist before the scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        // The expected pair is x then y: x is -100 because scrolling back 100 brings item 0's
        // start to 0, and y is 0 for a horizontal list.
        list.scrollBy(100, 0);

        // item 0 spans -100..300, three quarters in view: it moves back 100 px to the start
        assertArrayEquals(new int[]{-100, 0}, helper.calculateDistanceToFinalSnap(manager, helper.findSnapView(manager)));
    }
}
