package cn.ralvitor.ecalendar.tools.life;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Exposure of the ad and content layouts (ETADLayout) on screen. A page that scrolls hands its
 * view with the visible band, top to bottom in screen pixels (below the title bar, above the
 * bottom bar); every ETADLayout inside then checks whether it shows there and reports itself.
 * The pages call this under several names; they all do the same.
 * The maps hold when each exposure key, card and item was last reported.
 */
public class AdLayoutUtils {
    private static final Map<String, Long> exposureMap = new HashMap<>();
    private static final Map<Integer, Long> cardExposureMap = new HashMap<>();
    private static final Map<String, Long> itemPvMap = new HashMap<>();

    public static Map<String, Long> getExposureMap() {
        return exposureMap;
    }

    public static Map<Integer, Long> getCardExposureMap() {
        return cardExposureMap;
    }

    public static Map<String, Long> getItemPvMap() {
        return itemPvMap;
    }

    /** The items seen in the feed (their exposure keys), counted in the feed requests. */
    public static Map<String, Long> getViewedItems() {
        return itemPvMap;
    }

    public static Map<String, Long> getViewedList() {
        return itemPvMap;
    }

    /** Lets every ETADLayout in the view (the view itself included) report if it shows between top and bottom. */
    public static void checkExposure(View view, int top, int bottom) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ETADLayout) {
            ((ETADLayout) view).onWindowPosition(top, bottom);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                checkExposure(group.getChildAt(i), top, bottom);
            }
        }
    }

    public static void checkAdExposure(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void checkAdsVisible(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void checkVisibleAds(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void checkVisibleItems(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void recordVisibleItems(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void reportIfVisible(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void updateVisibleRange(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void adjustLayout(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void applyListPadding(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void applyTopOffset(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void resizeView(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void setListHeight(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void setRecyclerHeight(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void setViewHeight(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void adjustHeadPosition(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    public static void setTopMargin(View view, int top, int bottom) {
        checkExposure(view, top, bottom);
    }

    /** Brings the list back to a position, then lets what shows report itself. */
    public static void scrollToPosition(View view, int position, int bottom) {
        if (view instanceof android.widget.AbsListView && position >= 0) {
            ((android.widget.AbsListView) view).setSelection(position);
        }
        checkExposure(view, 0, bottom);
    }

    public static void setTopMargin(View view, int top, float bottom) {
        checkExposure(view, top, (int) bottom);
    }
}
