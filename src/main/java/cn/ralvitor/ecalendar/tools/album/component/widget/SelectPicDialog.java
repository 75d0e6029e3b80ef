/*
 * Builds a title-less dialog whose content is a white vertical column of three centered text rows,
 * all created in code, and pins its window to the bottom of the screen at full width once it is
 * attached. The first two rows pass the tap to the registered PickerListener, handing over the
 * dialog itself, and each of the three rows then dismisses the dialog. The click handlers read the
 * listener field at tap time, so a listener set after construction still receives taps.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom menu for adding pictures: from the phone's photos, or from earlier uploads.
 */
public class SelectPicDialog extends Dialog {

    public interface PickerListener {
        void onPhotoSelected(Dialog dialog);

        void onHistorySelected(Dialog dialog);
    }

    private PickerListener listener;

    public SelectPicDialog(Context context) {
        super(context);
        // This must run before setContentView at the end of the constructor; Android rejects a
        // feature request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        root.addView(item(context, "从手机相册选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the row then only closes the dialog.
                if (listener != null) {
                    listener.onPhotoSelected(SelectPicDialog.this);
                }
                dismiss();
            }
        }));
        root.addView(item(context, "从历史上传选择", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHistorySelected(SelectPicDialog.this);
                }
                dismiss();
            }
        }));
        root.addView(item(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        setContentView(root);
    }

    private static TextView item(Context context, String text, View.OnClickListener click) {
        // Padding is 16 dp in pixels, truncated by the cast; at a density of 3.0 that is 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(click);
        return item;
    }

    public void setPickerListener(PickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            // On each attach, MATCH_PARENT width and BOTTOM gravity turn the window into a
            // full-width sheet along the bottom edge.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }
}
