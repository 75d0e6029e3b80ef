/*
 * Connects AlbumAuthorDialog to its layout with ButterKnife. The constructor looks up the edit
 * text, the image and the OK button, throwing if any is missing or of the wrong type. It also
 * routes the OK, cancel and not-show clicks to the dialog's handlers. unbind undoes this exactly
 * once, clearing the dialog's view fields and the click listeners.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AlbumAuthorDialog_ViewBinding implements Unbinder {
    private AlbumAuthorDialog target;

    private View btnCancelView;
    private View btnOkView;
    private View notShowLayoutView;

    public AlbumAuthorDialog_ViewBinding(AlbumAuthorDialog target, View source) {
        this.target = target;

        View view;
        target.mAuthorEdit = Utils.findRequiredViewAsType(source, R.id.author_edit, "field 'mAuthorEdit'", EditText.class);
        target.mAuthorNotShowImg = Utils.findRequiredViewAsType(source, R.id.author_not_show_img, "field 'mAuthorNotShowImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mBtnOk' and method 'onOkClick'");
        target.mBtnOk = Utils.castView(view, R.id.btn_ok, "field 'mBtnOk'", Button.class);
        btnOkView = view;
        // DebouncingOnClickListener drops clicks that follow too closely on one already handled,
        // so a quick double tap calls onOkClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.author_not_show_layout, "method 'onNotShowChange'");
        notShowLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNotShowChange();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy keeps the dialog reachable after this.target is cleared, so its fields
        // can still be set to null. A second call finds null and throws.
        AlbumAuthorDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mAuthorEdit = null;
        target.mAuthorNotShowImg = null;
        target.mBtnOk = null;

        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        notShowLayoutView.setOnClickListener(null);
        notShowLayoutView = null;
    }
}
