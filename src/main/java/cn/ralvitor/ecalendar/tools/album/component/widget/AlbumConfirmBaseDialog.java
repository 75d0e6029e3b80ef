/*
 * Base of the album confirmation dialogs. The constructor styles the window, inflates
 * dialog_album_confirm, fills in its title and message, and binds the subclass with ButterKnife.
 * onAttachedToWindow sizes and centres the window. onViewClicked sends OK to the confirm listener
 * and makes cancel dismiss the dialog.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.play.R;

/**
 * A centred album dialog of dialog_album_confirm: a title, a message, cancel and OK. OK calls the
 * confirm listener; cancel closes. Subclasses are bound by ButterKnife to their own binding.
 */
public abstract class AlbumConfirmBaseDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    protected OnConfirmListener confirmListener;

    AlbumConfirmBaseDialog(Context context, String title, String message) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // Android requires window features to be requested before content is set, so this runs
            // ahead of setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setContentView(R.layout.dialog_album_confirm);
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        ((TextView) findViewById(R.id.tv_content)).setText(message);
        ButterKnife.bind(this);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Example: a 1080-pixel-wide display gives a width of 907 pixels (1080 * 0.84 = 907.2,
            // truncated).
            lp.width = (int) (d.getWidth() * 0.84);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    public void onViewClicked(View view) {
        // OK with no listener does nothing, and OK never dismisses here; closing after a confirm
        // is left to the listener.
        if (view.getId() == R.id.btn_ok && confirmListener != null) {
            confirmListener.onConfirm();
        } else if (view.getId() == R.id.btn_cancel) {
            dismiss();
        }
    }
}
