/*
 * Shows a centred, untitled dialog over a dimmed background that offers to bind a phone number. It
 * logs analytics events when the dialog is attached and when the confirm button is tapped. Confirm
 * opens BindPhoneActivity and closes the dialog; cancel only closes it. Click routing comes from
 * ButterKnife.bind, which connects btn_cancel and btn_ok to onViewClicked.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.sync.BindPhoneActivity;

public class BindPhoneDialog extends Dialog {
    public BindPhoneDialog(@NonNull Context context) {
        super(context);
        // setupWindow must run before setContentView, because Android rejects requestWindowFeature
        // once content has been set.
        setupWindow();
        setContentView(R.layout.dialog_bind_phone);
        // ButterKnife.bind must come after setContentView so that both buttons can be found.
        ButterKnife.bind(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 84% of the display width, truncated by the int cast: 1080 px gives
            // 907.2, stored as 907.
            lp.width = (int) (d.getWidth() * 0.84);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        // Both events fire on every attach, so showing the same dialog instance again logs them
        // again.
        AdEventTracker.trackEvent("view", -2071, 22, 0, "", "");
        AdEventTracker.trackEvent("page_view", -20711, 22, 0, "", "");
    }

    @OnClick({R.id.btn_cancel, R.id.btn_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                Intent intent = new Intent(getContext(), BindPhoneActivity.class);
                // Both extras are set to true so the started activity can tell that it was opened
                // from this share prompt.
                intent.putExtra("fromBind", true);
                intent.putExtra("fromShare", true);
                getContext().startActivity(intent);
                dismiss();
                // The click event is logged after dismiss, so it is recorded even though the
                // dialog is already closing.
                AdEventTracker.trackEvent("click", -20711, 22, 0, "", "");
                break;
        }
    }
}
