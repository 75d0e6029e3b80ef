/*
 * Runs the VIP centre screen: a member card, a grid of privileges, a list of purchasable goods, a
 * choice of payment method and a pay button. initData reads the launch extras and asks
 * VipPresenter for data, and the presenter answers through the VipView callbacks that fill the
 * card, the goods list and the privilege grid. Login (request 101) and payment (request 102) are
 * started for a result, and onActivityResult either reloads the data, shows a cancel dialog or
 * shows a toast. The fields vipUser, payMethod and actionType are shared by the callbacks, the
 * click handlers and the payment code, and SyncEvent type 0 from EventBus also triggers a reload.
 */
package cn.ralvitor.ecalendar.module.mine.ui;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.mine.VipGoodsBean;
import cn.ralvitor.ecalendar.bean.net.mine.VipPrivilegeBean;
import cn.ralvitor.ecalendar.bean.net.mine.VipUserInfoBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.ui.BaseActivity;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.StatusBarHelper;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.NumberFormatUtils;
import cn.ralvitor.ecalendar.common.util.ScreenUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.module.mine.presenter.VipPresenter;
import cn.ralvitor.ecalendar.module.mine.view.VipView;
import cn.ralvitor.ecalendar.module.mine.component.adapter.VipGoodsAdapter;
import cn.ralvitor.ecalendar.module.mine.component.adapter.VipPrivilegeAdapter;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipDropScrollView;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipPayCancelDialog;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipPaySuccessDialog;
import cn.ralvitor.ecalendar.module.mine.component.widget.VipPrivilegeDialog;
import cn.ralvitor.ecalendar.module.ugc.ui.UgcDataRecoveryActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * VIP权益中心页
 *
 */
