/*
 * Stand-in written for this project from its callers: a row of tab titles with an indicator
 * under the selected one, made by a CommonNavigatorAdapter. In adjust mode the titles share the
 * width; otherwise the row scrolls and keeps the selected title in view.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private boolean attached;
    private int currentIndex;

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<PositionData> positions = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (attached) {
                init();
            }
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        if (attached) {
            init();
        }
    }

    private void init() {
        removeAllViews();
        positions.clear();
        indicator = null;
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(adjustMode);
        FrameLayout content = new FrameLayout(context);
        titleContainer = new LinearLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                providePositions();
            }
        };
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            if (title instanceof View) {
                LinearLayout.LayoutParams params = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) title, params);
            }
        }
        content.addView(titleContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        scrollView.addView(content, new LayoutParams(adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (currentIndex >= count) {
            currentIndex = Math.max(0, count - 1);
        }
        onPageSelected(currentIndex);
    }

    private void providePositions() {
        positions.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = title.getLeft();
            data.mTop = title.getTop();
            data.mRight = title.getRight();
            data.mBottom = title.getBottom();
            positions.add(data);
        }
        if (indicator != null) {
            indicator.onPositionDataProvide(positions);
            indicator.onPageScrolled(currentIndex, 0f, 0);
        }
    }

    private IPagerTitleView titleAt(int index) {
        if (titleContainer == null || index < 0 || index >= titleContainer.getChildCount()) {
            return null;
        }
        View child = titleContainer.getChildAt(index);
        return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        IPagerTitleView leaving = titleAt(position);
        IPagerTitleView entering = titleAt(position + 1);
        if (positionOffset > 0f) {
            if (leaving != null) {
                // leftToRight is always true in this stub, while the library's navigator works out
                // the scroll direction and passes it on.
                leaving.onLeave(position, count, positionOffset, true);
            }
            if (entering != null) {
                entering.onEnter(position + 1, count, positionOffset, true);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = titleAt(i);
            if (title == null) {
                continue;
            }
            if (i == position) {
                title.onEnter(i, count, 1f, true);
                title.onSelected(i, count);
            } else {
                title.onLeave(i, count, 1f, true);
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
            indicator.onPageScrolled(position, 0f, 0);
        }
        // This stub scrolls the row only on selection, centring the selected title; the library's
        // CommonNavigator also scrolls the row along with the pager in onPageScrolled.
        if (!adjustMode && scrollView != null && position < positions.size()) {
            PositionData data = positions.get(position);
            scrollView.smoothScrollTo(data.horizontalCenter() - scrollView.getWidth() / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        init();
    }

    @Override
    public void onDetachFromMagicIndicator() {
        attached = false;
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
