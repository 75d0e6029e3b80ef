/*
 * Runs the account and data settings screen, sending taps to login, gesture lock, birthday import,
 * backup, social binding and account-deletion pages, and reacting to their results by request
 * code. ButterKnife binds the annotated views and click methods, and EventBus delivers SyncEvent
 * so the logout row follows the login state. Removing duplicate birthdays runs on a background
 * thread, which then sends message 9 or 10 to a main-thread Handler that hides the progress text
 * and shows a toast. Request codes used: 2 for Renren OAuth, 1010 for contact import, 1050 for
 * login before a lock, 3 for lock creation.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ListDialog;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.SynService;
import cn.ralvitor.ecalendar.sync.SyncPrefs;
import cn.ralvitor.ecalendar.sync.account.AccountApi;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.sync.account.OauthManagerActivity;
import cn.ralvitor.ecalendar.sync.event.SyncEvent;
import cn.ralvitor.ecalendar.sync.renren.RenrenConstants;
import cn.ralvitor.ecalendar.tools.locked.CreateGesturePasswordActivity;

import java.util.ArrayList;

/**
 * 账户与数据
 *
 */
public class AccountAndDataActivity extends EFragmentActivity {
    @BindView(R.id.linearLayout1)
    LinearLayout mParentLayout;

    @BindView(R.id.btn_back)
    ETIconButtonTextView mBackBtn;

    @BindView(R.id.settings_delete_now_txt)
    TextView mDeleteNowTxt;

    @BindView(R.id.settings_logout_account_txt)
    TextView mLogoutTxt;

