/*
 * Builds a password form in code, rejects passwords shorter than six characters after trimming,
 * and posts the bind request on a background thread. The result returns to the main thread through
 * uiHandler. On success the phone and its verified flag are saved to AccountPrefs,
 * BindSuccessEvent is posted and the screen closes; on failure only a toast is shown.
 */
package cn.ralvitor.ecalendar.sync;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.sync.event.BindSuccessEvent;

import de.greenrobot.event.EventBus;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Second step of binding a phone (opened by BindPhoneActivity with extras "phone" and the
 * verified code "yanzhengma"): the user sets a password for the phone login, and the phone, the
 * password and the code are posted to BIND_PHONE_URL with type "bind", as BindPhoneActivity does
 * when it binds directly.
 */
public class BindingPhoneSecondActivity extends EFragmentActivity implements View.OnClickListener {
    private EditText pwdEdit;
    /**
     * Both come from intent extras and may be null; the request sends an empty string in their
     * place.
     */
    private String phone, code;
    /**
     * Bound to the main looper so the network thread can hand its result back to the thread that
     * may touch views and show toasts.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("yanzhengma");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("设置登录密码");
        title.setTextSize(18);
        title.setTextColor(Color.WHITE);
        title.setPadding(30, 30, 30, 30);
        root.addView(title);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.WHITE);
        TextView phoneText = new TextView(this);
        phoneText.setText(phone);
        phoneText.setTextColor(Color.DKGRAY);
        phoneText.setPadding(30, 30, 30, 30);
        form.addView(phoneText);
        pwdEdit = new EditText(this);
        pwdEdit.setHint("密码（6位以上）");
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(pwdEdit);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(this);
        form.addView(done);
        // Height 0 with weight 1 lets the white form fill all the height left below the title.
        root.addView(form, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setupRootView(root);
    }

    @Override
    public void onClick(View v) {
        // Trimming happens before the length check, so "12345 " counts as five characters and is
        // rejected.
        final String pwd = pwdEdit.getText().toString().trim();
        if (pwd.length() < 6) {
            CalendarUtils.showToast(this, "密码至少6位");
            return;
        }
        // doPost blocks until the server answers, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                SyncPrefs prefs = SyncPrefs.getInstance(ApplicationManager.appContext);
                Hashtable<String, String> hash = new Hashtable<String, String>();
                // The logged-in sync account's token and uid are sent with the phone, so the
                // server knows which account the phone is bound to.
                hash.put("acctk", prefs.getSyncPassword());
                hash.put("uid", prefs.getSyncAccount());
                hash.put("up", "ANDROID");
                hash.put("device", prefs.getChannel());
                hash.put("phone", phone == null ? "" : phone);
                hash.put("pwd", pwd);
                hash.put("key", code == null ? "" : code);
                hash.put("type", "bind");
                NetworkManager.addCommonParams(ApplicationManager.appContext, hash);
                String desc = null;
                boolean ok = false;
                try {
                    String response = NetworkManager.getInstance().doPost(ApiUrls.BIND_PHONE_URL, hash);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        // Only status 1000 counts as success; any other status, an empty response
                        // or a parse error leaves ok false.
                        ok = json.optInt("status") == 1000;
                        desc = json.optString("desc", "");
                    }
                } catch (Exception e) {
                    // Any desc read before the error is dropped, so a failed call always shows the
                    // generic message.
                    desc = null;
                }
                final boolean success = ok;
                // For example, {"status":1002,"desc":""} gives ok false and an empty desc, so the
                // toast reads "绑定失败".
                final String message = TextUtils.isEmpty(desc) ? "绑定失败" : desc;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // The phone and verified flag are stored before BindSuccessEvent is
                            // posted, so subscribers that read AccountPrefs see the new state.
                            AccountPrefs.getInstance(BindingPhoneSecondActivity.this).setUserPhone(phone);
                            AccountPrefs.getInstance(BindingPhoneSecondActivity.this).setMobilePhoneVerified(1);
                            CalendarUtils.showToast(BindingPhoneSecondActivity.this, "绑定成功");
                            EventBus.getDefault().post(new BindSuccessEvent());
                            close();
                        } else {
                            CalendarUtils.showToast(BindingPhoneSecondActivity.this, message);
                        }
                    }
                });
            }
        }.start();
    }
}
