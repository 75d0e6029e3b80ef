/*
 * Shows one user's profile page: a header with avatar, nickname, gender, location, medals, VIP
 * badge and follow button, above a three-tab pager of one comment list and two fan lists. onCreate
 * binds the views, registers on EventBus, builds the tabs and fragments, then reads the user key
 * from the Intent and asks the base-class presenter to load the profile. Results come back through
 * the HomepageView methods such as showProfile, updateProfile and showFollowStatus, which redraw
 * the header. Scrolling the app bar drives the top bar's opacity and icon colour, and that colour
 * decides when the status bar switches between light and dark mode. EventBus events either reload
 * the profile or pass a follow change on to the presenter.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnPageChange;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.mine.HomepageInfoBean;
import cn.ralvitor.ecalendar.event.BooleanFlagBean;
import cn.ralvitor.ecalendar.event.ContactSlot;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.component.adapter.FragmentListPagerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.imageviewer.ImageViewer;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.mine.component.adapter.MagicIndicatorTitleAdapter;
import cn.ralvitor.ecalendar.module.mine.component.widget.MedalView;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipGuideDialog;
import cn.ralvitor.ecalendar.module.mine.presenter.HomepagePresenter;
import cn.ralvitor.ecalendar.module.mine.view.HomepageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.life.message.LifePrivateMessageChatActivity;
import cn.ralvitor.ecalendar.tools.share.ShareActions;
import cn.ralvitor.ecalendar.tools.share.ShareDialog;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.json.JSONObject;

/**
 * 个人主页
 */
public class PerHomepageActivity extends BaseActivity<HomepagePresenter, HomepageView> implements AppBarLayout.OnOffsetChangedListener, HomepageView {

    /**
     * The bound fields below are filled by PerHomepageActivity_ViewBinding when ButterKnife.bind
     * runs in onCreate, so none of them may be touched before that call or after the binding's
     * unbind clears them to null.
     */
    @BindView(R.id.homepage_appbar_layout)
    AppBarLayout mAppbarLayout;
    @BindView(R.id.homepage_info_layout)
    ConstraintLayout mUserInfoLayout;
    @BindView(R.id.homepage_view_pager)
    ViewPager mViewPager;
    @BindView(R.id.homepage_top_bar_layout)
    RelativeLayout mTopBarLayout;
    @BindView(R.id.homepage_back_img)
    ImageView mBackImg;
    @BindView(R.id.homepage_more_img)
    ImageView mMoreImg;
    @BindView(R.id.homepage_top_title_txt)
    TextView mTopTitleTxt;
    @BindView(R.id.homepage_avatar_img)
    RoundedImageView mAvatarImg;
    @BindView(R.id.homepage_nick_txt)
    TextView mNickTxt;
    @BindView(R.id.homepage_medal_view)
    MedalView mMedalView;
    @BindView(R.id.homepage_location_txt)
    TextView mLocationTxt;
    @BindView(R.id.homepage_praise_num_txt)
    TextView mPraiseNumTxt;
    @BindView(R.id.homepage_join_days_txt)
    TextView mJoinDaysTxt;
    @BindView(R.id.homepage_follow_status_img)
    ImageView mFollowStatusImg;
    @BindView(R.id.homepage_follow_status_txt)
    TextView mFollowStatusTxt;
    @BindView(R.id.homepage_follow_status_layout)
    LinearLayout mFollowStatusLayout;
    @BindView(R.id.homepage_private_message)
    LinearLayout mHomePagePrivateMessage;
    @BindView(R.id.homepage_tab_view)
    MagicIndicator mTabView;
    @BindView(R.id.home_gender_img)
    ImageView mHomeGenderImg;
    @BindView(R.id.homepage_vip_img)
    ImageView mUserVipImg;

    /**
     * Read from the Intent in readIntentExtras and passed to every profile reload and to
     * sendPrivateMessage; it stays null if the extra is missing.
     */
    private String userKey;
    /**
     * Used only as the "from" value of the page-view event; onCreate sets it before the first
     * onResume, so even the first event carries it.
     */
    private String fromPage;
    /**
     * True while the top bar shows white icons; it starts true to match the white icons shown
     * while the app bar is fully expanded.
     */
    private boolean iconWhite = true;
    /**
     * Remembers the last mode passed to setStatusBarColor so updateStatusBarTheme only calls it on
     * a change; it starts false to match the call in initViews.
     */
    private boolean lightStatusBar = false;
    /**
     * updateProfile rewrites this adapter's title views in place and expects exactly three of
     * them, in pager order.
     */
    private MagicIndicatorTitleAdapter tabAdapter;
    private ShareDialog shareDialog;
    /**
     * These three are either restored from the fragment manager or newly created in initViews, and
     * are added to the pager in this order.
     */
    private PerCommentFragment commentFragment;
    private PerFansFragment followFragment;
    private PerFansFragment fansFragment;

