/*
 * Builds a simple page holding a status line and a single button. onResume refreshes the line each
 * time the page returns to the front, showing the time of the last sync from SyncPrefs. A tap
 * starts SynService, but only for a logged-in account; otherwise it asks the user to log in first.
 */
package cn.ralvitor.ecalendar.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backup and recovery: the cloud backup is the account's sync, so the page shows the last sync
 * and starts one (SynService) for the logged-in user.
 */
public class BackupAndRecoveryActivity extends EFragmentActivity implements View.OnClickListener {
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = SimplePage.create(this, "备份与恢复");
        stateText = SimplePage.text(body, "");
        SimplePage.button(body, "立即备份并恢复云端数据", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A value of 0 or less means no sync has been recorded, and the page says so instead of
        // printing a date.
        long last = SyncPrefs.getInstance(this).getLastLocalSyncTime();
        stateText.setText(last > 0 ? "上次同步：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(last)) : "尚未同步");
    }

    @Override
    public void onClick(View v) {
        // The sync is tied to an account, so nothing is started without a login.
        if (!AccountUtils.isLogin(this)) {
            CalendarUtils.showToast(this, "请先登录");
            return;
        }
        SynService.startSyncService(this);
        CalendarUtils.showToast(this, "正在同步…");
    }
}
