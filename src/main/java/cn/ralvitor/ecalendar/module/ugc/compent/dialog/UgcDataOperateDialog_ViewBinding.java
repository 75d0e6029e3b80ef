/*
 * Connects UgcDataOperateDialog to its inflated layout. The constructor looks up the recover,
 * delete and cancel rows and stores the recover row in the dialog's mUgcDataRecoveryTv. Clicks on
 * all three rows go through debouncing listeners to the dialog's onViewClicked. unbind undoes this
 * by detaching the listeners and clearing the references, and it may run only once.
 */
package cn.ralvitor.ecalendar.module.ugc.compent.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class UgcDataOperateDialog_ViewBinding implements Unbinder {
    private UgcDataOperateDialog target;
    private View recoveryView;
    private View deleteView;
    private View cancelView;

    public UgcDataOperateDialog_ViewBinding(final UgcDataOperateDialog ugcDataOperateDialog, View view) {
        this.target = ugcDataOperateDialog;
        // findRequiredView throws when the id is missing from the layout; the quoted text names
        // the field and method in that error.
        View recovery = Utils.findRequiredView(view, R.id.ugc_data_recovery_tv, "field 'mUgcDataRecoveryTv' and method 'onViewClicked'");
        ugcDataOperateDialog.mUgcDataRecoveryTv = Utils.castView(recovery, R.id.ugc_data_recovery_tv, "field 'mUgcDataRecoveryTv'", TextView.class);
        this.recoveryView = recovery;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap gives one
        // onViewClicked call.
        recovery.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ugcDataOperateDialog.onViewClicked(view);
            }
        });
        // The delete and cancel rows are kept only here, for unbinding, because the dialog
        // declares a field only for the recover row.
        View delete = Utils.findRequiredView(view, R.id.ugc_data_delete_tv, "method 'onViewClicked'");
        this.deleteView = delete;
        delete.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ugcDataOperateDialog.onViewClicked(view);
            }
        });
        View cancel = Utils.findRequiredView(view, R.id.ucg_cancel_tv, "method 'onViewClicked'");
        this.cancelView = cancel;
        cancel.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ugcDataOperateDialog.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second unbind throw IllegalStateException instead of
        // touching views that were already released.
        UgcDataOperateDialog ugcDataOperateDialog = this.target;
        if (ugcDataOperateDialog != null) {
            this.target = null;
            ugcDataOperateDialog.mUgcDataRecoveryTv = null;
            this.recoveryView.setOnClickListener(null);
            this.recoveryView = null;
            this.deleteView.setOnClickListener(null);
            this.deleteView = null;
            this.cancelView.setOnClickListener(null);
            this.cancelView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
