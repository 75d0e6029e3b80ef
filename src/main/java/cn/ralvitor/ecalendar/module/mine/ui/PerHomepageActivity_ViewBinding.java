/*
 * Binds the profile activity's views for ButterKnife: the constructor looks up each view by id
 * into the activity's fields and fails if a view is missing or has the wrong type. It also wires
 * listeners: pager page selection goes to onPageChanged, and five clickable views go to
 * onViewClicked through debouncing listeners. The views that received listeners are kept so that
 * unbind can detach them later. unbind clears the fields and listeners, and may be called only
 * once.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.play.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class PerHomepageActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and used there to detect a repeated call.
     */
    private PerHomepageActivity target;

    /**
     * These references are kept only so unbind can remove the listeners attached below.
     */
    private View pageView;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private View backView;
    private View moreView;
    private View avatarView;
    private View followView;
    private View messageView;

    public PerHomepageActivity_ViewBinding(final PerHomepageActivity activity, View source) {
        this.target = activity;

        activity.mAppbarLayout = Utils.findRequiredViewAsType(source, R.id.homepage_appbar_layout, "field 'mAppbarLayout'", AppBarLayout.class);
        activity.mUserInfoLayout = Utils.findRequiredViewAsType(source, R.id.homepage_info_layout, "field 'mUserInfoLayout'", ConstraintLayout.class);
        // The lookup and the cast are done as separate steps because the same view also receives a
        // listener. The error text names both the field and the method that depend on it.
        View pageClickView = Utils.findRequiredView(source, R.id.homepage_view_pager, "field 'mViewPager' and method 'onPageChanged'");
        activity.mViewPager = Utils.castView(pageClickView, R.id.homepage_view_pager, "field 'mViewPager'", ViewPager.class);
        pageView = pageClickView;
        // Only onPageSelected forwards to the activity; scroll callbacks are empty, so dragging
        // between pages logs nothing until a page settles.
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                activity.onPageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        ((ViewPager) pageClickView).addOnPageChangeListener(pageChangeListener);
        activity.mTopBarLayout = Utils.findRequiredViewAsType(source, R.id.homepage_top_bar_layout, "field 'mTopBarLayout'", RelativeLayout.class);
        View backClickView = Utils.findRequiredView(source, R.id.homepage_back_img, "field 'mBackImg' and method 'onViewClicked'");
        activity.mBackImg = Utils.castView(backClickView, R.id.homepage_back_img, "field 'mBackImg'", ImageView.class);
        backView = backClickView;
        // Every click view uses a debouncing listener, which drops rapid repeat clicks before
        // forwarding the view to onViewClicked; the activity tells the views apart by id.
        backClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onViewClicked(view);
            }
        });
        View moreClickView = Utils.findRequiredView(source, R.id.homepage_more_img, "field 'mMoreImg' and method 'onViewClicked'");
        activity.mMoreImg = Utils.castView(moreClickView, R.id.homepage_more_img, "field 'mMoreImg'", ImageView.class);
        moreView = moreClickView;
        moreClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onViewClicked(view);
            }
        });
        activity.mTopTitleTxt = Utils.findRequiredViewAsType(source, R.id.homepage_top_title_txt, "field 'mTopTitleTxt'", TextView.class);
        View avatarClickView = Utils.findRequiredView(source, R.id.homepage_avatar_img, "field 'mAvatarImg' and method 'onViewClicked'");
        activity.mAvatarImg = Utils.castView(avatarClickView, R.id.homepage_avatar_img, "field 'mAvatarImg'", RoundedImageView.class);
        avatarView = avatarClickView;
        avatarClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onViewClicked(view);
            }
        });
        activity.mNickTxt = Utils.findRequiredViewAsType(source, R.id.homepage_nick_txt, "field 'mNickTxt'", TextView.class);
        activity.mMedalView = Utils.findRequiredViewAsType(source, R.id.homepage_medal_view, "field 'mMedalView'", MedalView.class);
        activity.mLocationTxt = Utils.findRequiredViewAsType(source, R.id.homepage_location_txt, "field 'mLocationTxt'", TextView.class);
        activity.mPraiseNumTxt = Utils.findRequiredViewAsType(source, R.id.homepage_praise_num_txt, "field 'mPraiseNumTxt'", TextView.class);
        activity.mJoinDaysTxt = Utils.findRequiredViewAsType(source, R.id.homepage_join_days_txt, "field 'mJoinDaysTxt'", TextView.class);
        activity.mFollowStatusImg = Utils.findRequiredViewAsType(source, R.id.homepage_follow_status_img, "field 'mFollowStatusImg'", ImageView.class);
        activity.mFollowStatusTxt = Utils.findRequiredViewAsType(source, R.id.homepage_follow_status_txt, "field 'mFollowStatusTxt'", TextView.class);
        View followClickView = Utils.findRequiredView(source, R.id.homepage_follow_status_layout, "field 'mFollowStatusLayout' and method 'onViewClicked'");
        activity.mFollowStatusLayout = Utils.castView(followClickView, R.id.homepage_follow_status_layout, "field 'mFollowStatusLayout'", LinearLayout.class);
        followView = followClickView;
        followClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onViewClicked(view);
            }
        });
        View messageClickView = Utils.findRequiredView(source, R.id.homepage_private_message, "field 'mHomePagePrivateMessage' and method 'onViewClicked'");
        activity.mHomePagePrivateMessage = Utils.castView(messageClickView, R.id.homepage_private_message, "field 'mHomePagePrivateMessage'", LinearLayout.class);
        messageView = messageClickView;
        messageClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onViewClicked(view);
            }
        });
        activity.mTabView = Utils.findRequiredViewAsType(source, R.id.homepage_tab_view, "field 'mTabView'", MagicIndicator.class);
        activity.mHomeGenderImg = Utils.findRequiredViewAsType(source, R.id.home_gender_img, "field 'mHomeGenderImg'", ImageView.class);
        // All twenty bound fields are set by this point, matching the @BindView fields in the
        // activity.
        activity.mUserVipImg = Utils.findRequiredViewAsType(source, R.id.homepage_vip_img, "field 'mUserVipImg'", ImageView.class);
    }

    @Override
    public void unbind() {
        PerHomepageActivity activity = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields lets the views be released; any activity code that runs after this
        // would find them null.
        activity.mAppbarLayout = null;
        activity.mUserInfoLayout = null;
        activity.mViewPager = null;
        activity.mTopBarLayout = null;
        activity.mBackImg = null;
        activity.mMoreImg = null;
        activity.mTopTitleTxt = null;
        activity.mAvatarImg = null;
        activity.mNickTxt = null;
        activity.mMedalView = null;
        activity.mLocationTxt = null;
        activity.mPraiseNumTxt = null;
        activity.mJoinDaysTxt = null;
        activity.mFollowStatusImg = null;
        activity.mFollowStatusTxt = null;
        activity.mFollowStatusLayout = null;
        activity.mHomePagePrivateMessage = null;
        activity.mTabView = null;
        activity.mHomeGenderImg = null;
        activity.mUserVipImg = null;

        ((ViewPager) pageView).removeOnPageChangeListener(pageChangeListener);
        // The pager listener and every click listener are removed before their references are
        // dropped, so no callback can reach the activity after unbinding.
        pageChangeListener = null;
        pageView = null;
        backView.setOnClickListener(null);
        backView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        avatarView.setOnClickListener(null);
        avatarView = null;
        followView.setOnClickListener(null);
        followView = null;
        messageView.setOnClickListener(null);
        messageView = null;
    }
}
