/*
 * Wires an EditAlbumCoverActivity to its inflated layout. The constructor looks up six views by id
 * and stores them in the activity's fields. tv_edit and tv_change are also given debounced click
 * listeners that forward to onViewClicked. unbind runs once, clearing the target, the six fields
 * and both listeners.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class EditAlbumCoverActivity_ViewBinding implements Unbinder {
    private EditAlbumCoverActivity target;
    /**
     * These views are kept only so that unbind can detach their click listeners.
     */
    private View tvEditView;
    private View tvChangeView;

    public EditAlbumCoverActivity_ViewBinding(final EditAlbumCoverActivity target, View source) {
        this.target = target;
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ETNetworkImageView.class);
        target.img_zhanwei = Utils.findRequiredViewAsType(source, R.id.img_zhanwei, "field 'img_zhanwei'", ImageView.class);
        target.fl_parent = Utils.findRequiredViewAsType(source, R.id.fl_parent, "field 'fl_parent'", FrameLayout.class);

        View view;
        // Because tv_edit is both a field and a click target, it is found once as a plain View and
        // then cast separately. An error from either call names the field and the method.
        view = Utils.findRequiredView(source, R.id.tv_edit, "field 'tvEdit' and method 'onViewClicked'");
        target.tvEdit = Utils.castView(view, R.id.tv_edit, "field 'tvEdit'", TextView.class);
        tvEditView = view;
        // Repeated taps within the debounce window are dropped, so one crop or one dialog opens
        // per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_change, "field 'tvChange' and method 'onViewClicked'");
        target.tvChange = Utils.castView(view, R.id.tv_change, "field 'tvChange'", TextView.class);
        tvChangeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The loading view must exist in the layout, or binding fails here after the click
        // listeners are already attached.
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LoadingView.class);
    }

    @Override
    public void unbind() {
        EditAlbumCoverActivity target = this.target;
        // A second unbind fails here because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCover = null;
        target.img_zhanwei = null;
        target.fl_parent = null;
        target.tvEdit = null;
        target.tvChange = null;
        target.loading = null;

        // Removing the listeners releases the anonymous classes, which keep the activity through
        // the final target parameter.
        tvEditView.setOnClickListener(null);
        tvEditView = null;
        tvChangeView.setOnClickListener(null);
        tvChangeView = null;
    }
}
