/*
 * Wires TodayShareActivity to its layout. The constructor looks up four required views into the
 * activity's fields and gives nine buttons debouncing click listeners, each of which calls
 * onViewClicked. The button views are kept so unbind can detach their listeners. unbind clears
 * everything once and throws if called again.
 */
package cn.ralvitor.ecalendar.module.main.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class TodayShareActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null, and that is how a second unbind is detected.
     */
    private TodayShareActivity target;
    /**
     * The button views are held only so unbind can remove their listeners.
     */
    private View btnCloseView;
    private View wxTxtView;
    private View wxPyqTxtView;
    private View qqTxtView;
    private View qzoneTxtView;
    private View sinaTxtView;
    private View smsTxtView;
    private View otherTxtView;
    private View downTxtView;

    public TodayShareActivity_ViewBinding(final TodayShareActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has a different type; the quoted
        // text names the field in that error.
        target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.contain_layout, "field 'mContainerLayout'", FrameLayout.class);
        target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", RelativeLayout.class);
        target.mPicBgImg = Utils.findRequiredViewAsType(source, R.id.pic_bg_img, "field 'mPicBgImg'", ETNetworkImageView.class);
        target.mShareImg = Utils.findRequiredViewAsType(source, R.id.today_share_img, "field 'mShareImg'", ETNetworkImageView.class);
        // For buttons, the quoted text names the handler method in the error raised when the view
        // is missing.
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onViewClicked'");
        btnCloseView = view;
        // The debouncing listener drops a click that follows another too quickly, so one tap
        // cannot trigger two shares or two closes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wx_txt, "method 'onViewClicked'");
        wxTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.wx_pyq_txt, "method 'onViewClicked'");
        wxPyqTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.qq_txt, "method 'onViewClicked'");
        qqTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.qzone_txt, "method 'onViewClicked'");
        qzoneTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sina_txt, "method 'onViewClicked'");
        sinaTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.sms_txt, "method 'onViewClicked'");
        smsTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.other_txt, "method 'onViewClicked'");
        otherTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The download button uses the same handler, which saves to the album and then closes.
        view = Utils.findRequiredView(source, R.id.down_txt, "method 'onViewClicked'");
        downTxtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The field is cleared before the views are released, so a repeated call fails at once
        // instead of touching fields that are already null.
        TodayShareActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulls the activity's view fields so it no longer refers to the released layout.
        target.mContainerLayout = null;
        target.mTopLayout = null;
        target.mPicBgImg = null;
        target.mShareImg = null;

        // Removing each listener drops that view's reference back to the activity, which the
        // anonymous listener held.
        btnCloseView.setOnClickListener(null);
        btnCloseView = null;
        wxTxtView.setOnClickListener(null);
        wxTxtView = null;
        wxPyqTxtView.setOnClickListener(null);
        wxPyqTxtView = null;
        qqTxtView.setOnClickListener(null);
        qqTxtView = null;
        qzoneTxtView.setOnClickListener(null);
        qzoneTxtView = null;
        sinaTxtView.setOnClickListener(null);
        sinaTxtView = null;
        smsTxtView.setOnClickListener(null);
        smsTxtView = null;
        otherTxtView.setOnClickListener(null);
        otherTxtView = null;
        downTxtView.setOnClickListener(null);
        downTxtView = null;
    }
}
