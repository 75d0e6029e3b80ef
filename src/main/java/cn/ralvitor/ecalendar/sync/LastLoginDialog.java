/*
 * A confirm/cancel dialog that shows a title and a nickname and is sized to the full display
 * width. Callers fill the texts and attach a listener for each button through the setters. The
 * dialog registers itself as the click handler for both buttons, forwards each click to the stored
 * listener and then dismisses itself. Outside touches do not cancel it.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

public class LastLoginDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private LinearLayout contentView;
    private TextView titleText, nameText;
    private Button confirmButton, cancelButton;
    /**
     * Stays null until setConfirmButton runs; a null listener still lets the button close the
     * dialog once the setter has been called.
     */
    private View.OnClickListener confirmListener = null;
    private View.OnClickListener cancelListener = null;

    public LastLoginDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // The cast to LinearLayout requires dialog_last_login to have a LinearLayout root.
        contentView = (LinearLayout) mInflater.inflate(R.layout.dialog_last_login, null);
        titleText = (TextView) contentView.findViewById(R.id.text_title);
        nameText = (TextView) contentView.findViewById(R.id.text_name);
        confirmButton = (Button) contentView.findViewById(R.id.button1);
        confirmButton.setTextColor(ThemeColors.themeColor);
        cancelButton = (Button) contentView.findViewById(R.id.button2);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Full screen width in pixels, taken from the display metrics; for example, a 1080 px wide
        // screen gives a content view 1080 px wide.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    /**
     * 设置标题
     */
    public void setTitleText(String name) {
        // Null or empty input is ignored, so the text from the layout stays in place.
        if (!TextUtils.isEmpty(name)) {
            titleText.setText(name);
        }
    }

    /**
     * 设置昵称
     */
    public void setNameText(String name) {
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
    }

    /**
     * 确定按钮
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        // Attaching this dialog as the click handler is what makes the button act; until this
        // setter runs, a tap on the button reaches no handler at all.
        this.confirmListener = listener;
        // A null label becomes an empty string, so the button shows blank text instead of failing.
        confirmButton.setText(text == null ? "" : text);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 取消按钮
     */
    public void setCancelButton(String text, View.OnClickListener listener) {
        this.cancelListener = listener;
        cancelButton.setText(text == null ? "" : text);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference, not by id.
        if (v == confirmButton) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        } else if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
        // Runs after the listener for either button, so every click that reaches this method
        // closes the dialog, whatever the listener did.
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
