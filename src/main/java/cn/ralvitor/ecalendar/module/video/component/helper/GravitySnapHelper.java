/*
 * Holds the gravity-aware snapping logic that LinearGravitySnapHelper and PagerGravitySnapHelper
 * delegate to. findSnapView picks, from a LinearLayoutManager, the view that should sit at the
 * chosen edge (start, end, top or bottom). calculateDistanceToSnap returns the pixel offset that
 * lines that view's edge up with the list's padded edge. The two share the hasSnapView flag with a
 * scroll listener: findSnapView sets it, a settling scroll clears it, and going idle with the flag
 * set reports the first or last completely visible position to the snap listener. The
 * right-to-left flag is read from the default locale at attach time and swaps start and end in the
 * horizontal distance and visibility math.
 */
package cn.ralvitor.ecalendar.module.video.component.helper;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import java.util.Locale;

/**
 * Implements gravity based snapping for a given {@link RecyclerView}
 */
public class GravitySnapHelper {

    /**
     * Exactly one of Gravity.START, END, TOP or BOTTOM; the constructor rejects anything else,
     * including combined flags.
     */
    private int gravity;
    /**
     * Set in attach only for START or END gravity, so it stays false for TOP and BOTTOM.
     */
    private boolean rtl;
    private boolean allowPartialSnap;
    /**
     * Created once from the first layout manager passed in and reused afterwards.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    private LinearGravitySnapHelper.OnSnapPositionListener listener;
    /**
     * True when the last findSnapView call found a view; it decides whether the next idle state
     * produces a snap callback.
     */
    private boolean hasSnapView;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);
            // A settling scroll clears the flag, so the report waits until findSnapView finds a
            // view again.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                hasSnapView = false;
            }
            // Once idle, the callback fires only if findSnapView last found a view and the
            // completely visible position is known.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (hasSnapView && listener != null) {
                    int snapPosition = findTargetPosition(recyclerView);
                    if (snapPosition != RecyclerView.NO_POSITION) {
                        listener.onSnapPosition(snapPosition);
                    }
                    // Reset so one snap produces at most one callback.
                    hasSnapView = false;
                }
            }
        }
    };

    /**
     * @param gravity           value of a Gravity class, one of: START, END, TOP, BOTTOM
     * @param allowPartialSnap  whether to snap a view even if it's not fully visible on the screen if it's the last
     *                          visible item
     * @param onSnapPositionListener the callback for snapping view position
     */
    public GravitySnapHelper(int gravity, boolean allowPartialSnap,
            LinearGravitySnapHelper.OnSnapPositionListener onSnapPositionListener) {

        // Any value outside the four constants fails fast here.
        if (gravity != Gravity.START && gravity != Gravity.END &&
                gravity != Gravity.BOTTOM && gravity != Gravity.TOP) {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP constants");
        }

        this.allowPartialSnap = allowPartialSnap;
        this.gravity = gravity;
        this.listener = onSnapPositionListener;
    }

    /**
     * Attaches the {@link GravitySnapHelper} to the provided RecyclerView: clears its fling listener and,
     * if a snap position listener is set, adds a scroll listener. Does nothing for {@code null}.
     *
     * @param recyclerView The RecyclerView instance to which you want to add this helper
     */
    public void attach(@Nullable RecyclerView recyclerView) {

        if (recyclerView != null) {
            // SnapHelper.attachToRecyclerView throws when an OnFlingListener is already set, so
            // clearing it first lets this helper attach to a list that had one.
            recyclerView.setOnFlingListener(null);
            if (gravity == Gravity.START || gravity == Gravity.END) {
                rtl = isRtl();
            }
            if (listener != null) {
                // The scroll listener is added only when a snap listener exists; without one,
                // positions are never reported.
                recyclerView.addOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * Check if the LayoutDirection is RTL. Relevant only in SDK versions >= 17
     *
     * @return true if RTL, false otherwise
     */
    private boolean isRtl() {

        // Before API 17 there is no layout direction, so left-to-right is assumed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());

            return layoutDirection == View.LAYOUT_DIRECTION_RTL;
        }
    }

    /**
     * Calculates the vertical and horizontal distance the target view and
     * the view it should snap to.
     *
     * @param layoutManager The layout manager associated with your {@link RecyclerView}.
     * @param targetView    The view which it should snap to.
     * @return an array with [0] being the horizontal pixels distance,
     * and [1] being the vertical pixels distance.
     */
    @Nullable
    public int[] calculateDistanceToSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {

        int[] out = new int[2];
        // On a horizontal list START measures to the start edge and any other gravity to the end
        // edge; for example a decorated start of 120 with 20 padding gives 100, the scroll needed
        // to move the view back to the padded start.
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            } else {
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }
        // Vertical lists follow the same split: TOP uses the start edge and any other gravity the
        // end edge.
        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
            } else {
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * Finds the target snap view.
     *
     * @param layoutManager The {@link android.support.v7.widget.RecyclerView.LayoutManager} associated with
     *                      your {@link RecyclerView}.
     * @return If your {@link RecyclerView.LayoutManager} is able to align your view by
     * the specified gravity, this method must return that View.
     */
    @Nullable
    public View findSnapView(@NonNull RecyclerView.LayoutManager layoutManager) {

        View view = null;
        // Layout managers that are not linear get no snap view, which also leaves hasSnapView
        // false.
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                view = findStartSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                view = findEndSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.START) {
                view = findStartSnapView(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                view = findEndSnapView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }

        // Recorded for the scroll listener.
        this.hasSnapView = view != null;
        return view;
    }

    private int distanceToStart(@NonNull View targetView, @NonNull OrientationHelper helper, boolean forceLtrHorizontal) {
        // rtl views in LTR direction
        if (rtl && !forceLtrHorizontal) {
            return distanceToEnd(targetView, helper, true);
        }
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private int distanceToEnd(@NonNull View targetView, @NonNull OrientationHelper helper, boolean forceLtrHorizontal) {

        // rtl views in LTR direction
        if (rtl && !forceLtrHorizontal) {
            return distanceToStart(targetView, helper, true);
        }
        // Example: a decorated end of 950 against an end after padding of 1000 gives -50, so the
        // list scrolls the view 50 pixels toward the end.
        return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
    }

    private View findStartSnapView(RecyclerView.LayoutManager manager, OrientationHelper helper) {

        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) manager;
            boolean reverseLayout = linearManager.getReverseLayout();
            int itemPos;
            // In a reversed layout the visual start holds the last visible position.
            if (reverseLayout) {
                itemPos = linearManager.findLastVisibleItemPosition();
            } else {
                itemPos = linearManager.findFirstVisibleItemPosition();
            }

            // Grids step by a whole row, the span count, when moving to the neighbouring item.
            int itemSpan = 1;
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                itemSpan = gridLayoutManager.getSpanCount();
            }

            if (itemPos == RecyclerView.NO_POSITION) {
                return null;
            }
            View targetView = manager.findViewByPosition(itemPos);
            // Share of the first view still on screen: left to right, a decorated end of 300 and a
            // measurement of 400 give 0.75; right to left, total space minus decorated start is
            // used instead.
            float ratioVisible = rtl ? (float) (helper.getTotalSpace() - helper.getDecoratedStart(targetView)) /
                    (float) helper.getDecoratedMeasurement(targetView) : (float) helper.getDecoratedEnd(targetView) /
                    (float) helper.getDecoratedMeasurement(targetView);
            boolean endView = false;
            if (reverseLayout) {
                // endView is true when the far end of the data is completely visible, meaning no
                // later item can move into the start slot.
                if (linearManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    endView = true;
                }
            } else {
                if (linearManager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                    endView = true;
                }
            }

            // A view more than half visible becomes the target unless the end of the list is
            // already showing.
            if (ratioVisible > 0.5f && !endView) {
                return targetView;
            } else {

                // At the end of the list, a partial snap keeps the current view; otherwise null is
                // returned and no snap happens.
                if (allowPartialSnap && endView) {
                    return targetView;
                }
                if (endView) {
                    return null;
                }
                // Less than half visible: the neighbour one span further along, in layout order,
                // becomes the target.
                if (reverseLayout) {
                    return manager.findViewByPosition(itemPos - itemSpan);
                } else {
                    return manager.findViewByPosition(itemPos + itemSpan);
                }
            }
        }

        return null;
    }

    private View findEndSnapView(RecyclerView.LayoutManager manager, OrientationHelper helper) {

        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) manager;
            boolean reverseLayout = linearManager.getReverseLayout();
            int itemPos;
            if (reverseLayout) {
                itemPos = linearManager.findFirstVisibleItemPosition();
            } else {
                itemPos = linearManager.findLastVisibleItemPosition();
            }

            int itemSpan = 1;
            if (manager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                itemSpan = gridLayoutManager.getSpanCount();
            }

            if (itemPos == RecyclerView.NO_POSITION) {
                return null;
            }
            View targetView = manager.findViewByPosition(itemPos);
            // Mirror of the start case: left to right, total space 1000 with a decorated start of
            // 700 and a measurement of 400 gives 0.75 visible.
            float ratioVisible = rtl ? (float) helper.getDecoratedEnd(targetView) /
                    (float) helper.getDecoratedMeasurement(targetView) : (float) (helper.getTotalSpace() - helper
                    .getDecoratedStart(targetView)) / (float) helper.getDecoratedMeasurement(targetView);
            boolean endView = false;
            if (reverseLayout) {
                // Here endView means the first item of the data is completely visible, so nothing
                // earlier can fill the end slot.
                if (linearManager.findLastCompletelyVisibleItemPosition() == manager.getItemCount() - 1) {
                    endView = true;
                }
            } else {
                if (linearManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    endView = true;
                }
            }

            if (ratioVisible > 0.5f && !endView) {
                return targetView;
            } else {
                if (allowPartialSnap && endView) {
                    return targetView;
                }
                if (endView) {
                    return null;
                }
                // The step goes back toward the start, again by one span.
                if (reverseLayout) {
                    return manager.findViewByPosition(itemPos + itemSpan);
                } else {
                    return manager.findViewByPosition(itemPos - itemSpan);
                }
            }
        }

        return null;
    }

    private int findTargetPosition(RecyclerView recyclerView) {

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int position = RecyclerView.NO_POSITION;
        if (manager instanceof LinearLayoutManager) {
            // START and TOP report the first completely visible position, END and BOTTOM the last;
            // it is NO_POSITION when none is completely visible or the manager is not linear.
            if (gravity == Gravity.START || gravity == Gravity.TOP) {
                position = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
            } else if (gravity == Gravity.END || gravity == Gravity.BOTTOM) {
                position = ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition();
            }
        }

        return position;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {

        // Reused even if a different layout manager is passed later.
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {

        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
