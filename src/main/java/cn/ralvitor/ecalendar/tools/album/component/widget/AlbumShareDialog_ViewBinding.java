/*
 * Connects four views of an inflated share dialog layout to the dialog's single onViewClicked
 * handler, and removes those connections on unbind. The constructor looks up each view by id and
 * keeps it in a field so unbind can reach it later. It then attaches a debouncing listener that
 * passes the clicked view through, so the target tells the buttons apart by view id. unbind may
 * run once; a second call throws.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class AlbumShareDialog_ViewBinding implements Unbinder {

    private AlbumShareDialog target;
    private View         viewShareWeibo;
    private View         viewCancel;
    private View         viewShareWx;
    private View         viewSharePyq;

    public AlbumShareDialog_ViewBinding(final AlbumShareDialog target, View source) {
        this.target = target;

        View view;
        // Butter Knife's findRequiredView throws instead of returning null when the id is absent
        // from source, so a layout missing this view fails at bind time.
        view = Utils.findRequiredView(source, R.id.fl_share_wx, "method 'onViewClicked'");
        viewShareWx = view;
        // The debouncing listener drops a click that arrives right after another one, so a double
        // tap reaches onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_share_pyq, "method 'onViewClicked'");
        viewSharePyq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_share_weibo, "method 'onViewClicked'");
        viewShareWeibo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_cancle, "method 'onViewClicked'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks the bindings as already cleared, which is why it is nulled before
        // the views are touched.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Clearing each listener drops the anonymous class's reference to the dialog, so the views
        // no longer keep it alive.
        viewShareWx.setOnClickListener(null);
        viewShareWx = null;
        viewSharePyq.setOnClickListener(null);
        viewSharePyq = null;
        viewShareWeibo.setOnClickListener(null);
        viewShareWeibo = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