    /**
     * Assigned in initViews during onCreate; the Renren import branch reads it, so it has to be
     * set before any click is handled.
     */
    private SyncPrefs syncManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account_data);
        // Registered in onCreate and unregistered in onDestroy, so sync events arrive for as long
        // as the activity exists, including while it is paused.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view",
                -405L, 15, 0, "", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After Renren OAuth: when no sync code is stored, a background login starts with the
        // saved Renren token and user id. The import page opens at once and does not wait for that
        // login.
        if (RESULT_OK == resultCode && requestCode == 2) {
            String renrenAccessToken = SyncPrefs.getInstance(getApplicationContext()).getSyncCode();
            if (TextUtils.isEmpty(renrenAccessToken)) {
                SharedPreferences sp =
                        getSharedPreferences(RenrenConstants.PREFS_NAME,
                                Context.MODE_PRIVATE);
                String token = sp.getString("Ren_access_token", "");
                String userId = sp.getString("Ren_user_id", "");
                loginRenren(3, token, userId);
            }
            startActivity(new Intent(this, ImportRenrenBirthActivity.class));
        } else if (RESULT_OK == resultCode && requestCode == 1010) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
        } else if (RESULT_OK == resultCode && 1050 == requestCode) {
            startActivity(new Intent(AccountAndDataActivity.this,
                    CreateGesturePasswordActivity.class));
        } else if (RESULT_OK == resultCode && requestCode == 3) {
            SettingsState.lockChanged = true;
            EventBus.getDefault().post(new PositionBean(2));
        }
    }

    @OnClick(R.id.btn_back)
    public void onBackClick() {
        finish();
    }

    /**
     * Three cases: no sync account gives a login prompt; logged in without a lock resets the lock
     * and opens lock creation with code 3; already locked opens the locked note-book page.
     */
    @OnClick(R.id.settings_note_book_txt)
    public void onNoteBookClick() {
        if (TextUtils.isEmpty(
                SyncPrefs.getInstance(this).getSyncAccount())) {
            NoticeDialog2 dlog = new NoticeDialog2(this);
            dlog.setTitle(R.string.notice2);
            dlog.setMessage(getString(R.string.dialog_login_locked));
            dlog.setFirstButton(getString(R.string.notice_loginNow), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(AccountAndDataActivity.this, LoginTransActivity.class);
                    it.putExtra("isFromPwdLogin", true);
                    // The result comes back to onActivityResult under code 1050.
                    startActivityForResult(it, 1050);
                }
            });
            dlog.setSecondButton(getString(R.string.dialog_login_cancel), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            dlog.show();
        } else {
            if (!ApplicationManager.getInstance().getLockedManager().isLocked()) {
                ApplicationManager.getInstance().getLockedManager().resetLock();
                startActivityForResult(new Intent(AccountAndDataActivity.this,
                        CreateGesturePasswordActivity.class), 3);
            } else {
                startActivity(new Intent(AccountAndDataActivity.this,
                        NoteBookLockedActivity.class));
            }
        }
    }

    @OnClick(R.id.linearLayout_import_birthday)
    public void onImportBirthdayClick() {
        // The order of this array sets the positions 0, 1 and 2 that the switch below handles.
        String[] items =
                new String[] {getString(R.string.import_from_contact),
                        getString(R.string.import_from_renren),
                        getString(R.string.settings_deletebirthday)};
        ListDialog lstDlog = new ListDialog(this, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Parses the string form of the API level; below level 5 the import is
                        // refused with a toast.
                        if (Integer.parseInt(Build.VERSION.SDK) >= 5) {
                            startActivityForResult(new Intent(AccountAndDataActivity.this,
                                            ImportBirthdayActivity.class),
                                    1010);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.import_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        final NoticeDialog2 dialog = new NoticeDialog2(AccountAndDataActivity.this);
                        dialog.setTitle(R.string.notice);
                        dialog.setMessageRes(R.string.settings_isdeletesamedata);
                        dialog.setFirstButton(R.string.btn_ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The progress text is shown before the background work starts;
                                // the Handler hides it again for either outcome.
                                mDeleteNowTxt.setVisibility(View.VISIBLE);
                                removeDuplicateNotices();
                            }
                        });
                        dialog.setSecondButton(R.string.btn_cancel, null);
                        dialog.show();
                        break;
                    case 1:
                        SharedPreferences sp =
                                getSharedPreferences(RenrenConstants.PREFS_NAME,
                                        Context.MODE_PRIVATE);
                        String token = sp.getString("Ren_access_token", "");
                        String userId = sp.getString("Ren_user_id", "");
                        // A saved Renren token skips the OAuth page: a background login starts if
                        // no sync code exists, and the import page opens immediately.
                        if (!TextUtils.isEmpty(token)) {
                            String renrenAccessToken =
                                    syncManager.getSyncCode();
                            if (TextUtils.isEmpty(renrenAccessToken)) {
                                loginRenren(3, token, userId);
                            }
                            startActivity(new Intent(AccountAndDataActivity.this,
                                    ImportRenrenBirthActivity.class));
                        } else {
                            // With no saved token, Renren OAuth is opened for account type 3 with
                            // importBirth set, and the result returns under code 2.
                            Intent it =
                                    new Intent(AccountAndDataActivity.this,
                                            OauthManagerActivity.class);
                            it.putExtra("oauthType", 3);
                            it.putExtra("importBirth", true);
                            startActivityForResult(it, 2);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        lstDlog.show();
    }

    @OnClick(R.id.settings_backup_recovery_txt)
    public void onBackupRecoveryClick() {
        startActivity(new Intent(this, BackupAndRecoveryActivity.class));
    }

    @OnClick(R.id.settings_bind_sns_txt)
    public void onBindSnsClick() {
        startActivity(new Intent(this, BindSNSActivity.class));
    }

    @OnClick(R.id.settings_logout_account_txt)
    public void onLogoutAccountClick() {
        // Opens the account-deletion page in WebViewActivity with collecting turned off and the
        // share button hidden.
        Intent it = new Intent(AccountAndDataActivity.this, WebViewActivity.class);
        it.putExtra("webUrl", "http://account.example/m/logoff.html");
        it.putExtra("canCollect", false);
        it.putExtra("isNeedHideShareBtn", true);
        startActivity(it);
    }

    /**
     * EventBus calls this on the main thread for each SyncEvent, so the logout row is shown again
     * or hidden after login state changes.
     */
    public void onEventMainThread(SyncEvent syncEvent) {
        mLogoutTxt.setVisibility(AccountUtils.isLoggedIn(this) ?
                View.VISIBLE : View.GONE);
    }

    private void initViews() {
        syncManager = SyncPrefs.getInstance(this);
        setupRootView(mParentLayout);
        CalendarUtils.applyTitleTheme(mBackBtn, this);
        CalendarUtils.applyTitleTheme((TextView) findViewById(R.id.textView1), this);
        // The logout row is visible only when an account is logged in.
        mLogoutTxt.setVisibility(
                AccountUtils.isLoggedIn(this) ?
                        View.VISIBLE : View.GONE);
    }

    /**
     * Runs the OAuth login on a background thread and returns at once; both callers pass account
     * type 3 with the saved Renren token and id.
     */
    private void loginRenren(final int acountType, final String token,
            final String id) {
        ApplicationManager.getInstance().runInBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        AccountApi.oauthLogin(acountType, token, id,
                                AccountAndDataActivity.this);
                    }
                });
    }

    private void removeDuplicateNotices() {
        ApplicationManager.getInstance().runInBackground(
                new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<EcalendarNoticeLightBean> notices = new ArrayList<>();
                        CalendarDatabase db = CalendarDatabase.getInstance(AccountAndDataActivity.this);
                        // Reads the rows returned for type -4; the column positions used below are
                        // fixed by that query.
                        Cursor cursor = db.queryFestivalsByType(-4);
                        if (cursor != null && cursor.moveToFirst()) {

                            do {
                                EcalendarNoticeLightBean e = new EcalendarNoticeLightBean();
                                e.eventId = cursor.getInt(0);
                                e.serverId = cursor.getString(1);
                                e.title = cursor.getString(2);
                                e.isNormal = cursor.getInt(6);
                                e.startYear = cursor.getInt(7);
                                e.startMonth = cursor.getInt(8);
                                e.startDate = cursor.getInt(9);
                                notices.add(e);
                            } while (cursor.moveToNext());
                        }

                        // Closed whether or not any row was read.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Compares every pair once, with the earlier record kept and each later
                        // match removed. E.g. for three identical records A, B and C, pass A marks
                        // B and C (count 2), and B and C are skipped in later passes because their
                        // flag is already 7.
                        int count = 0;
                        if (notices.size() > 1) {
                            for (int outer = 0; outer < notices.size(); outer++) {
                                EcalendarNoticeLightBean outerNotice = notices.get(outer);
                                for (int inner = outer + 1; inner < notices.size(); inner++) {
                                    EcalendarNoticeLightBean innerNotice = notices.get(inner);
                                    // flag 7 marks a notice as deleted
                                    if (outerNotice.flag != 7 &&
                                            innerNotice.flag != 7
                                            &&
                                            outerNotice.title
                                                    .equals(innerNotice.title)
                                            && outerNotice.isNormal == innerNotice.isNormal
                                            && outerNotice.startYear ==
                                            innerNotice.startYear
                                            && outerNotice.startMonth ==
                                            innerNotice.startMonth
                                            && outerNotice.startDate ==
                                            innerNotice.startDate) {
                                        // A record without a serverId is deleted from the
                                        // database; one with a serverId is kept and updated to
                                        // flag 7 with sync value 0.
                                        if (TextUtils.isEmpty(
                                                innerNotice.serverId)) {
                                            innerNotice.flag = 7;
                                            db.deleteTableData(((EcalendarNoticeLightBean)
                                                    notices.get(inner)).eventId);
                                        } else {
                                            innerNotice.flag = 7;
                                            db.updateFlagAndSyncById(((EcalendarNoticeLightBean)
                                                    notices.get(inner)).eventId,
                                                    7,
                                                    0);
                                        }
                                        count++;
                                    }
                                }
                            }
                        }

                        // When anything changed, the count travels in arg1 of message 10 and a
                        // sync service run is started; otherwise message 9 reports that nothing
                        // was found.
                        if (count > 0) {
                            Message msg = handler.obtainMessage();
                            msg.what = 10;
                            msg.arg1 = count;
                            handler.sendMessage(msg);
                            SynService.startSyncService(AccountAndDataActivity.this);
                        } else {
                            handler.sendEmptyMessage(9);
                        }
                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so it is tied to the main
     * looper and handleMessage may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    mDeleteNowTxt.setVisibility(View.GONE);
                    Toast toast =
                            Toast.makeText(AccountAndDataActivity.this,
                                    getResources().getString(R.string.settings_nosamedata),
                                    Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 10:
                    mDeleteNowTxt.setVisibility(View.GONE);
                    int count = msg.arg1;
                    // The count is formatted into the settings_samedata string, e.g. 3 for three
                    // records removed.
                    String val =
                            String.format(
                                    getResources().getString(R.string.settings_samedata), count);
                    Toast.makeText(AccountAndDataActivity.this, val,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };
}
