/*
 * Attaches click listeners to AlbumDeleteDialog's cancel and OK buttons. Both buttons call the
 * same onViewClicked and pass the clicked view. unbind removes the listeners again.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AlbumDeleteDialog_ViewBinding implements Unbinder {
    private AlbumDeleteDialog target;

    private View btnCancelView;
    private View btnOkView;

    public AlbumDeleteDialog_ViewBinding(AlbumDeleteDialog target, View source) {
        this.target = target;

        View view;
        // No dialog field is set here; the views are kept only so unbind can detach their
        // listeners.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClicked'");
        btnCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
        btnOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Calling unbind a second time throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;
    }
}
