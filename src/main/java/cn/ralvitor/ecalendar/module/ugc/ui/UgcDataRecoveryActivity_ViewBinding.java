/*
 * Binds UgcDataRecoveryActivity to its layout. It fills the refresh view and parent layout fields,
 * checking each one's type. It routes debounced taps on the back button to onViewClicked, which
 * runs the same path as the system back key. unbind clears the fields and the click listener, and
 * may run only once.
 */
package cn.ralvitor.ecalendar.module.ugc.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.smartrefresh.WeRefreshRecyclerView;
import cn.ralvitor.ecalendar.play.R;

public class UgcDataRecoveryActivity_ViewBinding implements Unbinder {
    private UgcDataRecoveryActivity target;
    private View backView;

    public UgcDataRecoveryActivity_ViewBinding(final UgcDataRecoveryActivity ugcDataRecoveryActivity, View view) {
        this.target = ugcDataRecoveryActivity;
        ugcDataRecoveryActivity.mUcgRefreshView = Utils.findRequiredViewAsType(view, R.id.ucg_refresh_view, "field 'mUcgRefreshView'", WeRefreshRecyclerView.class);
        ugcDataRecoveryActivity.mUgcLlParent = Utils.findRequiredViewAsType(view, R.id.ucg_ll_parent, "field 'mUgcLlParent'", LinearLayout.class);
        // The back button is kept only as a view for unbinding; the activity has no field for it.
        View back = Utils.findRequiredView(view, R.id.ugc_bnt_back, "method 'onViewClicked'");
        this.backView = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                ugcDataRecoveryActivity.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes a second unbind throw IllegalStateException.
        UgcDataRecoveryActivity ugcDataRecoveryActivity = this.target;
        if (ugcDataRecoveryActivity != null) {
            this.target = null;
            ugcDataRecoveryActivity.mUcgRefreshView = null;
            ugcDataRecoveryActivity.mUgcLlParent = null;
            this.backView.setOnClickListener(null);
            this.backView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
