/*
 * Connects an AlbumPreviewActivity to its inflated layout. The constructor looks up seven views by
 * id and stores them in the activity's fields. It also attaches debounced click listeners to
 * rl_parent and tv_use_this, and both forward to the activity's onViewClicked. unbind undoes this
 * only once: it clears the target, nulls those fields and detaches both listeners.
 */
package cn.ralvitor.ecalendar.tools.album.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AlbumPreviewActivity_ViewBinding implements Unbinder {
    private AlbumPreviewActivity target;
    /**
     * Holds rl_parent only so that unbind can later remove its click listener, because the
     * activity keeps no field for this view.
     */
    private View rlParentView;
    private View tvUseThisView;

    public AlbumPreviewActivity_ViewBinding(final AlbumPreviewActivity target, View source) {
        this.target = target;
        // Each lookup throws if source lacks the id or the view has another type, and the quoted
        // text names the field in that error.
        target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
        target.imgStop = Utils.findRequiredViewAsType(source, R.id.img_stop, "field 'imgStop'", ImageView.class);
        target.tvCurrentTime = Utils.findRequiredViewAsType(source, R.id.tv_currentTime, "field 'tvCurrentTime'", TextView.class);
        target.seek = Utils.findRequiredViewAsType(source, R.id.seek, "field 'seek'", SeekBar.class);
        target.tvAllTime = Utils.findRequiredViewAsType(source, R.id.tv_allTime, "field 'tvAllTime'", TextView.class);
        target.tvMoudleName = Utils.findRequiredViewAsType(source, R.id.tv_moudle_name, "field 'tvMoudleName'", TextView.class);
        target.tvDescribe = Utils.findRequiredViewAsType(source, R.id.tv_describe, "field 'tvDescribe'", TextView.class);

        View view;
        // Both clickable views call the same onViewClicked, so the activity must tell them apart
        // by the id of the view it receives.
        view = Utils.findRequiredView(source, R.id.rl_parent, "method 'onViewClicked'");
        rlParentView = view;
        // The debouncing listener ignores rapid repeat clicks, so a double tap reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_use_this, "method 'onViewClicked'");
        tvUseThisView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AlbumPreviewActivity target = this.target;
        // A second unbind finds target already null and fails here rather than touching cleared
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewpager = null;
        target.imgStop = null;
        target.tvCurrentTime = null;
        target.seek = null;
        target.tvAllTime = null;
        target.tvMoudleName = null;
        target.tvDescribe = null;

        // Removing the listeners drops the anonymous classes' hold on the activity, which they
        // captured through the final target parameter.
        rlParentView.setOnClickListener(null);
        rlParentView = null;
        tvUseThisView.setOnClickListener(null);
        tvUseThisView = null;
    }
}
