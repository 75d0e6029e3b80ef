/*
 * Connects AccountAndDataActivity's annotated fields and click methods to the views of its layout.
 * The constructor finds each required view in the source view, casts it where a typed field needs
 * it, and sets a debouncing listener that forwards clicks to the matching target method. unbind
 * undoes all of this, clearing the target's fields and every listener, and may be called only
 * once.
 */
package cn.ralvitor.ecalendar.settings;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.play.R;

/**
 * 账户与数据
 *
 */
public class AccountAndDataActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private AccountAndDataActivity target;

    private View backView;
    private View logoutView;
    private View noteBookView;
    private View importBirthdayView;
    private View backupRecoveryView;
    private View bindSnsView;

    /**
     * A view with both a field and a click method is looked up once and reused for the listener. The
     * View fields keep each clicked view so the listeners can be removed later.
     */
    public AccountAndDataActivity_ViewBinding(final AccountAndDataActivity target, View source) {
        this.target = target;

        // Throws if the id is missing or the view has the wrong type; the quoted text names the
        // field in that error message.
        target.mParentLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout1, "field 'mParentLayout'", LinearLayout.class);
        View v = Utils.findRequiredView(source, R.id.btn_back, "field 'mBackBtn' and method 'onBackClick'");
        target.mBackBtn = Utils.castView(v, R.id.btn_back, "field 'mBackBtn'", ETIconButtonTextView.class);
        backView = v;
        // The debouncing listener filters clicks that come in quick succession, so a double tap
        // runs the handler only once.
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
        target.mDeleteNowTxt = Utils.findRequiredViewAsType(source, R.id.settings_delete_now_txt, "field 'mDeleteNowTxt'", TextView.class);
        v = Utils.findRequiredView(source, R.id.settings_logout_account_txt, "field 'mLogoutTxt' and method 'onLogoutAccountClick'");
        target.mLogoutTxt = Utils.castView(v, R.id.settings_logout_account_txt, "field 'mLogoutTxt'", TextView.class);
        logoutView = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLogoutAccountClick();
            }
        });

        // Views bound only to a method are not stored on the target; this class keeps them so
        // unbind can remove their listeners.
        noteBookView = Utils.findRequiredView(source, R.id.settings_note_book_txt, "method 'onNoteBookClick'");
        noteBookView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNoteBookClick();
            }
        });

        importBirthdayView = Utils.findRequiredView(source, R.id.linearLayout_import_birthday, "method 'onImportBirthdayClick'");
        importBirthdayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onImportBirthdayClick();
            }
        });

        backupRecoveryView = Utils.findRequiredView(source, R.id.settings_backup_recovery_txt, "method 'onBackupRecoveryClick'");
        backupRecoveryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackupRecoveryClick();
            }
        });

        bindSnsView = Utils.findRequiredView(source, R.id.settings_bind_sns_txt, "method 'onBindSnsClick'");
        bindSnsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBindSnsClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied and then the field is nulled, so a second unbind call throws
        // instead of running again.
        AccountAndDataActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields stops the activity from holding its views after unbinding.
        target.mParentLayout = null;
        target.mBackBtn = null;
        target.mDeleteNowTxt = null;
        target.mLogoutTxt = null;

        // Removing the listeners breaks the views' references to the target through the anonymous
        // listeners.
        backView.setOnClickListener(null);
        backView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
        noteBookView.setOnClickListener(null);
        noteBookView = null;
        importBirthdayView.setOnClickListener(null);
        importBirthdayView = null;
        backupRecoveryView.setOnClickListener(null);
        backupRecoveryView = null;
        bindSnsView.setOnClickListener(null);
        bindSnsView = null;
    }
}
