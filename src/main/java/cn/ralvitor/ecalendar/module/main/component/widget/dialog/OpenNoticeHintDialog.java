package cn.ralvitor.ecalendar.module.main.component.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import butterknife.ButterKnife;
import cn.ralvitor.ecalendar.play.R;

/**
 * Tells where the notification switch is, after OpenNoticeDialog sent the user to the settings.
 */
public class OpenNoticeHintDialog extends Dialog {

    public OpenNoticeHintDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_notice_hint);
        ButterKnife.bind(this);
    }

    public void onViewClicked() {
        dismiss();
    }
}
