/*
 * Builds the header panel of a personal page: the user's avatar and name or a login prompt, a VIP
 * entry, red dots for unsynced data and new messages, and a five-column grid of function
 * shortcuts. The constructor inflates the layout, binds views by id, fills the grid from
 * FindHomeCardPresenter and then calls updateSkinColor and refreshUserInfo. The host calls
 * refreshAll, refreshMessageRed or updateSkinColor again when account, message or theme state
 * changes. Header clicks go to onViewClicked and grid clicks to onItemClick; both start activities
 * and report a click through AdEventTracker. For users without VIP, delayed handler messages drive
 * a repeating pulse of the VIP button.
 */
package cn.ralvitor.ecalendar.tools.find.component.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.event.TodoSlot;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipGuideDialog;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.module.mine.ui.PerHomepageActivity;
import cn.ralvitor.ecalendar.module.mine.ui.VipCenterActivity;
import cn.ralvitor.ecalendar.module.ugc.ui.UgcDataRecoveryActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.SettingsActivity;
import cn.ralvitor.ecalendar.settings.UserInfoSettingsActivity;
import cn.ralvitor.ecalendar.sync.AccountPrefs;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.album.ui.MineAlbumActivity;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindMenuItem;
import cn.ralvitor.ecalendar.tools.find.component.adapter.MineFucAdapter;
import cn.ralvitor.ecalendar.tools.find.ui.SearchActivity;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.message.LifeMessageActivity;
import cn.ralvitor.ecalendar.tools.record.UGCDataListActivity;
import cn.ralvitor.eloader.image.ETImageView;
import cn.ralvitor.eloader.image.ETNetImageView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class MineHeaderView extends LinearLayout implements BaseRecyclerAdapter.OnItemClickListener {
    @BindView(R.id.mine_parent_layout)
    LinearLayout mParentLayout;
    @BindView(R.id.mine_msg_txt)
    ETADLayout mMsgLayout;
    @BindView(R.id.mine_msg_red_point)
    CustomCircleView mMsgRedPointView;
    @BindView(R.id.mine_user_layout1)
    LinearLayout mTopUserLayout;
    @BindView(R.id.mine_user_avatar_img)
    ETNetworkImageView mUserAvatarImg;
    @BindView(R.id.mine_user_default_img)
    ETNetworkImageView mUserDefaultAvatarImg;
    @BindView(R.id.mine_user_login_layout)
    LinearLayout mUserLoginLayout;
    @BindView(R.id.mine_user_name_txt)
    TextView mUserNameTxt;
    @BindView(R.id.mine_sync_red_img)
    ImageView mSyncDataRed;
    @BindView(R.id.mine_vip_layout)
    RelativeLayout mMineVipLayout;
    @BindView(R.id.mine_vip_open_img)
    ImageView mVipOpenImg;
    @BindView(R.id.mine_user_avatar_layout)
    ETADLayout mUserAvatarLayout;
    @BindView(R.id.mine_vip_flag_img)
    ImageView mUserVipImg;
    @BindView(R.id.avatar_bg_view)
    View mAvatarBgView;
    @BindView(R.id.mine_fuc_recycler_view)
    RecyclerView mFucRecyclerView;

    private Context context;
    private AccountPrefs syncManager;
    private AppPreferences settingsManager;
    private CalendarDatabase unreadManager;
    /**
     * Avatar URL and user key seen on the previous refreshUserInfo call; the avatar is reloaded
     * only when they differ from the current account values.
     */
    private String lastAvatarUrl, lastUserKey;
    private MineFucAdapter fucAdapter;
    private FindHomeCardPresenter fucDataManager;

    private ScaleAnimation vipAnimation;
    /**
     * Set when the user taps the avatar, login prompt or name while the sync dot shows. It keeps
     * the dot hidden in updateRedPoints, and nothing in this class clears it.
     */
    public boolean syncRedDismissed;
    /**
     * Set by a successful network avatar load and cleared at the start of setUserIcon; while it is
     * true, refreshUserInfo reloads the avatar.
     */
    private boolean avatarChanged;

    private ActivityJumpListener jumpListener;

    // 273: 开始播放VIP入口缩放动画
    private WeakHandler delayHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 273 is posted by startVipAnimation after 500 ms and again 3000 ms after each
            // pulse ends. The pulse therefore repeats until stopVipAnimation removes all messages.
            if (msg.what == 273) {
                mVipOpenImg.startAnimation(vipAnimation);
            }
            return false;
        }
    });

    public MineHeaderView(Context context) {
        this(context, null);
    }

    public MineHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setJumpActivityListener(ActivityJumpListener jumpListener) {
        this.jumpListener = jumpListener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true makes the layout a child of this view, and ButterKnife
        // binds the fields from it.
        View v = inflater.inflate(R.layout.layout_mine_header_view, this, true);
        ButterKnife.bind(this, v);

        mUserAvatarImg.setDisplayMode(ETImageView.DisplayMode.CIRCLE);

        syncManager = AccountPrefs.getInstance(context);
        settingsManager = AppPreferences.getInstance(context);
        unreadManager = CalendarDatabase.getInstance(context);

        fucDataManager = new FindHomeCardPresenter();
        mFucRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // Five columns, so a list of ten menu items fills two rows.
        mFucRecyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        fucAdapter = new MineFucAdapter(context);
        fucAdapter.setOnItemClickListener(this);
        mFucRecyclerView.setAdapter(fucAdapter);
        // The menu items are set once at construction; onItemClick reads them back from the
        // adapter by position.
        fucAdapter.setItems(fucDataManager.getMenuItems());

        LayoutParams params = (LayoutParams) mMineVipLayout.getLayoutParams();
        // The VIP entry spans the screen width minus a margin, with height 14.5 percent of that
        // width. For example, a 1080 px screen with a 60 px margin gives width 1020 and height
        // (int) 147.9 = 147.
        params.width = ThemeColors.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.common_len_60px);
        params.height = (int) (params.width * 0.145f);

        // Skin colors are applied before refreshUserInfo sets the avatar and VIP state.
        updateSkinColor();
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        // The avatar is reloaded on the first call (no stored key or URL), when the account key or
        // logo URL differs from the last call, or when avatarChanged is set. Otherwise the image
        // already shown is kept.
        if (StringUtils.isEmptyOrNull(lastUserKey)                                      ///上次数据为空
                || StringUtils.isEmptyOrNull(lastAvatarUrl)                             ///上次数据为空
                || !StringUtils.isEqual(syncManager.getUserKey(), lastUserKey)  /// 用户key改变
                || !StringUtils.isEqual(syncManager.getUserLogo(), lastAvatarUrl) ///头像地址改变
                || avatarChanged) {
            setUserIcon(syncManager.getUserLogo());
        }

        // Stored after the check, so the next call compares against the values shown now.
        lastUserKey = syncManager.getUserKey();
        lastAvatarUrl = syncManager.getUserLogo();
        updateRedPoints();
        // A logged-in user sees the name. Otherwise the login layout shows, and the name text
        // holds the login prompt but stays INVISIBLE, so it keeps its space.
        mUserNameTxt.setText(AccountUtils.isLoggedIn(context) ? syncManager.getUserName() : context.getResources().getString(R.string.notice_loginNow));
        mUserLoginLayout.setVisibility(AccountUtils.isLoggedIn(context) ? View.INVISIBLE : View.VISIBLE);
        mUserNameTxt.setVisibility(AccountUtils.isLoggedIn(context) ? VISIBLE : INVISIBLE);

        // VIP state is read from AppInfoManager.isSyncEnabled, the same check onItemClick uses for
        // the recovery entry.
        boolean isVip = AppInfoManager.getInstance().isSyncEnabled();
        GradientDrawable drawable = (GradientDrawable) mAvatarBgView.getBackground();
        int stockColor = ContextCompat.getColor(context, isVip ? R.color.color_FAC889 : R.color.white);
        if (drawable != null) {
            // Alpha 102 of 255 gives the ring behind the avatar about 40 percent opacity of the
            // gold or white color.
            drawable.setColor(Color.argb(102, Color.red(stockColor), Color.green(stockColor), Color.blue(stockColor)));
        }
        mUserVipImg.setVisibility(isVip ? View.VISIBLE : View.GONE);
        mMineVipLayout.setBackgroundResource(isVip ? R.drawable.bg_vip_kaitong : R.drawable.bg_vip_weikaitong);
        mVipOpenImg.setImageResource(isVip ? R.drawable.mine_vip_enter : R.drawable.mine_vip_open);
        // VIP users see a still button. Others get the pulse, which is restarted from scratch on
        // each refresh.
        if (isVip) {
            stopVipAnimation();
        } else {
            startVipAnimation();
        }
    }

    /**
     * Has three cases. Without a sync account, only the default image shows. With an account but
     * no logo URL, a stored random logo resource is used, or a fixed icon when that is -1.
     * Otherwise the logo is loaded from the network over a placeholder background.
     */
    private void setUserIcon(String avatarUrl) {
        avatarChanged = false;
        if (StringUtils.isEmptyOrNull(SyncPrefs.getInstance(context).getSyncAccount())) { //未同步
            mUserAvatarImg.setVisibility(View.GONE);
            mUserAvatarImg.setImageResource(0);
            mUserDefaultAvatarImg.setImageResource(R.drawable.message_head_single);
        } else {
            mUserDefaultAvatarImg.setImageResource(R.drawable.message_head_single);
            if (StringUtils.isEmptyOrNull(avatarUrl)) {
                mUserAvatarImg.setVisibility(View.VISIBLE);
                if (AccountPrefs.getInstance(context).getRandomLogoRes() != -1) {
                    mUserAvatarImg.setImageResource(AccountPrefs.getInstance(context).getRandomLogoRes());
                } else {
                    mUserAvatarImg.setImageResource(R.drawable.login_head_icon);
                }
            } else { // 同步过需要显示同步的头像
                mUserAvatarImg.setVisibility(View.VISIBLE);
                // The URL is read again from AccountPrefs rather than taken from avatarUrl; a
                // successful load sets avatarChanged.
                mUserAvatarImg.loadImage(AccountPrefs.getInstance(context).getUserLogo(), R.drawable.shape_user_avatar_bg, new ETNetImageView.ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(ETNetImageView view) {
                        avatarChanged = true;
                    }

                    @Override
                    public void onLoadFailed(ETNetImageView view, String url) {
                    }
                });
            }
        }
    }

    /**
     * The sync dot needs at least one unsynced record and no earlier dismissal; the message dot
     * follows the stored new-message flag. An exception is logged, and any dot not yet updated
     * keeps its previous state.
     */
    public void updateRedPoints() {
        try {
            int unreadNumber = unreadManager.countUnsynced();
            mSyncDataRed.setVisibility(unreadNumber > 0 && !syncRedDismissed ? View.VISIBLE : View.GONE);
            mMsgRedPointView.setVisibility(settingsManager.hasNewMsg() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void updateSkinColor() {
        // The theme name is compared in lower case, so the match ignores case. Only that theme
        // gets the blue dot and the fixed blue ring; every other theme takes the red point color
        // from ThemeColors.
        if (AppSettings.getInstance(context).getThemeName().toLowerCase().equals("bg_yanzhi_default")) {
            mSyncDataRed.setImageResource(R.drawable.icon_life_dian_blue);
            mMsgRedPointView.setRoundColor(ContextCompat.getColor(context, R.color.color_7FAEF8));
        } else {
            mSyncDataRed.setImageResource(R.drawable.icon_life_dian);
            mMsgRedPointView.setRoundColor(ThemeColors.redPointColor);
        }

        GradientDrawable drawable = (GradientDrawable) mUserDefaultAvatarImg.getBackground();
        if (drawable != null) {
            // Uses the same 102 alpha as the avatar ring, applied to the theme's avatar background
            // color.
            drawable.setColor(Color.argb(102, Color.red(ThemeColors.avatarBgColor), Color.green(ThemeColors.avatarBgColor), Color.blue(ThemeColors.avatarBgColor)));
        }
    }

    @OnClick({R.id.mine_search_img, R.id.mine_msg_txt, R.id.mine_setting_txt,
            R.id.mine_user_login_layout, R.id.mine_user_avatar_layout,
            R.id.mine_user_name_txt, R.id.mine_vip_layout, R.id.mine_homepage_enter_txt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.mine_homepage_enter_txt:
                if (AccountUtils.isLoggedIn(context)) { //个人主页
                    Intent homepageIntent = new Intent(context, PerHomepageActivity.class);
                    homepageIntent.putExtra("fromPage", "wode");
                    context.startActivity(homepageIntent);
                } else { // 登录
                    Intent loginIntent = new Intent(context, LoginTransActivity.class);
                    context.startActivity(loginIntent);
                }
                AdEventTracker.trackEvent("click", -1111L, 2, 0, "", "");
                break;
            case R.id.mine_vip_layout: {
                Intent vipIntent = new Intent(context, VipCenterActivity.class);
                vipIntent.putExtra("vip_from", "wode-touxiang");
                context.startActivity(vipIntent);
                AdEventTracker.trackEvent("click", -1112L, 2, 0, "", "");
            }
            break;
            case R.id.mine_msg_txt: {
                Intent msgIntent = new Intent(context, LifeMessageActivity.class);
                context.startActivity(msgIntent);
                if (settingsManager.hasNewMsg()) {
                    settingsManager.setHaveNewMsg(false);
                    EventBus.getDefault().post(new TodoSlot());

                }
                AdEventTracker.trackEvent("click", -111L, 15, 0, "", "");
            }
            break;
            case R.id.mine_search_img: {
                Intent search = new Intent(context, SearchActivity.class);
                context.startActivity(search);
                // JSONObject.put declares a checked JSONException, hence the try. A failure logs
                // and skips the event, but the search page has already been started.
                JSONObject json = new JSONObject();
                try {
                    json.put("from", "2");
                    AdEventTracker.trackEvent("click", -1L, 52, 0, "", json.toString());
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            break;
            case R.id.mine_setting_txt: {
                Intent settingIntent = new Intent(context, SettingsActivity.class);
                context.startActivity(settingIntent);
                AdEventTracker.trackEvent("click", -115L, 15, 0, "", "");
            }
            break;

            case R.id.mine_user_avatar_layout:
            case R.id.mine_user_login_layout:
            case R.id.mine_user_name_txt: {
                if (AccountUtils.isLoggedIn(context)) {//编辑用户信息
                    Intent userInfoIntent = new Intent(context, UserInfoSettingsActivity.class);
                    context.startActivity(userInfoIntent);
                } else {//登录界面
                    Intent loginIntent = new Intent(context, LoginTransActivity.class);
                    context.startActivity(loginIntent);
                }

                // Tapping any of the three user views dismisses the sync dot for the life of this
                // view.
                if (mSyncDataRed.getVisibility() == View.VISIBLE) {
                    syncRedDismissed = true;
                    mSyncDataRed.setVisibility(View.GONE);
                }

                AdEventTracker.trackEvent("click", -1113L, 2, 0, "", "");
            }
            break;
        }
    }

    @Override
    public void onItemClick(View v, int pos) {
        // Branches on the item's type, not its position, so reordering the menu does not change
        // where an entry leads.
        FindMenuItem item = (FindMenuItem) this.fucAdapter.getItems().get(pos);
        switch (item.getType()) {
            // Types 0 to 5, 7 and 8 open UGCDataListActivity on the tab given by intent_pos; for
            // example, type 0 opens tab 2 and type 5 opens tab 0. Type 6 opens the album or login,
            // type 9 the data recovery page, and any other type does nothing.
            case 0: {
                Intent calendarSecondIntent = new Intent(context, UGCDataListActivity.class);
                calendarSecondIntent.putExtra("intent_pos", 2);
                context.startActivity(calendarSecondIntent);
                AdEventTracker.trackEvent("click", -202L, 2, 0, "", "");
            }
            break;
            case 1: {
                Intent yinianIntent = new Intent(context, UGCDataListActivity.class);
                yinianIntent.putExtra("intent_pos", 1);
                context.startActivity(yinianIntent);
                AdEventTracker.trackEvent("click", -205L, 2, 0, "", "");
            }
            break;
            case 2: {
                Intent preIntent = new Intent(context, UGCDataListActivity.class);
                preIntent.putExtra("intent_pos", 5);
                context.startActivity(preIntent);
                AdEventTracker.trackEvent("click", -203L, 2, 0, "", "");
            }
            break;
            case 3: {
                Intent historyIntent = new Intent(context, UGCDataListActivity.class);
                historyIntent.putExtra("intent_pos", 6);
                context.startActivity(historyIntent);
                AdEventTracker.trackEvent("click", -204L, 2, 0, "", "");
            }
            break;
            case 4: {
                Intent thoughtIntent = new Intent(context, UGCDataListActivity.class);
                thoughtIntent.putExtra("intent_pos", 4);
                context.startActivity(thoughtIntent);
                AdEventTracker.trackEvent("click", -2061L, 2, 0, "", "");
            }
            break;
            case 5: {
                Intent orderIntent = new Intent(context, UGCDataListActivity.class);
                orderIntent.putExtra("intent_pos", 0);
                context.startActivity(orderIntent);
                AdEventTracker.trackEvent("click", -2062L, 2, 0, "", "");
            }
            break;
            case 7: {
                Intent courseIntent = new Intent(context, UGCDataListActivity.class);
                courseIntent.putExtra("intent_pos", 7);
                context.startActivity(courseIntent);
                AdEventTracker.trackEvent("click", -207L, 2, 0, "", "");
            }
            break;
            case 6: {
                if (AccountUtils.isLoggedIn(context)) {
                    Intent albumIntent = new Intent(context, MineAlbumActivity.class);
                    context.startActivity(albumIntent);
                } else {
                    Intent loginIntent = new Intent(context, LoginTransActivity.class);
                    context.startActivity(loginIntent);
                }
                AdEventTracker.trackEvent("click", -201L, 2, 0, "", "");
            }
            break;
            case 8: {
                Intent bookingIntent = new Intent(context, UGCDataListActivity.class);
                bookingIntent.putExtra("intent_pos", 3);
                context.startActivity(bookingIntent);
                AdEventTracker.trackEvent("click", -2063L, 2, 0, "", "");
            }
            break;
            case 9: {
                // Recovery needs both a login and enabled sync. It opens through jumpListener, so
                // nothing happens if the host never set one; otherwise the VIP guide dialog is
                // shown.
                if (AccountUtils.isLoggedIn(context) && AppInfoManager.getInstance().isSyncEnabled()) {//vip已开启
                    if (jumpListener != null) {
                        jumpListener.openActivity(UgcDataRecoveryActivity.class);
                    }
                } else {
                    VipGuideDialog guideDialog = new VipGuideDialog(context, 1);
                    guideDialog.setEventIds(-12, 57);
                    guideDialog.setVipFrom("wode-icon");
                    guideDialog.show();
                }
            }
            break;
        }
    }

    /**
     * Cancels any running pulse and pending message first, so repeated refreshUserInfo calls never
     * stack timers. The first pulse starts 500 ms later.
     */
    private void startVipAnimation() {
        stopVipAnimation();
        if (null == vipAnimation) {
            createVipAnimation();
        }
        if (delayHandler != null) {
            delayHandler.sendEmptyMessageDelayed(273, 500);
        }

    }

    /**
     * Removing every handler message after cancel also drops any 273 message that onAnimationEnd
     * posts during cancellation.
     */
    private void stopVipAnimation() {
        if (vipAnimation != null) {
            vipAnimation.cancel();
        }
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }

    }

    private void createVipAnimation() {
        // Scales from 1.0 to 1.2 about the view centre. With 250 ms per run, 3 repeats and REVERSE
        // mode, one pulse is four runs (grow, shrink, grow, shrink) lasting 1000 ms, and it ends
        // at normal size.
        vipAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        vipAnimation.setDuration(250);
        vipAnimation.setRepeatCount(3);
        vipAnimation.setRepeatMode(Animation.REVERSE);
        vipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each pulse end schedules the next one after 3000 ms, so the button pulses every
                // 4 seconds until stopVipAnimation.
                if (delayHandler != null) {
                    delayHandler.sendEmptyMessageDelayed(273, 3000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void refreshAll() {
        refreshUserInfo();
        updateRedPoints();
    }

    /**
     * Refreshes only the two red dots, without touching the avatar or VIP state.
     */
    public void refreshMessageRed() {
        updateRedPoints();
    }

    /**
     * Returns the same value as the public syncRedDismissed field.
     */
    public boolean getClickSyncRed() {
        return syncRedDismissed;
    }

    /**
     * Lets the host open an activity for this view; only the data recovery entry uses it.
     */
    public interface ActivityJumpListener {
        void openActivity(Class activityCls);
    }
}
