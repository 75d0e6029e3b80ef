/*
 * Binds HuangLiFragment's annotated fields to views in its inflated layout and connects three
 * clickable views to its handlers. unbind then undoes all of it. The constructor needs the
 * finished layout, because each lookup throws if an id is missing, and unbind can run only once.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.play.R;

public class HuangLiFragment_ViewBinding implements Unbinder {
    private HuangLiFragment target;
    /**
     * The three clickable views are kept so unbind can remove their listeners.
     */
    private View almanacClickView;
    private View yunShiClickView;
    private View shareClickView;

    /**
     * Each required lookup throws if the id is absent or the view has the wrong type; the string
     * argument names the field and method for that error message.
     */
    @UiThread public HuangLiFragment_ViewBinding(final HuangLiFragment target, View source) {
        this.target = target;

        View view;
        target.tvAlmanac = Utils.findRequiredViewAsType(source, R.id.tv_almanac, "field 'tvAlmanac'", TextView.class);
        target.ivAlmanac = Utils.findRequiredViewAsType(source, R.id.iv_almanac, "field 'ivAlmanac'", ImageView.class);
        // The almanac header is found once as a plain View, cast for the field, and given a
        // debouncing listener that calls onAlmanacClick, so rapid repeated taps are collapsed into
        // one.
        view = Utils.findRequiredView(source, R.id.rl_almanac, "field 'rlAlmanac' and method 'onAlmanacClick'");
        target.rlAlmanac = Utils.castView(view, R.id.rl_almanac, "field 'rlAlmanac'", RelativeLayout.class);
        almanacClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAlmanacClick();
            }
        });
        target.tvYunshi = Utils.findRequiredViewAsType(source, R.id.tv_yunshi, "field 'tvYunshi'", TextView.class);
        target.ivYunshi = Utils.findRequiredViewAsType(source, R.id.iv_yunshi, "field 'ivYunshi'", ImageView.class);
        // Same pattern for the yun shi header, routed to onYunShiClick.
        view = Utils.findRequiredView(source, R.id.rl_yunshi, "field 'rlYunshi' and method 'onYunShiClick'");
        target.rlYunshi = Utils.castView(view, R.id.rl_yunshi, "field 'rlYunshi'", RelativeLayout.class);
        yunShiClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onYunShiClick();
            }
        });
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", RelativeLayout.class);
        target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", LinearLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
        target.llRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'llRoot'", RelativeLayout.class);
        // The share button passes the clicked view on, so onViewClicked can switch on its id.
        view = Utils.findRequiredView(source, R.id.weather_share_img, "field 'mWeatherShareImg' and method 'onViewClicked'");
        target.mWeatherShareImg = Utils.castView(view, R.id.weather_share_img, "field 'mWeatherShareImg'", ETIconButtonTextView.class);
        shareClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    /**
     * Clears the target first, so a second call throws. It then nulls every bound field and
     * removes the click listeners, so the views no longer hold the fragment.
     */
    @Override
    @CallSuper
    public void unbind() {
        HuangLiFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvAlmanac = null;
        target.ivAlmanac = null;
        target.rlAlmanac = null;
        target.tvYunshi = null;
        target.ivYunshi = null;
        target.rlYunshi = null;
        target.titleBar = null;
        target.llTitle = null;
        target.mViewPager = null;
        target.llRoot = null;
        target.mWeatherShareImg = null;

        almanacClickView.setOnClickListener(null);
        almanacClickView = null;
        yunShiClickView.setOnClickListener(null);
        yunShiClickView = null;
        shareClickView.setOnClickListener(null);
        shareClickView = null;
    }
}
