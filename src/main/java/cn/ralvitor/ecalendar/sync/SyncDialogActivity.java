/*
 * An activity shown as a dialog whose labels and results depend on the "type" extra. Type 0 asks
 * about continuing a sync and answers with a "cn.ralvitor.ecalendar.sync.dialog" broadcast
 * carrying status 1 or 0. Type 1 offers re-login and opens LoginTransActivity. Type 2 acts on the
 * download named by netUrl, posting a NameCountBean with count 0 for confirm and 1 otherwise.
 * onCreate reads every extra before the click handlers use them, and each handled path finishes
 * the activity.
 */
package cn.ralvitor.ecalendar.sync;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.event.NameCountBean;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.UmengEventHelper;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import de.greenrobot.event.EventBus;

public class SyncDialogActivity extends EFragmentActivity implements View.OnClickListener {

    private TextView messageText, titleText;
    private Button confirmButton, cancelButton;
    private LinearLayout rootLayout;
    private String netUrl;
    /**
     * Defaults to 0 when the extra is missing, so an intent without a type behaves as the sync
     * prompt.
     */
    private int type = 0;
    /**
     * Only checked against 404, and only for type 2.
     */
    private int downloadStatus;//下载网络数据的状态
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_data_dialog);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
        // Taps on the root layout take the same branch as cancel.
        rootLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.textView1);
        titleText.setTextColor(ThemeColors.themeColor);
        messageText = (TextView) findViewById(R.id.textView2);
        confirmButton = (Button) findViewById(R.id.button1);
        confirmButton.setTextColor(ThemeColors.themeColor);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.button2);
        cancelButton.setOnClickListener(this);
        type = getIntent().getIntExtra("type", 0);
        downloadStatus=getIntent().getIntExtra("isDownloading",0);
        netUrl=getIntent().getStringExtra("netUrl");
        // Any other type keeps the layout's default labels, and both buttons then only close
        // nothing and leave the activity open.
        if (type == 0) {
            titleText.setText(R.string.notice);
            cancelButton.setText(R.string.syn_later);
            confirmButton.setText(R.string.syn_go_on);
        } else if (type == 1) {
            titleText.setText(R.string.notice);
            cancelButton.setText(R.string.notice_later);
            confirmButton.setText(R.string.relogin);
        } else if (type == 2) {
            titleText.setText(R.string.notice);
            // 404 picks the second label, while any other value, including the default 0, picks
            // the first.
            if(downloadStatus!=404) {
                confirmButton.setText("停止下载");
            }else {
                confirmButton.setText("重新下载");
            }
            cancelButton.setText(R.string.btn_cancel);
        }
        String message = getIntent().getStringExtra("message");
        // A null or empty message clears the text view instead of leaving the layout's text.
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        } else {
            messageText.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            if (type == 0) {
                Intent broadcastActivity = new Intent();
                // Implicit broadcast; registered receivers read status 1 for continue and 0 for
                // later or back.
                broadcastActivity.setAction("cn.ralvitor.ecalendar.sync.dialog");
                broadcastActivity.putExtra("status", 1);
                sendBroadcast(broadcastActivity);
                finish();
            } else if (type == 1) {
                Intent intent = new Intent(this, LoginTransActivity.class);
                // NEW_TASK lets the login screen start in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                UmengEventHelper.onAccountStart(this, "login", "fromExpiredLoginClick");
                finish();
            } else if (type == 2) {
                NameCountBean net = new NameCountBean();
                // netUrl is null if the extra was missing, and it is posted unchanged.
                net.name = netUrl;
                net.count = 0;
                EventBus.getDefault().post(net);
                finish();
            }

        } else {
            // This branch covers both the cancel button and taps on the root layout.
            if (type == 0) {
                Intent broadcastActivity = new Intent();
                broadcastActivity.setAction("cn.ralvitor.ecalendar.sync.dialog");
                broadcastActivity.putExtra("status", 0);
                sendBroadcast(broadcastActivity);
                finish();
            } else if (type == 1) {
                // Only the cancel button is tracked; a tap on the root layout just finishes.
                if (view == cancelButton)
                    UmengEventHelper.onAccountStart(this, "login", "fromExpiredCancelClick");
                finish();
            } else if (type == 2) {
                NameCountBean net = new NameCountBean();
                net.name = netUrl;
                net.count = 1;
                EventBus.getDefault().post(net);
                finish();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back with type 0 sends status 0 like cancel, and super then handles the key; types 1
            // and 2 send nothing on back.
            if (type == 0) {
                Intent broadcastActivity = new Intent();
                broadcastActivity.setAction("cn.ralvitor.ecalendar.sync.dialog");
                broadcastActivity.putExtra("status", 0);
                sendBroadcast(broadcastActivity);
            } else if (type == 1) {
            } else if (type == 2) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so it overrides the exit transition.
        overridePendingTransition(-1, -1);

    }
}
