/*
 * Builds the footer view under the main data pager and hosts one LifeTabFragment2 in its content
 * container, switching to it through fragment transactions. The owner forwards lifecycle calls
 * (onResume, onPause, onStart, onStop) and page flags, which are passed to that fragment once it
 * exists. Clicking the refresh icon hides the dot and count, spins the icon and asks the fragment
 * to reload. EventBus messages later stop the spin, show or hide the dot, count and icon, or force
 * a reload. The constructor registers this instance on the default bus, so the owner must call
 * unregisterBus when it is done.
 */
package cn.ralvitor.ecalendar;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.event.ProfileSlot;
import cn.ralvitor.ecalendar.event.TabChangeEvent;
import cn.ralvitor.ecalendar.event.ZodiacSlot;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.LifeItem;
import cn.ralvitor.ecalendar.tools.life.LifeTabFragment2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFootView implements View.OnClickListener {

    private Activity activity;

    private LifeTabFragment2 lifeFragment;
    private FragmentManager fragmentManager;
    private MainDataPagerView.CardScrollCallback callback;

    /**
     * Starts at -1, meaning nothing is shown yet, so the first onTabChanged always runs
     * showFragment; once the life tab is shown it holds 0 and later calls skip the transaction.
     */
    private int currentTab = -1;
    /**
     * Guards onStart and onStop so repeated calls forward onShow or onHide only once per
     * transition.
     */
    private boolean started = false;
    private RelativeLayout refreshIconLayout;
    private CustomCircleView pointView;
    private TextView numView;
    private int fromId;
    private View rootView;

    public DataFootView(Activity activity, FragmentManager fragmentManager, MainDataPagerView.CardScrollCallback callback, int from) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
        this.fromId = from;
        // Pairs with unregisterBus; until that is called the default bus keeps a reference to this
        // instance and, through it, to the Activity.
        de.greenrobot.event.EventBus.getDefault().register(this);
        // Inflated with no parent, so the XML layout params of the root only take effect once the
        // caller attaches getView to a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_main_data_foot, null);
        initViews();
    }

    public View getView(){
        return rootView;
    }

    private void initViews() {
        refreshIconLayout = (RelativeLayout) rootView.findViewById(R.id.fl_refresh_icon);
        pointView = (CustomCircleView) rootView.findViewById(R.id.ccv_point);
        numView = (TextView) rootView.findViewById(R.id.tv_num);
        updateRoundColor();
        refreshIconLayout.setOnClickListener(this);
    }

    private void updateRoundColor() {
        if (null == pointView) {
            return;
        }
        int color;
        // The "bg_yanzhi_default" theme uses a fixed colour resource; every other theme takes the
        // shared ThemeColors.themeColor, which is why onResume calls this again after a theme
        // change.
        if ("bg_yanzhi_default".equals(AppSettings.getInstance(activity).getThemeName())) {
            color = activity.getResources().getColor(R.color.color_7FAEF8);
        } else {
            color = ThemeColors.themeColor;
        }
        pointView.setRoundColor(color);
    }

    /**
     * First hides or clears any existing fragment, then adds or shows the life fragment; only
     * tabId 0 is handled. Any exception is printed and swallowed, so a failed transaction leaves
     * currentTab unchanged and the next onTabChanged tries again.
     */
    private void showFragment(int tabId, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // remove or hide fragments
            hideOrRemoveFragment(ft);

            // then show the new fragment
            if (tabId == 0) {// life
                if (lifeFragment == null) {
                    lifeFragment = new LifeTabFragment2();
                    lifeFragment.setCallback(callback);
                    // The tag given here must match the one hideOrRemoveFragment looks up, so
                    // onTabChanged has to keep passing "lifeMoreTagsContentFragment".
                    ft.add(R.id.rl_content_foot, lifeFragment, tag);
                } else {
                    lifeFragment.setCallback(callback);
                    ft.show(lifeFragment);
                }
                lifeFragment.setSourceType(fromId);
                setCurrentTab(0);
            }
            ft.addToBackStack(null);
            // Commits even if the Activity has already saved its state; such a transaction is not
            // kept if that state is later restored.
            ft.commitAllowingStateLoss();
            if (null != callback) {
                callback.onFooterOffset(tabId);
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    private void hideOrRemoveFragment(FragmentTransaction ft) {
        try {
            // life
            if (lifeFragment != null) {
                ft.hide(lifeFragment);
            } else {
                // With no field reference, a fragment still held by the manager under this tag,
                // such as one restored after the Activity was recreated, is removed and the field
                // reset to null so showFragment adds a fresh instance in its place.
                lifeFragment = (LifeTabFragment2) fragmentManager
                        .findFragmentByTag("lifeMoreTagsContentFragment");
                if (lifeFragment != null) {
                    ft.remove(lifeFragment);
                    lifeFragment = null;
                }
            }

        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    private void setCurrentTab(int position) {
        // Negative values are ignored, so when onResume passes back the initial -1 the field stays
        // unchanged.
        if (position < 0) {
            return;
        }
        currentTab = position;
    }


    public void showDefaultTab() {
        onTabChanged(0);
    }

    public void setData(ArrayList<LifeItem> extraItems) {
        if (lifeFragment != null) {
            lifeFragment.setExtraItems(extraItems);
        }
    }

    public void loadContent(String parentId, String tagId, boolean increase) {
        // Makes sure the fragment exists, since the first call creates it, before selecting the
        // tag; if the transaction failed, lifeFragment is still null and the selection is skipped.
        onTabChanged(0);
        if (lifeFragment != null) {
            lifeFragment.selectTab(parentId, tagId, increase);
        }
    }

    /**
     * 更新数据，主要针对圆角色调改变时需要重新绘制，或者有些定时刷新的布局需要重新渲染
     */
    public void onResume() {
        updateRoundColor();
        setCurrentTab(currentTab);
        if (null != lifeFragment) {
            lifeFragment.refreshChildren();
        }
    }



    public void onTabSelected(boolean inited) {
        if (inited) {
            onTabChanged(0);
        }
        if (lifeFragment != null) {
            lifeFragment.notifyChildrenUpdate();
            // The stored "s_video_tab" flag selects tab id 101, otherwise id 1; both calls pass an
            // empty tag and increase as false.
            if(AppPreferences.getInstance(activity).getBoolean("s_video_tab", false)){
                lifeFragment.selectTab(String.valueOf(101), "", false);//默认选中"视频"tab
            }else{
                lifeFragment.selectTab(String.valueOf(1), "", false);
            }
        }
    }

    public ScrollControl getContent() {
        // Returns null until the fragment has been created.
        return lifeFragment != null ? lifeFragment.getHeaderAd() : null;
    }

    public void onPause() {
        if(lifeFragment != null) {
            lifeFragment.onHide();
        }
    }

    public void unregisterBus() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if (v == refreshIconLayout) {
            JSONObject json = new JSONObject();
            try {
                // The payload carries the source id, for example {"from":2} when fromId is 2.
                json.put("from", fromId);
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            AdEventTracker.trackEvent("click", -3081L, 28, 0, "", json.toString());
            pointView.setVisibility(View.GONE);
            numView.setVisibility(View.GONE);
            Animation mLoadingAnim  = AnimationUtils.loadAnimation(
                    activity, R.anim.rotate_cycle_tab);
            // The spin lasts until a ProfileSlot event or a HIDE_REFRESH or SHOW_REFRESH
            // TabChangeEvent clears it.
            refreshIconLayout.startAnimation(mLoadingAnim);
            if (null != lifeFragment) {
                lifeFragment.refreshCurrentPage(true);
            }
        }
    }

    public void onEventMainThread(ProfileSlot event) {
        try {
            // Delivery of a ProfileSlot on the main thread ends the refresh spin started in
            // onClick.
            refreshIconLayout.clearAnimation();
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public void onTabChanged(int pos) {
        // pos is not read because only tab 0 exists; once currentTab is 0, showDefaultTab,
        // loadContent and ZodiacSlot events no longer start a transaction.
        if (currentTab != 0) {
            showFragment(0, "lifeMoreTagsContentFragment");
        }
    }

    public void onEventMainThread(TabChangeEvent event) {
        try {
            if (event.type == TabChangeEvent.TYPE_HIDE_POINT) {
                pointView.setVisibility(View.GONE);
                numView.setVisibility(View.GONE);
            } else if (event.type == TabChangeEvent.TYPE_SHOW_POINT) {
                pointView.setVisibility(View.VISIBLE);
                numView.setVisibility(View.VISIBLE);
            } else if (event.type == TabChangeEvent.TYPE_CONTENT_UPDATED) {
                // When the life tab is current, new content is loaded at once and the dot stays
                // hidden; otherwise the dot and count are shown to signal unseen content.
                if (this.currentTab == 0) {
                    pointView.setVisibility(View.GONE);
                    numView.setVisibility(View.GONE);
                    if (null != lifeFragment) {
                        lifeFragment.refreshCurrentPage(true);
                    }
                } else {
                    pointView.setVisibility(View.VISIBLE);
                    numView.setVisibility(View.VISIBLE);
                }
            } else if (event.type == TabChangeEvent.TYPE_HIDE_REFRESH) {
                // Any running spin is cleared before the icon is hidden or shown.
                if(refreshIconLayout != null) {
                    refreshIconLayout.clearAnimation();
                    refreshIconLayout.setVisibility(View.GONE);
                }
            } else if (event.type == TabChangeEvent.TYPE_SHOW_REFRESH) {// tab icon
                if(refreshIconLayout != null) {
                    refreshIconLayout.clearAnimation();
                    refreshIconLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    public void onEventMainThread(ZodiacSlot event) {
        if(null != event){
            // Ensures the fragment is shown, then forces a reload of its current page.
            onTabChanged(0);
            if (null != lifeFragment) {
                lifeFragment.refreshCurrentPage(true);
            }
        }
    }

    public void onStart() {
        // A second onStart without an onStop in between does nothing.
        if (started) {
            return;
        }
        started = true;
        if(null != lifeFragment) {
            lifeFragment.onShow();
        }
    }

    public void onStop() {
        // Stops only after a matching onStart, so an early onStop does not call onHide.
        if (!started) {
            return;
        }
        started = false;
        if(null != lifeFragment) {
            lifeFragment.onHide();
        }
    }

    public void setPageVisible(boolean visible) {
        if(null != lifeFragment) {
            // Forwards the visibility flag as the fragment's current-refreshing state; it is
            // dropped if the fragment has not been created yet.
            lifeFragment.setCurrentRefreshing(visible);
        }
    }

    public void setPageEnabled(boolean enabled) {
        if(null != lifeFragment) {
            // Forwards the enabled flag to the fragment's children; it too is ignored while
            // lifeFragment is null.
            lifeFragment.setChildrenRefreshing(enabled);
        }
    }

}