    @Override
    protected Class<HomepagePresenter> presenterClass() {
        return HomepagePresenter.class;
    }

    @Override
    protected Class<HomepageView> modelClass() {
        return HomepageView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set and bound before initViews runs, because initViews uses the bound
        // views. The profile request is sent last, so the tab adapter already exists when a result
        // arrives and updateProfile uses it.
        setContentView(R.layout.activity_per_home_page);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initViews();
        readIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs on every resume, so coming back from another screen logs another page
        // view.
        trackPageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call in onCreate. Dismissing the dialog keeps it
        // from staying attached to a finishing activity.
        EventBus.getDefault().unregister(this);
        if (null != shareDialog) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void showProfile(HomepageInfoBean.HomepageInfo bean) {
        // Passing 2 as the follow type redraws the follow button without its toast or tracking,
        // because only types 0 and 1 produce those.
        bindUserInfo(bean);
        updateProfile(bean);
        showFollowStatus(bean, 2);
    }

    @Override
    public void openUserInfoSettings() {
        startActivity(new Intent(this, UserInfoSettingsActivity.class));
        AdEventTracker.trackEvent("click", -2L, 56, 0, "", "");
    }

    @Override
    public void updateProfile(HomepageInfoBean.HomepageInfo bean) {
        // When stat is null, the praise count shows "unknown" and the tab titles keep their old
        // text.
        if (null != bean.stat) {
            mPraiseNumTxt.setText(String.valueOf(bean.stat.win_praise_count));
            // Indices 0, 1 and 2 receive comment_count, attention_count and fans_count. For
            // example, a comment_count of 12 is formatted into homepage_tab_comment_title as "12".
            // Nothing is updated unless the adapter holds exactly three title views.
            if (tabAdapter.getTitleViews() != null && tabAdapter.getTitleViews().size() == 3) {
                ((net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView) tabAdapter.getTitleViews().get(0)).setText(getString(R.string.homepage_tab_comment_title, String.valueOf(bean.stat.comment_count)));
                ((net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView) tabAdapter.getTitleViews().get(1)).setText(getString(R.string.homepage_tab_follow_title, String.valueOf(bean.stat.attention_count)));
                ((net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView) tabAdapter.getTitleViews().get(2)).setText(getString(R.string.homepage_tab_fans_title, String.valueOf(bean.stat.fans_count)));
            }
        } else {
            mPraiseNumTxt.setText(R.string.unknown);
        }
    }

    @Override
    public void openPrivateChat(String shareUserKey, long uid, String name, String avatar) {
        Intent intent = new Intent(PerHomepageActivity.this, LifePrivateMessageChatActivity.class);
        // The uid is sent as a String, so 42 becomes "42".
        intent.putExtra("uid", "" + uid);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        intent.putExtra("userKey", shareUserKey);
        startActivity(intent);
    }

    @Override
    public void askToBindPhone() {
        Toast mToast = Toast.makeText(this, R.string.private_message_bind_phone_str, Toast.LENGTH_SHORT);
        // The toast is centred on screen; the bind-phone screen opens right after it, with
        // fromBind set to true.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
        Intent intent = new Intent(PerHomepageActivity.this, BindPhoneActivity.class);
        intent.putExtra("fromBind", true);
        startActivity(intent);
    }

    @Override
    public void showUserDisabled() {
        showToastRes(R.string.disabale_user_message_str);
    }

    @Override
    public void showFollowStatus(HomepageInfoBean.HomepageInfo bean, int followType) {
        // Only follow types 0 and 1 show a toast and log an event; any other value just redraws
        // the button below.
        if (followType == 0) {
            showToastRes(R.string.txt_attention);
            AdEventTracker.trackEvent("view", -6L, 56, 0, "", "");
        } else if (followType == 1) {
            showToastRes(R.string.txt_cancle_attention);
            AdEventTracker.trackEvent("view", -7L, 56, 0, "", "");
        }
        // On the user's own page, the more icon, the follow icon and the private-message entry are
        // hidden, and the button reads as an edit action.
        if (bean.isSelfPage()) {
            mMoreImg.setVisibility(View.GONE);
            mFollowStatusImg.setVisibility(View.GONE);
            mFollowStatusTxt.setText(R.string.homepage_edit_user_title);
            mFollowStatusTxt.setTextColor(ContextCompat.getColor(PerHomepageActivity.this, R.color.white));
            mFollowStatusLayout.setBackgroundResource(R.drawable.shap_white_40_rd_40);
            mHomePagePrivateMessage.setVisibility(View.GONE);
        } else {
            mHomePagePrivateMessage.setVisibility(View.VISIBLE);
            mMoreImg.setVisibility(View.VISIBLE);
            // attention_status 1 and 3 show text only in the dimmer white_60 colour; every other
            // value, including 0, shows the follow icon with white "follow" text.
            switch (bean.attention_status) {
                default:
                    mFollowStatusImg.setVisibility(View.VISIBLE);
                    mFollowStatusImg.setImageResource(R.drawable.profile_icon_fcous2);
                    mFollowStatusTxt.setText(R.string.homepage_follow_title);
                    mFollowStatusTxt.setTextColor(ContextCompat.getColor(PerHomepageActivity.this, R.color.white));
                    mFollowStatusLayout.setBackgroundResource(R.drawable.shap_white_40_rd_40);
                    break;
                case 1:
                    mFollowStatusImg.setVisibility(View.VISIBLE);
                    mFollowStatusTxt.setText(R.string.homepage_has_follow_title);
                    mFollowStatusImg.setVisibility(View.GONE);
                    mFollowStatusTxt.setTextColor(ContextCompat.getColor(PerHomepageActivity.this, R.color.white_60));
                    mFollowStatusLayout.setBackgroundResource(R.drawable.shap_white_40_rd_40);
                    break;
                case 3:
                    mFollowStatusImg.setVisibility(View.GONE);
                    mFollowStatusTxt.setText(R.string.homepage_both_follow_title);
                    mFollowStatusTxt.setTextColor(ContextCompat.getColor(PerHomepageActivity.this, R.color.white_60));
                    mFollowStatusLayout.setBackgroundResource(R.drawable.shap_white_40_rd_40);
                    break;
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports 0 when fully expanded and a growing negative offset as it
        // collapses, so negating it gives the scrolled distance.
        updateTopBarAlpha(-verticalOffset, appBarLayout.getTotalScrollRange());
    }

    @OnPageChange(R.id.homepage_view_pager)
    public void onPageChanged(int pos) {
        // Runs for each page selection reported by the binding, and is also called once for page 0
        // from initViews; positions above 2 log nothing.
        if (pos == 0) {
            AdEventTracker.trackEvent("view", -3L, 56, 0, "", "");
        } else if (pos == 1) {
            AdEventTracker.trackEvent("view", -4L, 56, 0, "", "");
        } else if (pos == 2) {
            AdEventTracker.trackEvent("view", -5L, 56, 0, "", "");
        }
    }

    @OnClick({R.id.homepage_back_img, R.id.homepage_more_img, R.id.homepage_avatar_img, R.id.homepage_follow_status_layout, R.id.homepage_private_message})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.homepage_back_img:
                goBack();
                break;
            case R.id.homepage_more_img:
                showShareDialog();
                break;
            case R.id.homepage_avatar_img:
                ImageViewer.start(this, presenter.getUserAvatar(), 0);
                break;
            case R.id.homepage_follow_status_layout:
                // The presenter receives the current account along with the login prompt text to
                // use.
                presenter.handleFollowEvent(AccountUtils.getAccount(this), getString(R.string.please_login));
                break;
            case R.id.homepage_private_message:
                // When sync is enabled, the message request goes to the presenter; otherwise a VIP
                // guide dialog opens instead.
                if (AppInfoManager.getInstance().isSyncEnabled()) {
                    presenter.sendPrivateMessage(userKey, this);
                } else {
                    VipGuideDialog vipGuideDialog = new VipGuideDialog(this, 3);
                    vipGuideDialog.setEventIds(-11, 56);
                    vipGuideDialog.setVipFrom("user_center");
                    vipGuideDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Under the EventBus naming convention, onEventMainThread runs on the main thread, while the
     * onEvent methods below run on the posting thread.
     */
    public void onEventMainThread(BooleanFlagBean bean) {
        if (bean == null) {
            return;
        }
        if (presenter != null) {
            presenter.handleFragmentFollowStatusChange(bean.flag);
        }
    }

    public void onEvent(ContactSlot eventInfo) {
        // Any ContactSlot event reloads the whole profile for the same userKey.
        if (presenter != null) {
            presenter.requestHomepageInfo(userKey);
        }
    }

    public void onEvent(SyncEvent event) {
        // Only types 0 (login) and 1 (logout) trigger a reload; other types are ignored.
        if (event.type == 0 || event.type == 1) {
            presenter.requestHomepageInfo(userKey);
        }
    }

    /**
     * 展示分享弹窗
     */
    private void showShareDialog() {
        // The dialog is built once and reused. Its only extra item has tag 1, and choosing it just
        // shows a toast.
        if (null == shareDialog) {
            shareDialog = new ShareDialog(this);
            shareDialog.hideSecondaryLayouts();
            shareDialog.setMoreShareItems(new int[]{1}, new ShareActions.ShareItemListener() {
                @Override
                public void onItemClick(View view, int tag) {
                    if (tag == 1) {
                        showToastRes(R.string.homepage_report_title);
                    }
                }
            });
        }
        shareDialog.show();
    }

    private void bindUserInfo(HomepageInfoBean.HomepageInfo info) {
        // When user_base_info is null, only the nickname, location and join days change to
        // "unknown"; the avatar, top title and gender icon keep their previous state.
        if (null != info.user_base_info) {
            ImageLoader.getInstance().loadImage(this, mAvatarImg, info.user_base_info.avatar, new GlideOptions.Builder(R.drawable.person_default, R.drawable.person_default));
            mNickTxt.setText(StringUtils.isEmptyOrNull(info.user_base_info.nick_name) ? getString(R.string.unknown) : info.user_base_info.nick_name);
            mTopTitleTxt.setText(StringUtils.isEmptyOrNull(info.user_base_info.nick_name) ? getString(R.string.unknown) : info.user_base_info.nick_name);
            mLocationTxt.setText(StringUtils.isEmptyOrNull(info.user_base_info.city) ? getString(R.string.unknown_location) : info.user_base_info.city);
            mJoinDaysTxt.setText(getString(R.string.homepage_join_days_title, String.valueOf(info.user_base_info.join_days)));
            // A sex of 0 shows the female icon and 1 shows the male icon; any other value hides
            // the icon.
            if (info.user_base_info.sex == 0) {
                mHomeGenderImg.setVisibility(View.VISIBLE);
                mHomeGenderImg.setImageResource(R.drawable.icon_female);
            } else if (info.user_base_info.sex == 1) {
                mHomeGenderImg.setVisibility(View.VISIBLE);
                mHomeGenderImg.setImageResource(R.drawable.icon_male);
            } else {
                mHomeGenderImg.setVisibility(View.GONE);
            }
            if (info.isSelfPage()) {
                // Only the Intent extra is rewritten with the returned user_key; the userKey field
                // keeps the value read in readIntentExtras.
                getIntent().putExtra("userKey", info.user_base_info.user_key);
            }
        } else {
            mNickTxt.setText(R.string.unknown);
            mLocationTxt.setText(R.string.unknown);
            mJoinDaysTxt.setText(R.string.unknown);
        }
        // The medal row is hidden when the list is null or empty.
        if (null != info.medal_list && !info.medal_list.isEmpty()) {
            mMedalView.setViewData(info.medal_list);
            mMedalView.setVisibility(View.VISIBLE);
        } else {
            mMedalView.setVisibility(View.GONE);
        }
        // VIP users get the badge and a color_FAC889 avatar border; everyone else gets a white
        // border and no badge.
        if (info.isVipUser()) {
            mUserVipImg.setVisibility(View.VISIBLE);
            mAvatarImg.setBorderColor(ContextCompat.getColor(PerHomepageActivity.this, R.color.color_FAC889));
        } else {
            mUserVipImg.setVisibility(View.GONE);
            mAvatarImg.setBorderColor(ContextCompat.getColor(PerHomepageActivity.this, R.color.white));
        }
    }

    /**
     * 初始化UI相关
     */
    private void initViews() {
        showStatusBar(true);
        // Starts with a transparent status bar in non-light mode, which matches lightStatusBar's
        // initial false.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), false);
        // On KitKat and later, the content draws under the status bar. The top bar and the info
        // block are therefore pushed down by the status bar height, and the info block also gets
        // the common_len_92px offset.
        if (StatusBarHelper.isKitKatOrLater()) {
            mTopBarLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            mUserInfoLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.common_len_92px) + ScreenUtils.getStatusBarHeight(this), 0, getResources().getDimensionPixelSize(R.dimen.common_len_30px));
        } else {
            mUserInfoLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.common_len_92px), 0, getResources().getDimensionPixelSize(R.dimen.common_len_30px));
        }
        mAppbarLayout.addOnOffsetChangedListener(this);
        // Tab labels come from the homepage_tab_list array, and the adapter is given the pager so
        // it can switch pages.
        tabAdapter = new MagicIndicatorTitleAdapter(this, Arrays.asList(getResources().getStringArray(R.array.homepage_tab_list)), mViewPager);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(tabAdapter);
        mTabView.setNavigator(commonNavigator);

        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());
        // Fragments are looked up by tag first, so after the activity is recreated the restored
        // instances are reused rather than duplicated. Tags 0, 1 and 2 match the order passed to
        // addFragment below.
        commentFragment = (PerCommentFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 0L));
        if (null == commentFragment) {
            commentFragment = new PerCommentFragment();
        }
        followFragment = (PerFansFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 1L));
        if (null == followFragment) {
            followFragment = new PerFansFragment();
            // The list type is set only on newly created fragments: 1 for the second tab and 2 for
            // the third.
            followFragment.setListType(1);
        }
        fansFragment = (PerFansFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentName(mViewPager.getId(), 2L));
        if (null == fansFragment) {
            fansFragment = new PerFansFragment();
            fansFragment.setListType(2);
        }
        adapter.addFragment(commentFragment);
        adapter.addFragment(followFragment);
        adapter.addFragment(fansFragment);
        mViewPager.setAdapter(adapter);
        ViewPagerHelper.bind(mTabView, mViewPager);
        // A ViewPager does not report its initial page as selected, so page 0 is tracked by hand
        // here.
        onPageChanged(0);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // The request is sent even when the userKey extra is absent, in which case the key passed
        // is null.
        if (null != intent) {
            userKey = intent.getStringExtra("userKey");
            fromPage = intent.getStringExtra("fromPage");
            presenter.requestHomepageInfo(userKey);
        }
    }

    /**
     * 根据AppBarLayout 滑动偏移量 更新TopBar背景、图标、文字透明度
     *
     * @param distance   滑动偏移量
     * @param totalRange AppBarLayout 滑动总长度
     */
    private void updateTopBarAlpha(int distance, int totalRange) {
        // Worked example with a range of 400: a distance of 300 gives alpha 300*255/400 = 191 and
        // text alpha 0.75, which switches to black icons; a distance of 200 gives alpha 127 and
        // keeps the white icons. A range of 0 always takes the else branch, so the division never
        // runs with zero.
        if (distance < totalRange) {
            //透明度
            int alpha = (int) Math.min((distance * 255 / (totalRange * 1.0f)), 255);
            // mutate keeps this alpha change from spreading to other users of the same drawable's
            // shared state.
            mTopBarLayout.getBackground().mutate().setAlpha(alpha);
            float alphaTxt = distance * 1f / totalRange;
            mTopTitleTxt.setAlpha(alphaTxt);

            //图标
            if (alpha > 180) {
                mBackImg.setImageResource(R.drawable.icon_back_black);
                mMoreImg.setImageResource(R.drawable.video_icon_more_black);
                iconWhite = false;
            } else {
                mBackImg.setImageResource(R.drawable.icon_back);
                mMoreImg.setImageResource(R.drawable.video_icon_more_white);
                iconWhite = true;
            }
        } else {
            // At or past the full scroll range, the bar is fully opaque with black icons.
            mTopBarLayout.getBackground().mutate().setAlpha(255);

            mTopTitleTxt.setAlpha(1f);
            mBackImg.setImageResource(R.drawable.icon_back_black);
            mMoreImg.setImageResource(R.drawable.video_icon_more_black);
            iconWhite = false;
        }

        // This runs after every offset change, but the helper only touches the status bar when
        // iconWhite has flipped.
        updateStatusBarTheme();
    }

    /**
     * 根据{@link PerHomepageActivity#iconWhite} 标识，更新状态栏style
     */
    private void updateStatusBarTheme() {
        // White icons need a non-light status bar and black icons need a light one.
        // setStatusBarColor is called only when lightStatusBar disagrees, so repeated offsets cost
        // nothing.
        if (iconWhite) {
            if (lightStatusBar) {
                lightStatusBar = false;
                StatusBarHelper.setStatusBarColor(PerHomepageActivity.this, ContextCompat.getColor(this, R.color.trans), false);
            }
        } else {
            if (!lightStatusBar) {
                lightStatusBar = true;
                StatusBarHelper.setStatusBarColor(PerHomepageActivity.this, ContextCompat.getColor(this, R.color.trans), true);
            }
        }
    }

    private void trackPageView() {
        try {
            JSONObject ob = new JSONObject();
            // With org.json, putting a null value removes the key, so a missing fromPage produces
            // "{}".
            ob.put("from", fromPage);
            AdEventTracker.trackEvent("view", -1L, 56, 0, "", ob.toString());
        } catch (Exception e) {
            // Tracking failures are only logged, so they never interrupt onResume.
            Logger.error(e.getMessage());
        }
    }
}
