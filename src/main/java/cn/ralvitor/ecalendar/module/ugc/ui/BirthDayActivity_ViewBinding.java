/*
 * Binds the view fields of BirthDayActivity to the children of a given root. Each field is looked
 * up by id and checked against its expected class. Because the lookups are required, a layout
 * missing any of the eleven ids fails at bind time. unbind nulls the same eleven fields and may
 * run only once; a second call throws.
 */
package cn.ralvitor.ecalendar.module.ugc.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.view.pulltozoomview.PullToZoomScrollViewEx;

public class BirthDayActivity_ViewBinding implements Unbinder {
    private BirthDayActivity target;

    public BirthDayActivity_ViewBinding(BirthDayActivity birthDayActivity, View view) {
        this.target = birthDayActivity;
        // findRequiredViewAsType throws if the id is absent or the view has another class, so a
        // layout mismatch surfaces here rather than at first use of the field.
        birthDayActivity.mToZoomScrollViewEx = Utils.findRequiredViewAsType(view, R.id.sv_content, "field 'mToZoomScrollViewEx'", PullToZoomScrollViewEx.class);
        birthDayActivity.mFrameLayout = Utils.findRequiredViewAsType(view, R.id.fl_parent, "field 'mFrameLayout'", FrameLayout.class);
        birthDayActivity.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
        birthDayActivity.mBtnMore = Utils.findRequiredViewAsType(view, R.id.btn_more, "field 'mBtnMore'", ETIconButtonTextView.class);
        birthDayActivity.mBtnEdit = Utils.findRequiredViewAsType(view, R.id.btn_edit, "field 'mBtnEdit'", ETIconButtonTextView.class);
        birthDayActivity.mBtnback = Utils.findRequiredViewAsType(view, R.id.btn_back, "field 'mBtnback'", ETIconButtonTextView.class);
        birthDayActivity.mRlNav = Utils.findRequiredViewAsType(view, R.id.rl_nav, "field 'mRlNav'", RelativeLayout.class);
        birthDayActivity.mUgcRecoveryDeleteParent = Utils.findRequiredViewAsType(view, R.id.ugc_recovery_delete_parent, "field 'mUgcRecoveryDeleteParent'", LinearLayout.class);
        birthDayActivity.mTvDelete = Utils.findRequiredViewAsType(view, R.id.tv_delete, "field 'mTvDelete'", TextView.class);
        birthDayActivity.mTvRecovery = Utils.findRequiredViewAsType(view, R.id.tv_recovery, "field 'mTvRecovery'", TextView.class);
        // The divider is taken as a plain View, so only its presence is checked, not its type.
        birthDayActivity.mViewDivider = Utils.findRequiredView(view, R.id.view_divider, "field 'mViewDivider'");
    }

    @Override
    public void unbind() {
        // The target is cleared before the fields, so the null check catches a repeated unbind.
        BirthDayActivity birthDayActivity = this.target;
        if (birthDayActivity != null) {
            this.target = null;
            birthDayActivity.mToZoomScrollViewEx = null;
            birthDayActivity.mFrameLayout = null;
            birthDayActivity.mTitle = null;
            birthDayActivity.mBtnMore = null;
            birthDayActivity.mBtnEdit = null;
            birthDayActivity.mBtnback = null;
            birthDayActivity.mRlNav = null;
            birthDayActivity.mUgcRecoveryDeleteParent = null;
            birthDayActivity.mTvDelete = null;
            birthDayActivity.mTvRecovery = null;
            birthDayActivity.mViewDivider = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
