/*
 * Shows which of three SNS accounts are bound, starts OauthManagerActivity to bind an unbound one,
 * and asks for confirmation before unbinding a bound one. onCreate reads the bound flags from
 * SnsAccountManager and the login platform code from SyncPrefs. Clicks, dialog confirms, OAuth
 * results and server replies never touch the views directly; each one posts a message to handler.
 * Message 0 redraws the status rows, 1 broadcasts a user-changed action and then redraws, and 2
 * closes the screen with an error toast. When no login platform code is stored, a successful OAuth
 * result is also sent to the server through bindAccount on a worker thread.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.LoginResultBean;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.SnsAccountManager;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.renren.RenrenConstants;
import cn.ralvitor.ecalendar.sync.auth.TencentAuthStore;

import java.util.HashMap;

public class BindSNSActivity extends EFragmentActivity implements OnClickListener {

    private LinearLayout sinaLayout, tencentLayout,renrenLayout;
    /**
     * Local copies of each platform's bound state. They are set in onCreate, cleared by an unbind
     * confirm and set by a successful OAuth result. Handler case 0 and the row listener read these
     * flags instead of asking accountManager again.
     */
    private boolean tencentBound,sinaBound,renrenBound;
    private TextView sinaStatusText, tencentStatusText,renrenStatusText;
    private String noBindText;


    private SnsAccountManager accountManager = null;

    private NoticeDialog2 unbindDialog;
    /**
     * A row whose code equals this value cannot be unbound from this screen. A non-empty value
     * also skips the server bind after OAuth and only redraws.
     */
    private String boundSnsType = "";// 登录所用的平台，为空或1001、1002、1003

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_sns_activity);
        accountManager = new SnsAccountManager(this);
        boundSnsType = SyncPrefs.getInstance(this).getSyncCode();
        sinaBound = accountManager.isBound(SnsAccountManager.SINA);
        tencentBound = accountManager.isBound(SnsAccountManager.TENCENT);
        renrenBound = accountManager.isBound(SnsAccountManager.RENREN);
        initViews();
    }

    private void initViews() {
        setupRootView((LinearLayout)findViewById(R.id.ll_root));
        ETIconButtonTextView backBtn = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        noBindText = getResources().getString(R.string.noBind);
        sinaLayout = (LinearLayout) findViewById(R.id.linearLayout_bindsns_sina);
        tencentLayout = (LinearLayout) findViewById(R.id.linearLayout_bindsns_tencent);
        renrenLayout = (LinearLayout) findViewById(R.id.linearLayout_bindsns_renren);
        sinaStatusText = (TextView) findViewById(R.id.textView_isbound_sina);
        tencentStatusText = (TextView) findViewById(R.id.textView_isbound_tencent);
        renrenStatusText = (TextView) findViewById(R.id.textView_isbound_renren);
        // Each row gets its own listener from createClickListener. The listener identifies the row
        // by comparing the clicked view with these layout fields.
        sinaLayout.setOnClickListener(createClickListener());
        tencentLayout.setOnClickListener(createClickListener());
        renrenLayout.setOnClickListener(createClickListener());
        CalendarUtils.applyTitleTheme(backBtn, this);
        CalendarUtils.applyTitleTheme((TextView)findViewById(R.id.textView1),this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult is delivered before onResume, so any flag it changes is already set
        // when this redraw runs. The redraw is queued through handler message 0, so it runs after
        // onResume returns.
        handler.sendEmptyMessage(0);
    }

    /**
     * A bound row opens the unbind dialog unless its code matches boundSnsType, in which case the
     * click does nothing. An unbound row starts OauthManagerActivity with oauthType 1, 2 or 3 and
     * uses the same number as the request code, which onActivityResult uses to find the row.
     */
    private OnClickListener createClickListener() {
        return new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                if (v == sinaLayout) {
                    if (sinaBound) { // 解绑
                        // Example: with boundSnsType "1001", tapping the bound sinaLayout row does
                        // nothing, while tapping the bound tencentLayout row opens the dialog for
                        // "1002".
                        if (!boundSnsType.equals("1001")) {
                            showUnbindDialog("1001");
                        }
                    } else { // 绑定
                        intent = new Intent(BindSNSActivity.this, OauthManagerActivity.class);
                        intent.putExtra("oauthType", 1);
                        startActivityForResult(intent, 1);
                    }
                } else if (v == tencentLayout) {
                    if (tencentBound) { // 解绑
                        if (!boundSnsType.equals("1002")) {
                            showUnbindDialog("1002");
                        }
                    } else { // 绑定
                        intent = new Intent(BindSNSActivity.this, OauthManagerActivity.class);
                        intent.putExtra("oauthType", 2);
                        startActivityForResult(intent, 2);
                    }
                } else if (v==renrenLayout){
                    if(renrenBound){
                        if(!boundSnsType.equals("1003")){
                            showUnbindDialog("1003");
                        }
                    }else{
                        intent=new Intent(BindSNSActivity.this, OauthManagerActivity.class);
                        intent.putExtra("oauthType", 3);
                        startActivityForResult(intent,3);
                    }
                }
            }
        };
    }

    /**
     * The dialog, its title and its message are built once and reused. The first button's listener
     * is replaced on every call so that it captures the current snsType. Confirming calls
     * accountManager.unbind, clears the matching flag and posts a redraw. The cancel button gets a
     * null listener.
     */
    private void showUnbindDialog(final String snsType) {
        if (unbindDialog == null) {
            unbindDialog = new NoticeDialog2(this);
            unbindDialog.setTitleText(getString(R.string.unbind_confirm));
            unbindDialog.setMessage(getString(R.string.unbind_confirm_msg));
        }
        unbindDialog.setFirstButton(getResources().getString(R.string.manager_continue), new OnClickListener() {

            @Override
            public void onClick(View v) {

                accountManager.unbind(snsType);

                if ("1001".equals(snsType)) {
                    sinaBound = false;
                } else if ("1002".equals(snsType)) {
                    tencentBound = false;
                } else if ("1003".equals(snsType)) {
                    renrenBound = false;
                }

                handler.sendEmptyMessage(0);
            }
        });
        unbindDialog.setSecondButton(getResources().getString(R.string.btn_cancel), null);
        unbindDialog.show();
    }

    // 绑定到账号
    private void bindAccount(final int accountType, final String token, final String snsUid) {
        // Calls AccountApi.bindSns off the main thread and reports back only through handler
        // messages. A non-null result with status "1000" posts 1; anything else, including a null
        // result, posts 2.
        new Thread() {

            @Override
            public void run() {
                LoginResultBean res = AccountApi.bindSns(accountType, token, snsUid, BindSNSActivity.this);
                if (res != null && res.status.equals("1000")) { // 成功
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            };
        }.start();
    }

    /**
     * Created by the field initializer while the activity is constructed, so handleMessage runs on
     * that thread even when bindAccount's worker thread sends the message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 更新界面
                    // For each platform, a bound row shows the name from accountManager in red and
                    // an unbound row shows noBindText in grey.
                    if (sinaBound) {
                        sinaStatusText.setTextColor(Color.RED);
                        sinaStatusText.setText(accountManager.getBoundName(SnsAccountManager.SINA));
                    } else {
                        sinaStatusText.setTextColor(getResources().getColor(R.color.grey));
                        sinaStatusText.setText(noBindText);
                    }

                    if (tencentBound) {
                        tencentStatusText.setTextColor(Color.RED);
                        tencentStatusText.setText(accountManager.getBoundName(SnsAccountManager.TENCENT));
                    } else {
                        tencentStatusText.setTextColor(getResources().getColor(R.color.grey));
                        tencentStatusText.setText(noBindText);
                    }

                    if(renrenBound){
                        renrenStatusText.setTextColor(Color.RED);
                        renrenStatusText.setText(accountManager.getBoundName(SnsAccountManager.RENREN));
                    }else{
                        renrenStatusText.setTextColor(getResources().getColor(R.color.grey));
                        renrenStatusText.setText(noBindText);
                    }
                    break;
                case 1:
                    // After a successful server bind, the user-changed broadcast goes out first,
                    // then the rows are redrawn through message 0.
                    BroadcastUtils.sendBroadcastAction(getApplicationContext(), "cn.ralvitor.ecalendar_CN.ETOUCH.USER.CHANGED");
                    handler.sendEmptyMessage(0);
                    break;
                case 2:
                    finish();
                    CalendarUtils.showToast(BindSNSActivity.this, R.string.login_error);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes state; a cancelled OAuth leaves every flag as it was. Request
        // code 1 comes from sinaLayout, 2 from tencentLayout and 3 from renrenLayout.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                sinaBound = true;
                // When a login platform is already stored, only the display is updated. When the
                // code is empty, the new credentials also go to bindAccount, whose reply later
                // decides between a redraw and closing the screen.
                if (!TextUtils.isEmpty(boundSnsType)) {
                    handler.sendEmptyMessage(0);
                } else {
                    // Each platform's credentials come from a different store: a map from
                    // accountManager here, TencentAuthStore for request 2, and the RenrenConstants
                    // shared preferences for request 3, where missing values default to empty
                    // strings.
                    HashMap<String, String> map = accountManager.getAuthInfo(SnsAccountManager.SINA);
                    bindAccount(1, map.get("Sina_access_token"),map.get("Sina_uid"));
                }
            } else if (requestCode == 2) {
                tencentBound = true;
                if (!TextUtils.isEmpty(boundSnsType)) {
                    handler.sendEmptyMessage(0);
                } else {
                    TencentAuthStore authStore = TencentAuthStore.getInstance(getApplicationContext());
                    bindAccount(2, authStore.getAccessToken(), authStore.getUid());
                }
            } else if(requestCode==3){
                renrenBound=true;
                if(!TextUtils.isEmpty(boundSnsType)){
                    handler.sendEmptyMessage(0);
                }else{
                    SharedPreferences prefs = getSharedPreferences(RenrenConstants.PREFS_NAME, Context.MODE_PRIVATE);
                    bindAccount(3,
                            prefs.getString("Ren_access_token",""),
                            prefs.getString("Ren_user_id",""));
                }
            }
        }
    }

    /**
     * Handles only the back button; the three rows use the listeners from createClickListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
