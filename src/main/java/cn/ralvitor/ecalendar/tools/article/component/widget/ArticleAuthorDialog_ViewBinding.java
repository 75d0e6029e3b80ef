/*
 * Binds ArticleAuthorDialog's views for ButterKnife and undoes that binding. The constructor fills
 * the edit field, the toggle image and the OK button on the dialog, and attaches debounced click
 * listeners: OK calls onOkClick, cancel calls onCancelClick and author_not_show_layout calls
 * onNotShowChange. Views that carry listeners are kept so unbind can detach them. unbind clears
 * the dialog's fields and listeners and throws if it is called twice.
 */
package cn.ralvitor.ecalendar.tools.article.component.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class ArticleAuthorDialog_ViewBinding implements Unbinder {
    private ArticleAuthorDialog target;

    private View okView;
    private View cancelView;
    private View notShowView;

    public ArticleAuthorDialog_ViewBinding(ArticleAuthorDialog target, View view) {
        this.target = target;

        // findRequiredViewAsType both looks up and type-checks the view, throwing with this
        // description if the id is missing or of another type.
        target.mAuthorEdit = Utils.findRequiredViewAsType(view, R.id.author_edit, "field 'mAuthorEdit'", EditText.class);
        target.mAuthorNotShowImg = Utils.findRequiredViewAsType(view, R.id.author_not_show_img, "field 'mAuthorNotShowImg'", ImageView.class);

        // btn_ok is bound as a field and as a click target, so it is looked up once and reused for
        // both.
        View viewOk = Utils.findRequiredView(view, R.id.btn_ok, "field 'mBtnOk' and method 'onOkClick'");
        target.mBtnOk = Utils.castView(viewOk, R.id.btn_ok, "field 'mBtnOk'", Button.class);
        okView = viewOk;
        viewOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkClick();
            }
        });

        // btn_cancel has no field on the dialog; only its click is wired.
        cancelView = Utils.findRequiredView(view, R.id.btn_cancel, "method 'onCancelClick'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });

        // The toggle listens on the author_not_show_layout view, not on the image field.
        notShowView = Utils.findRequiredView(view, R.id.author_not_show_layout, "method 'onNotShowChange'");
        notShowView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNotShowChange();
            }
        });
    }

    @Override
    public void unbind() {
        // Kept in a local so the dialog's fields can still be cleared after the guard field is set
        // to null.
        ArticleAuthorDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mAuthorEdit = null;
        target.mAuthorNotShowImg = null;
        target.mBtnOk = null;

        // Removing the listeners drops the anonymous listeners that hold the dialog.
        okView.setOnClickListener(null);
        okView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
        notShowView.setOnClickListener(null);
        notShowView = null;
    }
}
