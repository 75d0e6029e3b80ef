/*
 * Binds ShareFailDialog's five views for ButterKnife by id and clears them again in unbind. Only
 * fields are bound here and no clicks, because the dialog sets its own button listeners in
 * initViews. Each lookup throws if its id is missing or of the wrong type. A second unbind throws
 * an IllegalStateException.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class ShareFailDialog_ViewBinding implements Unbinder {
    private ShareFailDialog target;

    public ShareFailDialog_ViewBinding(ShareFailDialog target, View view) {
        this.target = target;

        // Each call looks up and type-checks one view and fails at bind time with the quoted field
        // name if it is absent.
        target.mTitleTxt = Utils.findRequiredViewAsType(view, R.id.title_txt, "field 'mTitleTxt'", TextView.class);
        target.mDescTxt = Utils.findRequiredViewAsType(view, R.id.desc_txt, "field 'mDescTxt'", TextView.class);
        target.mContentTxt = Utils.findRequiredViewAsType(view, R.id.content_txt, "field 'mContentTxt'", TextView.class);
        target.mCancelBtn = Utils.findRequiredViewAsType(view, R.id.cancel_btn, "field 'mCancelBtn'", Button.class);
        target.mOkBtn = Utils.findRequiredViewAsType(view, R.id.ok_btn, "field 'mOkBtn'", Button.class);
    }

    @Override
    public void unbind() {
        // The local keeps the dialog reachable for clearing after the guard field is nulled.
        ShareFailDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Only fields are cleared; the button listeners set by the dialog stay on the buttons.
        target.mTitleTxt = null;
        target.mDescTxt = null;
        target.mContentTxt = null;
        target.mCancelBtn = null;
        target.mOkBtn = null;
    }
}
