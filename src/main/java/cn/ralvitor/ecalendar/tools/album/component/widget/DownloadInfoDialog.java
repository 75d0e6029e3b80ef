/*
 * Progress dialog for the album video download. The caller updates the public progress bar, whose
 * maximum is 100. A cancel of the dialog is passed on to the CancelListener.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the album video download progress (0..100 in progress); cancelling it calls the cancel
 * listener, which stops the download.
 */
public class DownloadInfoDialog extends Dialog {

    public interface CancelListener {
        void onCancel();
    }

    public ProgressBar progress;
    private CancelListener listener;

    public DownloadInfoDialog(Context context) {
        super(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText("正在下载相册视频…");
        root.addView(text);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        root.addView(progress);
        setContentView(root);
        // Android calls this on a cancel, such as the back key or cancel(), but not on a plain
        // dismiss(). Closing the dialog from code with dismiss after the download ends therefore
        // does not reach the listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The listener may be unset; a cancel then only closes the dialog.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }
}
