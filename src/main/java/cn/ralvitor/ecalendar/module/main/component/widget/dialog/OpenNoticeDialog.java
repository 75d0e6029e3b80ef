package cn.ralvitor.ecalendar.module.main.component.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import butterknife.ButterKnife;
import cn.ralvitor.ecalendar.play.R;

/**
 * Asks the user to turn on the app's notifications: "open" goes to the system's settings page of
 * the app and then tells the confirm listener; the close button only closes.
 */
public class OpenNoticeDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final Activity activity;
    private OnConfirmListener confirmListener;

    public OpenNoticeDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_notice);
        ButterKnife.bind(this);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void onViewClicked(View view) {
        if (view.getId() == R.id.dailog_open_notice_tv) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        }
        dismiss();
    }
}
