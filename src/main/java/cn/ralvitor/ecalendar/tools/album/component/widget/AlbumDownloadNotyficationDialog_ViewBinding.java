/*
 * Routes clicks on AlbumDownloadNotyficationDialog's cancel and OK buttons to its single
 * onViewClicked handler, passing the clicked view. unbind detaches both listeners.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AlbumDownloadNotyficationDialog_ViewBinding implements Unbinder {
    private AlbumDownloadNotyficationDialog target;

    private View btnCancelView;
    private View btnOkView;

    public AlbumDownloadNotyficationDialog_ViewBinding(AlbumDownloadNotyficationDialog target, View source) {
        this.target = target;

        View view;
        // Lookup throws if the layout lacks the view. The view is kept only so that unbind can
        // clear its listener later.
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
        // unbind works only once; a repeat call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
        btnOkView.setOnClickListener(null);
        btnOkView = null;
    }
}
