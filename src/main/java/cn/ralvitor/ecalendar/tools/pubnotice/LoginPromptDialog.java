/*
 * Builds a dialog in code: a message above a right-aligned row with Cancel and Login. Each button
 * dismisses the dialog first and then calls out. Login either runs the confirm listener or, when
 * none is set, starts LoginTransActivity from the constructor's context, and after that tells the
 * login click listener. All three listeners are optional, and each setter replaces the one set
 * before.
 */
package cn.ralvitor.ecalendar.tools.pubnotice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;

/**
 * Asks the user to log in before something that needs an account. "Login" opens the login page,
 * unless a confirm listener takes that over; the click listeners are told of each button.
 */
public class LoginPromptDialog extends Dialog {

    public interface OnLoginClickListener {
        void onLoginClick();
    }

    public interface OnCancelClickListener {
        void onCancelClick();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnLoginClickListener loginClickListener;
    private OnCancelClickListener cancelClickListener;
    private OnConfirmListener confirmListener;

    public LoginPromptDialog(final Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This is 20 dp in pixels, used for the box padding and for the space around the buttons.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        TextView message = new TextView(context);
        message.setText(R.string.login_prompt_message);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setPadding(pad, pad, pad, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any listener runs, whether or not one is set.
                dismiss();
                if (cancelClickListener != null) {
                    cancelClickListener.onCancelClick();
                }
            }
        });
        buttons.addView(cancel);
        TextView login = new TextView(context);
        login.setText(R.string.login_prompt_login);
        login.setPadding(pad, pad, 0, 0);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A confirm listener replaces the default step of opening the login page. The
                // login click listener below is called in both cases, after that step.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                } else {
                    context.startActivity(new Intent(context, LoginTransActivity.class));
                }
                if (loginClickListener != null) {
                    loginClickListener.onLoginClick();
                }
            }
        });
        buttons.addView(login);
        root.addView(buttons);
        setContentView(root);
    }

    public void setOnLoginClickListener(OnLoginClickListener listener) {
        loginClickListener = listener;
    }

    public void setOnCancelClickListener(OnCancelClickListener listener) {
        cancelClickListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }
}