public class VipCenterActivity extends BaseActivity<VipPresenter, VipView>
        implements BaseRecyclerAdapter.OnItemClickListener, VipView, VipPrivilegeDialog.PrivilegeActionListener {
    @BindView(R.id.vip_top_layout)
    RelativeLayout mVipTopLayout;
    @BindView(R.id.vip_center_title_txt)
    TextView mCenterTitleTxt;
    @BindView(R.id.vip_content_Layout)
    VipDropScrollView mVipContentView;

    @BindView(R.id.vip_card_img)
    ImageView mVipCardImg;
    @BindView(R.id.vip_user_avatar_img)
    RoundedImageView mVipUserAvatarImg;
    @BindView(R.id.vip_user_tag_img)
    ImageView mVipUserTagImg;
    @BindView(R.id.vip_user_nick_txt)
    TextView mVipUserNickTxt;
    @BindView(R.id.vip_user_time_txt)
    TextView mVipUserTimeTxt;
    @BindView(R.id.vip_user_tip_txt)
    TextView mVipUserTipTxt;

    @BindView(R.id.vip_privilege_recyclerView)
    RecyclerView mVipPrivilegeRecyclerView;
    /**
     * Backs the four-column privilege grid; its items are indexed by position in onItemClick and
     * checkSmsPrivilege.
     */
    private VipPrivilegeAdapter privilegeAdapter;
    @BindView(R.id.vip_goods_recyclerView)
    RecyclerView mVipGoodsRecyclerView;
    /**
     * Holds the goods list and the currently selected item, which startPay and the privilege
     * dialog both read.
     */
    private VipGoodsAdapter goodsAdapter;
    @BindView(R.id.vip_wx_pay_select_img)
    ImageView mVipWxPaySelectImg;
    @BindView(R.id.vip_ali_pay_select_img)
    ImageView mVipAliPaySelectImg;
    @BindView(R.id.vip_pay_txt)
    TextView mVipPayTxt;

    /**
     * Cached from the last non-null VipUserInfoBean; it decides between paying and using a
     * privilege, and which price label is shown.
     */
    private boolean vipUser;
    /**
     * Read from the "vip_from" extra and sent with each page_view event.
     */
    private String vipFrom;
    /**
     * Read from the "action_type" extra; if it contains "sms", a privilege dialog opens once
     * privileges arrive, and the value is cleared after that dialog has been shown.
     */
    private String actionType;
    /**
     * Either "wx" or "alipay"; it starts as "wx" in initViews and is passed to SsyPayActivity as
     * "pay_method".
     */
    private String payMethod;

    /**
     * Created lazily and reused by onItemClick and checkSmsPrivilege, so only one privilege dialog
     * instance exists per activity.
     */
    private VipPrivilegeDialog privilegeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);
        // Binding must follow setContentView so the @BindView fields resolve, and initViews must
        // run before initData because the presenter callbacks use the adapters it creates.
        ButterKnife.bind(this);
        // Needed for onEvent(SyncEvent); onDestroy balances it with unregister.
        EventBus.getDefault().register(this);

        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every return to the foreground, not only on the first show; a null vipFrom
        // leaves "from" out of the JSON, because org.json drops null values on put.
        try {
            JSONObject object = new JSONObject();
            object.put("from", vipFrom);
            AdEventTracker.trackEvent("page_view", -1L, 57, 0, "", object.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, for example pressing back, are ignored for both request
        // codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // Back from login, so the info is reloaded with the first flag set to true.
                presenter.requestVipInfo(true, AccountUtils.isLogin(this), false, AppInfoManager.getInstance().isSyncValid());
            } else if (requestCode == 102) {
                // A null data intent is silently ignored, so no dialog or toast appears.
                if (null != data) {
                    String payStatus = data.getStringExtra("payStatus");
                    String payDesc = data.getStringExtra("payDesc");
                    Logger.debug("vip pay result=" + payStatus + " desc=" + payDesc);
                    if (StringUtils.isEqual(payStatus, "success")) {
                        // A successful payment reloads the info with the third flag set to true;
                        // only this path and initData pass different first and third flags.
                        presenter.requestVipInfo(false, AccountUtils.isLogin(this), true, AppInfoManager.getInstance().isSyncValid());
                    } else if (StringUtils.isEqual(payStatus, "cancel")) {
                        // 显示支付取消弹窗
                        showPayCancelDialog();
                    } else {
                        // Any status other than "success" or "cancel", including a missing one,
                        // shows payDesc as a toast.
                        showToast(payDesc);
                    }
                }
            }
        }
    }

    public void onEvent(SyncEvent event) {
        // Only events of type 0 trigger a reload; null events and other types are ignored.
        if (event != null && event.type == 0) {
            presenter.requestVipInfo(true, AccountUtils.isLogin(this), false, AppInfoManager.getInstance().isSyncValid());
        }
    }

    @Override
    public void showVipUserInfo(VipUserInfoBean bean) {
        // A null bean leaves the card exactly as it was, and vipUser is not updated either.
        if (null != bean) {
            ImageLoader.getInstance().loadImage(this, mVipUserAvatarImg, bean.avatar,
                    new GlideOptions.Builder(R.drawable.person_default, R.drawable.person_default));
            mVipUserNickTxt.setText(bean.nick);

            if (bean.isVipUser()) {
                mVipUserTagImg.setVisibility(View.VISIBLE);
                mVipUserTimeTxt.setVisibility(View.VISIBLE);
                mVipUserNickTxt.setTextColor(ContextCompat.getColor(this, R.color.color_532908));
                // Both branches show the same expiry line and differ only in the tip text:
                // vip_type 1 gets vip_tip_title and every other type gets vip_empty_tip_title.
                if (bean.vip_type == 1) {
                    mVipUserTimeTxt.setText(getString(R.string.vip_time_title, DateUtil.formatTime(bean.vip_expire_date, "yyyy-MM-dd")));
                    mVipUserTipTxt.setText(R.string.vip_tip_title);
                } else {
                    mVipUserTimeTxt.setText(getString(R.string.vip_time_title, DateUtil.formatTime(bean.vip_expire_date, "yyyy-MM-dd")));
                    mVipUserTipTxt.setText(R.string.vip_empty_tip_title);
                }
                mVipUserTipTxt.setTextColor(ContextCompat.getColor(this, R.color.color_50_693F1F));
                mVipCardImg.setBackgroundResource(R.drawable.img_vip_card);
                mVipUserAvatarImg.setBorderColor(ContextCompat.getColor(this, R.color.color_FAC889));
            } else {
                mVipUserTagImg.setVisibility(View.GONE);
                mVipUserTimeTxt.setVisibility(View.GONE);
                mVipUserNickTxt.setTextColor(ContextCompat.getColor(this, R.color.white));
                mVipUserTipTxt.setText(R.string.vip_not_vip_user);
                mVipUserTipTxt.setTextColor(ContextCompat.getColor(this, R.color.color_E8EAEE));
                mVipCardImg.setBackgroundResource(R.drawable.img_notvip_card);
                mVipUserAvatarImg.setBorderColor(ContextCompat.getColor(this, R.color.white));
            }

            // The pay button label is rebuilt only when showPrice runs, so it picks up this value
            // on the next goods load or selection.
            vipUser = bean.isVipUser();
            // Persists the status and expiry, and this is what isSyncValid later reads when the
            // next screen or request decides the card's look.
            AppInfoManager.getInstance().saveSyncInfo(bean.vip_status, bean.vip_expire_date);
        }
    }

    @Override
    public void showVipLoading() {
        mVipUserAvatarImg.setImageResource(R.drawable.person_default);
        mVipUserNickTxt.setText(R.string.notice_loginNow);
        mVipUserNickTxt.setTextColor(ContextCompat.getColor(this, R.color.white));
        mVipUserTipTxt.setText(R.string.please_login);
        mVipUserTipTxt.setTextColor(ContextCompat.getColor(this, R.color.color_E8EAEE));
        mVipUserTagImg.setVisibility(View.GONE);
        mVipUserTimeTxt.setVisibility(View.GONE);
        mVipCardImg.setBackgroundResource(R.drawable.img_notvip_card);
        mVipUserAvatarImg.setBorderColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void showVipGoods(List<VipGoodsBean> goods) {
        // The adapter gets the list even when it is null or empty; the pay button is only revealed
        // and priced when there is at least one item, and the first item supplies the price.
        goodsAdapter.setItems(goods);
        if (null != goods && !goods.isEmpty()) {
            mVipPayTxt.setVisibility(View.VISIBLE);
            showPrice(goods.get(0));
        }
    }

    @Override
    public void showVipPrivileges(final List<VipPrivilegeBean> privileges) {
        privilegeAdapter.setItems(privileges);
        // Posting through a view runs the check on the main thread 200 ms later, after the adapter
        // has taken the new items; privileges is final so the Runnable can capture it.
        mVipUserNickTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkSmsPrivilege(privileges);
            }
        }, 200);
    }

    @Override
    public void showExpireTime(long expireTime) {
        // Shown after the presenter reports a new expiry time, with that time passed to the
        // dialog.
        VipPaySuccessDialog dialog = new VipPaySuccessDialog(this);
        dialog.setDate(expireTime);
        dialog.show();

        AdEventTracker.trackEvent("view", -5L, 57, 0, "", "");
    }

    @Override
    public void onPrivilegeAction(int privType, String name, boolean wecatEn, String copyContent) {
        // Any privilege action by a non-VIP user starts the payment flow, which may first send the
        // user to log in, and tracks the privilege name.
        if (!vipUser) {
            // 非VIP用户，直接开始支付
            startPay();

            try {
                JSONObject object = new JSONObject();
                object.put("task", name);
                AdEventTracker.trackEvent("click", -3L, 57, 0, "", object.toString());
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        } else {
            // For VIP users, priv_type 2 opens data recovery; any other type only acts when
            // wecatEn is true, by copying copyContent and confirming with a toast.
            if (privType == 2) {
                // 跳转数据恢复页
                startActivity(new Intent(this, UgcDataRecoveryActivity.class));
            } else {
                if (wecatEn) {
                    // 复制微信号
                    CalendarUtils.copyToClipboard(copyContent);
                    showToastRes(R.string.str_wx_has_copy);
                    AdEventTracker.trackEvent("click", -301L, 57, 0, "", "");
                }
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The dialog is created even on the path that navigates away below, so it is ready for
        // later clicks.
        if (null == privilegeDialog) {
            privilegeDialog = new VipPrivilegeDialog(this);
            privilegeDialog.setListener(this);
        }

        // A priv_type 9 item with valid sync opens ShortMessageSettingActivity instead of the
        // dialog, and the return skips the click tracking.
        if (privilegeAdapter.getItems().get(position).priv_type == 9 && AppInfoManager.getInstance().isSyncValid()) {
            startActivity(new Intent(this, ShortMessageSettingActivity.class));
            return;
        }

        // priv_type 6 never opens the dialog, and no dialog opens while no goods item is selected;
        // in both cases the click is still tracked below.
        if (privilegeAdapter.getItems().get(position).priv_type != 6) {
            final VipGoodsBean bean = goodsAdapter.getSelectedItem();
            if (null != bean) {
                privilegeDialog.showPrivilege(privilegeAdapter.getItems().get(position), bean, vipUser);
            }
        }

        try {
            JSONObject object = new JSONObject();
            object.put("task", privilegeAdapter.getItems().get(position).title);
            AdEventTracker.trackEvent("click", -2L, 57, 0, "", object.toString());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @OnClick({R.id.vip_back_txt, R.id.vip_wx_pay_select_layout, R.id.vip_ali_pay_select_layout, R.id.vip_pay_txt, R.id.vip_card_img, R.id.vip_help_txt, R.id.vip_ys_txt, R.id.vip_fw_txt, R.id.vip_wx_pay_select_img, R.id.vip_ali_pay_select_img})
    public void onViewClicked(View view) {
        Intent intent;
        // Each payment-method row and its check image map to the same case, so tapping either
        // selects that method.
        switch (view.getId()) {
            case R.id.vip_back_txt:
                goBack();
                break;
            case R.id.vip_wx_pay_select_layout:
            case R.id.vip_wx_pay_select_img:
                // Re-tapping the method that is already chosen does nothing, which avoids
                // redundant icon updates.
                if (!StringUtils.isEqual(payMethod, "wx")) {
                    payMethod = "wx";
                    updatePaySelection();
                }
                break;
            case R.id.vip_ali_pay_select_layout:
            case R.id.vip_ali_pay_select_img:
                if (!StringUtils.isEqual(payMethod, "alipay")) {
                    payMethod = "alipay";
                    updatePaySelection();
                }
                break;
            case R.id.vip_pay_txt:
                startPay();
                AdEventTracker.trackEvent("click", -4L, 57, 0, "", "");
                break;
            case R.id.vip_card_img:
                // The card only reacts while logged out; it uses the same login request code 101
                // as startPay, so a successful login reloads the info.
                if (!AccountUtils.isLogin(this)) {
                    startActivityForResult(new Intent(this, LoginTransActivity.class), 101);
                    showToast(getString(R.string.please_login));
                }
                break;
            case R.id.vip_help_txt:
                // The help, privacy and service links open the same web page with collecting
                // disabled and the share button hidden; only the URL and the tracked id differ.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("webUrl", ApiUrls.VIP_HELP_URL);
                intent.putExtra("canCollect", false);
                intent.putExtra("isNeedHideShareBtn", true);
                startActivity(intent);

                AdEventTracker.trackEvent("click", -8L, 57, 0, "", "");
                break;
            case R.id.vip_ys_txt:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("webUrl", ApiUrls.VIP_PRIVACY_URL);
                intent.putExtra("canCollect", false);
                intent.putExtra("isNeedHideShareBtn", true);
                startActivity(intent);

                AdEventTracker.trackEvent("click", -9L, 57, 0, "", "");
                break;
            case R.id.vip_fw_txt:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("webUrl", ApiUrls.VIP_SERVICE_URL);
                intent.putExtra("canCollect", false);
                intent.putExtra("isNeedHideShareBtn", true);
                startActivity(intent);

                AdEventTracker.trackEvent("click", -13L, 57, 0, "", "");
                break;
        }
    }

    private void initViews() {
        // Makes the status bar transparent so the header can be drawn underneath it.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.trans), false);
        int dropHeight = getResources().getDimensionPixelSize(R.dimen.common_len_92px);
        // On KitKat and later the header is padded by the status bar height and the card is pushed
        // down by the same amount; for example, a 72 px status bar plus a 92 px dimension gives
        // dropHeight = 164, and without this the card would sit under the status bar.
        if (StatusBarHelper.isKitKatOrLater()) {
            mVipTopLayout.setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
            RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) mVipCardImg.getLayoutParams();
            dropHeight = ScreenUtils.getStatusBarHeight(VipCenterActivity.this) + getResources().getDimensionPixelSize(R.dimen.common_len_92px);
            imgParams.topMargin = dropHeight;
            mVipCardImg.setLayoutParams(imgParams);
        }

        mVipContentView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Uses a tenth of the screen width as the fade distance, for example 108 px on a
                // 1080 px screen.
                int showEndDistance = ThemeColors.screenWidth / 10;
                updateTitleAlpha(scrollY, showEndDistance);
            }
        });
        // Uses the cached sync state so the card has a plausible look before the server replies.
        mVipCardImg.setBackgroundResource(AppInfoManager.getInstance().isSyncValid() ? R.drawable.img_vip_card : R.drawable.img_notvip_card);
        mVipContentView.setCanDrop(true);
        mVipContentView.setDropView(mVipCardImg);
        // The first height is the expanded one (210 px dimension plus dropHeight) and the second
        // is the resting one (dropHeight).
        mVipContentView.setDropHeights(getResources().getDimensionPixelSize(R.dimen.common_len_210px) + dropHeight, dropHeight);

        int showEndDistance = ThemeColors.screenWidth / 10;
        // Starts with the header background fully transparent and the title invisible, matching a
        // scroll position of 0.
        updateTitleAlpha(0, showEndDistance);

        privilegeAdapter = new VipPrivilegeAdapter(this);
        privilegeAdapter.setOnItemClickListener(this);
        mVipPrivilegeRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Vertical scrolling is disabled so the grid lays out in full and the outer
        // VipDropScrollView does all scrolling.
        mVipPrivilegeRecyclerView.setLayoutManager(new GridLayoutManager(this, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mVipPrivilegeRecyclerView.setAdapter(privilegeAdapter);

        goodsAdapter = new VipGoodsAdapter(this);
        // Selecting a goods item marks it in the adapter first, so startPay and the privilege
        // dialog see the same item that is priced here.
        goodsAdapter.setOnItemClickListener((view, postion) -> {
            goodsAdapter.setSelectedPosition(postion);
            showPrice(goodsAdapter.getItems().get(postion));
        });
        mVipGoodsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mVipGoodsRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mVipGoodsRecyclerView.setAdapter(goodsAdapter);

        // WeChat Pay is the default method, and updatePaySelection draws the matching check marks.
        payMethod = "wx";
        updatePaySelection();
    }

    private void checkSmsPrivilege(List<VipPrivilegeBean> privileges) {
        // Runs at most until a dialog is actually shown; a missing action or one without "sms"
        // does nothing.
        if (!StringUtils.isEmptyOrNull(actionType)) {
            if (actionType.contains("sms")) {
                if (null == privilegeDialog) {
                    privilegeDialog = new VipPrivilegeDialog(this);
                    privilegeDialog.setListener(this);
                }
                int pos = -1;
                // The loop has no break, so the last priv_type 9 entry wins, and pos stays -1 when
                // there is none.
                for (int i = 0; i < privileges.size(); i++) {
                    VipPrivilegeBean bean = privileges.get(i);
                    if (bean.priv_type == 9) {
                        pos = i;
                    }
                }

                // actionType is cleared only after the dialog is shown, so if no goods item is
                // selected yet, a later privilege refresh can still open it.
                if (pos != -1 && privilegeAdapter.getItems().get(pos).priv_type != 6) {
                    final VipGoodsBean bean = goodsAdapter.getSelectedItem();
                    if (null != bean) {
                        privilegeDialog.showPrivilege(privilegeAdapter.getItems().get(pos), bean, vipUser);
                        actionType = "";
                    }
                }
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            vipFrom = intent.getStringExtra("vip_from");
            actionType = intent.getStringExtra("action_type");
        }

        // The first request uses the current login and sync state, with the first and third flags
        // both false.
        presenter.requestVipInfo(false, AccountUtils.isLogin(this), false, AppInfoManager.getInstance().isSyncValid());
    }

    private void updatePaySelection() {
        // A payMethod value that is neither "wx" nor "alipay" leaves both icons unchanged.
        if (StringUtils.isEqual(payMethod, "wx")) {
            mVipWxPaySelectImg.setImageResource(R.drawable.vip_icon_xuanzhong);
            mVipAliPaySelectImg.setImageResource(R.drawable.vip_icon_weixuanzhong);
        } else if (StringUtils.isEqual(payMethod, "alipay")) {
            mVipWxPaySelectImg.setImageResource(R.drawable.vip_icon_weixuanzhong);
            mVipAliPaySelectImg.setImageResource(R.drawable.vip_icon_xuanzhong);
        }
    }

    private void startPay() {
        // A logged-out user is sent to login with request 101 and no payment is started; after a
        // successful login the user has to tap pay again.
        if (!AccountUtils.isLogin(this)) {
            startActivityForResult(new Intent(this, LoginTransActivity.class), 101);
            showToast(getString(R.string.please_login));
            return;
        }

        // Payment needs both a method and a selected goods item; if either is missing, nothing
        // happens.
        if (!StringUtils.isEmptyOrNull(payMethod)) {
            final VipGoodsBean bean = goodsAdapter.getSelectedItem();
            if (null != bean) {
                Intent intent = new Intent(this, SsyPayActivity.class);
                intent.putExtra("pay_method", payMethod);
                intent.putExtra("item_id", bean.item_id);
                startActivityForResult(intent, 102);
            }
        }
    }

    /**
     * 显示支付取消的弹窗
     */
    private void showPayCancelDialog() {
        VipPayCancelDialog dialog = new VipPayCancelDialog(this);
        // Retrying from the cancel dialog goes through startPay again, so the login and selection
        // checks are repeated.
        dialog.setListener(() -> {
            startPay();
            AdEventTracker.trackEvent("click", -601L, 57, 0, "", "");
        });
        dialog.show();
        AdEventTracker.trackEvent("view", -6L, 57, 0, "", "");
    }

    private void showPrice(VipGoodsBean bean) {
        if (null != bean) {
            // The label depends on vipUser: a VIP user sees the "pay again" wording, and others
            // see the first-purchase wording with the same formatted price.
            mVipPayTxt.setText(getString(vipUser ? R.string.vip_pay_price_again_title : R.string.vip_pay_price_title, NumberFormatUtils.formatDouble(bean.price)));
        }
    }

    /**
     * 更新标题透明度
     *
     * @param top         滚动高度
     * @param showDropEnd 完全显示的高度
     */
    private void updateTitleAlpha(int top, int showDropEnd) {
        // Below showDropEnd the header fades in linearly; for example, with showDropEnd 108 and
        // top 54, alpha is 127 (54 × 255 / 108 = 127.5, truncated) and the title alpha is 0.5,
        // while any top ≥ 108 is fully opaque.
        if (top < showDropEnd) {
            int alpha = (int) Math.min((int) (top * 255.0f / showDropEnd), 255.0f);
            // mutate() gives this view its own drawable state, so the alpha change does not spread
            // to other views that share the same background drawable.
            mVipTopLayout.getBackground().mutate().setAlpha(alpha);
            mCenterTitleTxt.setAlpha(top * 1.0f / showDropEnd);
        } else {
            mVipTopLayout.getBackground().mutate().setAlpha(255);
            mCenterTitleTxt.setAlpha(1f);
        }
    }

    @Override
    protected Class<VipPresenter> presenterClass() {
        return VipPresenter.class;
    }

    @Override
    protected Class<VipView> modelClass() {
        return VipView.class;
    }
}
