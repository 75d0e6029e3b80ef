package cn.ralvitor.ecalendar.module.video.component.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A snap helper that will snap an item to a {@link RecyclerView}'s gravity like a {@link LinearSnapHelper} does
 */
public class LinearGravitySnapHelper extends LinearSnapHelper {

    private GravitySnapHelper gravityHelper;

    public LinearGravitySnapHelper(int gravity, boolean allowPartialSnap, OnSnapPositionListener onSnapPositionListener) {

        gravityHelper = new GravitySnapHelper(gravity, allowPartialSnap, onSnapPositionListener);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {

        // Runs before the base attach so the fling listener is already cleared when
        // LinearSnapHelper installs its own.
        gravityHelper.attach(recyclerView);
        super.attachToRecyclerView(recyclerView);
    }


    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View
            targetView) {
        // Distance and snap target follow the gravity rules in GravitySnapHelper.
        return gravityHelper.calculateDistanceToSnap(layoutManager, targetView);
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        return gravityHelper.findSnapView(layoutManager);
    }

    /**
     * Shared by both snap helpers. It only fires if it was passed in before attach, because the
     * scroll listener is registered then.
     */
    public interface OnSnapPositionListener {
        /**
         * Called when scrolling stops on a snapped item
         *
         * @param position the adapter position of the snapped view
         */
        void onSnapPosition(int position);
    }
}
