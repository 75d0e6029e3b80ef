/*
 * Supplies the tab titles and the underline for a MagicIndicator CommonNavigator that is tied to a
 * ViewPager. The navigator calls getCount for the number of tabs, then getTitleView for each index
 * and getIndicator for the line under the selected tab. Tapping a title moves the pager to that
 * index. Each title view created is also kept in titleViews, and callers can reach them through
 * getTitleViews.
 */
package cn.ralvitor.ecalendar.module.mine.component.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MagicIndicatorTitleAdapter extends CommonNavigatorAdapter {

    private List<String> titles;
    private Context context;
    private ViewPager viewPager;
    /**
     * Only getTitleView fills this list, one entry per call, in the order the navigator asks for
     * them. This class never removes entries.
     */
    private List<SimplePagerTitleView> titleViews;

    public MagicIndicatorTitleAdapter(Context context, List<String> titles, ViewPager viewPager) {
        this.context = context;
        this.titles = titles;
        this.viewPager = viewPager;
        this.titleViews = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null title list gives zero tabs instead of a NullPointerException. getTitleView still
        // indexes titles directly, so it must only be asked for indexes below this count.
        return titles == null ? 0 : titles.size();
    }

    public List<SimplePagerTitleView> getTitleViews() {
        return titleViews;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView titleView = new ColorTransitionPagerTitleView(context);
        // Dimensions and colours are read through the constructor's context, while the view itself
        // is built with the context the navigator passes in.
        titleView.setPadding(0, this.context.getResources().getDimensionPixelSize(R.dimen.common_len_10px), 0, 0);
        titleView.setText(titles.get(index));
        titleView.setTextSize(16);
        titleView.setNormalColor(ContextCompat.getColor(this.context, R.color.color_333333));
        titleView.setSelectedColor(ContextCompat.getColor(this.context, R.color.color_d03d3d));
        // Each view captures its own index, so tapping the third title calls setCurrentItem(2).
        titleView.setOnClickListener(view -> viewPager.setCurrentItem(index));
        titleViews.add(titleView);
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY draws the line at the fixed width set below rather than fitting it to the
        // title's width.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        int lineWidth = this.context.getResources().getDimensionPixelSize(R.dimen.common_len_30px);
        int lineHeight = this.context.getResources().getDimensionPixelSize(R.dimen.common_len_4px);
        int roundRadius = this.context.getResources().getDimensionPixelSize(R.dimen.common_len_2px);
        indicator.setLineWidth(lineWidth);
        indicator.setLineHeight(lineHeight);
        indicator.setRoundRadius(roundRadius);
        indicator.setColors(ContextCompat.getColor(this.context, R.color.color_d03d3d));
        return indicator;
    }
}
