/*
 * Applies pager-style flinging to a RecyclerView, but takes its snap target and snap distance from
 * a GravitySnapHelper. It accepts only a plain LinearLayoutManager.
 */
package cn.ralvitor.ecalendar.module.video.component.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A snap helper that will snap an item to a {@link RecyclerView}'s gravity like a {@link PagerSnapHelper} does
 */
public class PagerGravitySnapHelper extends PagerSnapHelper {

    private final GravitySnapHelper gravityHelper;

    public PagerGravitySnapHelper(int gravity, boolean allowPartialSnap, LinearGravitySnapHelper.OnSnapPositionListener
            onSnapPositionListener) {

        gravityHelper = new GravitySnapHelper(gravity, allowPartialSnap, onSnapPositionListener);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {

        // A null list passes so detaching still works; a GridLayoutManager or any non-linear
        // manager is refused before anything is attached.
        if (recyclerView != null && (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || recyclerView
                .getLayoutManager() instanceof GridLayoutManager)) {
            throw new IllegalStateException("GravityPagerSnapHelper needs a RecyclerView with a LinearLayoutManager");
        }
        // The gravity helper runs first so the fling listener is cleared and the scroll listener
        // added before the superclass attaches.
        gravityHelper.attach(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View
            targetView) {
        return gravityHelper.calculateDistanceToSnap(layoutManager, targetView);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return gravityHelper.findSnapView(layoutManager);
    }
}
