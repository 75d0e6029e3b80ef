/*
 * Dialog that neither shows nor dismisses once CalendarUtils.isContextAlive reports its context
 * gone, and that can turn taps beside a panel into a dismiss. Showing a dialog that is already
 * visible dismisses it and shows it again. Errors thrown while showing are printed and not
 * rethrown.
 */
package cn.ralvitor.ecalendar.common.component.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.manager.CalendarUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(@NonNull Context context) {
        // A theme id of 0 makes Dialog use the default dialog theme of the context.
        this(context,0);
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }


    @Override
    public void show() {
        try {
            if (!CalendarUtils.isContextAlive(context)) {
                return;
            }
            if (isShowing()) {
                // Dismissing first means a repeated show restarts the dialog rather than being
                // skipped.
                dismiss();
            }
            super.show();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void dismiss() {
        // If the context is gone, dismiss does nothing and leaves the dialog as it is.
        if (CalendarUtils.isContextAlive(context) && isShowing()) {
            super.dismiss();
        }
    }

    /**
     * The dialog's panel inside its full-window layout: a tap beside the panel closes the dialog,
     * a tap on the panel does not.
     */
    public void setupRootView(ViewGroup panel) {
        if (panel == null) {
            return;
        }
        // A clickable panel consumes its own taps, so they never reach the parent's dismiss
        // listener.
        panel.setClickable(true);
        if (panel.getParent() instanceof View) {
            ((View) panel.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
