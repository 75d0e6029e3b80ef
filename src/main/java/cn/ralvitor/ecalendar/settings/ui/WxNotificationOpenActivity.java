package cn.ralvitor.ecalendar.settings.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.settings.bindstep.BindStepPresenter;
import cn.ralvitor.ecalendar.settings.view.BindStepView;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;
import cn.ralvitor.ecalendar.sync.MyBindingWXActivity;
import cn.ralvitor.ecalendar.sync.event.BindSuccessEvent;

import de.greenrobot.event.EventBus;

/**
 * WeChat reminders: reminders reach the user through the WeChat official account once a phone
 * and WeChat are bound and the account is followed. BindStepPresenter decides the step; this
 * screen shows it with one button that takes the step. The callers say where they opened it
 * from: openSource 1 settings, fromType 2 a record, sourceType 2 a memorial day.
 */
public class WxNotificationOpenActivity extends EFragmentActivity implements BindStepView, View.OnClickListener {
    public static int openSource = 0;
    public static int fromType = 0;
    public static int sourceType = 0;
    private TextView stateText;
    private Button stepButton;
    private int step = -1;
    private BindStepPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("微信提醒");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setPadding(30, 30, 30, 30);
        root.addView(title);
        // The rows sit on a light body below the title, which shows the theme colour of the root.
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        stateText = new TextView(this);
        stateText.setBackgroundColor(Color.WHITE);
        stateText.setTextColor(Color.DKGRAY);
        stateText.setPadding(30, 30, 30, 30);
        stateText.setText("加载中…");
        body.addView(stateText);
        stepButton = new Button(this);
        stepButton.setVisibility(View.GONE);
        stepButton.setOnClickListener(this);
        body.addView(stepButton);
        setContentView(root);
        setupRootView(root);
        presenter = new BindStepPresenter(this);
        presenter.checkWxSubscribeStatus();
        EventBus.getDefault().register(this);
    }

    /** The phone screen opened by the first step bound a number: the next step shows. */
    public void onEventMainThread(BindSuccessEvent event) {
        presenter.checkBindPhoneResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.checkWeiXinOpenResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.clear();
    }

    @Override
    public void onClick(View v) {
        presenter.handleStepClick(step);
    }

    private void showStep(int step, String state, String action) {
        this.step = step;
        stateText.setText(state);
        stepButton.setText(action);
        stepButton.setVisibility(action == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        stateText.setText("");
    }

    @Override
    public void showBindPhoneStep() {
        showStep(0, "第一步：绑定手机号", "绑定手机");
    }

    @Override
    public void showBindWxStep() {
        showStep(1, "第二步：绑定微信", "绑定微信");
    }

    @Override
    public void startSubscribeCheck() {
        showStep(2, "第三步：关注公众号，开启微信提醒", "去关注");
    }

    @Override
    public void showAllStepsDone() {
        showStep(4, "微信提醒已开启", "打开微信");
    }

    @Override
    public void updateWxBindState() {
        presenter.checkCurrentUserStatus();
    }

    @Override
    public void jumpToBindPhone() {
        Intent intent = new Intent(this, BindPhoneActivity.class);
        intent.putExtra("fromBind", true);
        startActivity(intent);
    }

    @Override
    public void jumpToBindWx() {
        startActivity(new Intent(this, MyBindingWXActivity.class));
    }

    @Override
    public void startWxAuthorize() {
        jumpToBindWx();
    }

    @Override
    public void jumpToSubscribeWxMp() {
        jumpToWeiXinDetail();
    }

    @Override
    public void jumpToWeiXinDetail() {
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            CalendarUtils.showToast(this, "未安装微信");
            return;
        }
        presenter.setHasJump2WeiXin(true);
        startActivity(intent);
    }

    @Override
    public void showWxBindFailed() {
        CalendarUtils.showToast(this, "绑定失败");
    }

    @Override
    public void showBindConflictTip(String tip) {
        CalendarUtils.showToast(this, tip);
    }

    @Override
    public void showBindError(String msg) {
        CalendarUtils.showToast(this, msg);
    }
}
