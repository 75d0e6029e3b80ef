/*
 * Shows a login prompt with three actions: a login button, a link to the user-protocol screen and
 * a close icon. The constructor inflates the layout and wires the clicks before calling
 * setContentView. When the window attaches, it widens itself to three quarters of the display and
 * records a view event. show and dismiss copy the dialog's visibility into the shared AppModeState
 * singleton, and each of the three click cases ends in dismiss, so that flag goes back to false
 * whichever action the user picks.
 */
package cn.ralvitor.ecalendar.sync;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.AppModeState;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.mine.ui.LoginTransActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.UserProtocolActivity;

public class GuideLoginDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View contentView;

    public GuideLoginDialog(Context context) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        // Inflating with a null parent drops the layout root's own params, so the explicit
        // WRAP_CONTENT params on the next line stand in for them.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_guide_login, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initViews();
        // Outside taps do not close the dialog, so the buttons and the close icon are the
        // on-screen ways out, and each of them clears the AppModeState flag through dismiss.
        setCanceledOnTouchOutside(false);
        setContentView(contentView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // getWindow can return null, and in that case the dialog keeps its style's width and only
        // the event is tracked.
        if (window != null) {
            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            // Width comes from the display's pixel width; for example, a 1080 px display gives
            // (int)(1080 * 0.75) = 810 px, while the height keeps its layout value.
            p.width = (int) (d.getWidth() * 0.75F);
            window.setAttributes(p);
        }
        // Runs on every attach, so each time the dialog is shown on a new window it logs one view
        // event.
        AdEventTracker.trackEvent("view", -2061L, 50, 1, "", "");
    }

    private void initViews(){
        TextView mLoginTxt = (TextView) contentView.findViewById(R.id.login_txt);
        TextView mLoginArgueTxt = (TextView) contentView.findViewById(R.id.login_argue_txt);
        ImageView mImageClose = (ImageView) contentView.findViewById(R.id.image_close);
        mLoginTxt.setOnClickListener(this);
        mLoginArgueTxt.setOnClickListener(this);
        mImageClose.setOnClickListener(this);
        // The login text gets a rounded background whose size comes from the common_len_40px
        // dimension, in the theme's light color for both color arguments.
        CalendarUtils.setRoundBackground(mLoginTxt, context.getResources().getDimensionPixelSize(R.dimen.common_len_40px), ThemeColors.themeLightColor, ThemeColors.themeLightColor);
    }

    @Override
    public void show() {
        super.show();
        // The flag is raised only after super.show() returns, so it stays false if showing throws.
        AppModeState.getInstance().setVisible(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal clears the flag, including the ones that onClick triggers.
        AppModeState.getInstance().setVisible(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_txt:
                //登陆
                context.startActivity(new Intent(context, LoginTransActivity.class));
                // The dialog closes only after the login screen has been started, so the prompt
                // does not stay behind it.
                dismiss();
                break;
            case R.id.image_close:
                //关闭
                dismiss();
                break;
            case R.id.login_argue_txt:
                // The protocol link also closes the dialog, so coming back from the protocol
                // screen does not bring the prompt back.
                Intent userIntent = new Intent(context, UserProtocolActivity.class);
                context.startActivity(userIntent);
                dismiss();
                break;
        }
    }
}
