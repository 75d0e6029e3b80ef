/*
 * Routes clicks on the cancel and confirm views to BindPhoneDialog.onViewClicked through
 * debouncing listeners, and detaches them on unbind. Each view is kept in a field only so unbind
 * can clear its listener. A second unbind throws.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.ralvitor.ecalendar.play.R;

public class BindPhoneDialog_ViewBinding implements Unbinder {

    private BindPhoneDialog target;
    private View         viewCancel;
    private View         viewOk;

    public BindPhoneDialog_ViewBinding(final BindPhoneDialog target, View source) {
        this.target = target;

        View view;
        // A missing btn_cancel or btn_ok makes this throw during binding instead of failing later
        // on click.
        view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onViewClicked'");
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'onViewClicked'");
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The null check runs before anything is cleared, so a repeated unbind leaves the views
        // untouched.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
    }
}
