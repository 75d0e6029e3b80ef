/*
 * Binds AlbumProductFailDialog's OK button and its tv_desc and tv_content text views, throwing if
 * any is missing or of the wrong type. It routes OK and cancel clicks to the one onViewClicked
 * handler, passing the clicked view. unbind clears those three fields and both listeners, and may
 * be called only once.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AlbumProductFailDialog_ViewBinding implements Unbinder {
    private AlbumProductFailDialog target;

    private View btnOkView;
    private View btnCancelView;

    public AlbumProductFailDialog_ViewBinding(AlbumProductFailDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_ok, "field 'mBtnOk' and method 'onViewClicked'");
        // The same view serves as the mBtnOk field and as the OK click source, so castView checks
        // that it is a Button.
        target.mBtnOk = Utils.castView(view, R.id.btn_ok, "field 'mBtnOk'", Button.class);
        btnOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tv_desc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tv_desc'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClicked'");
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy keeps the dialog reachable after this.target is cleared, so its view
        // fields can still be set to null.
        AlbumProductFailDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnOk = null;
        target.tv_desc = null;
        target.tv_content = null;

        btnOkView.setOnClickListener(null);
        btnOkView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}
