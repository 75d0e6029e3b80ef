/*
 * Dialog with an OK button, a Cancel button and a "do not show again" toggle, titled from a string
 * resource filled with the given title. ButterKnife binds its views and click methods in the
 * constructor. The toggle starts from AppPreferences, is flipped in memory by taps, and is written
 * back only when OK or Cancel is pressed. Both buttons dismiss the dialog before notifying the
 * optional listener.
 */
package cn.ralvitor.ecalendar.tools.ugc;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.play.R;

public class AddUgcSuccessDialog extends Dialog {
    @BindView(R.id.ugc_title_show_txt)
    TextView mUgcTitleShowTxt;

    @BindView(R.id.ugc_not_show_txt)
    TextView mUgcNotShowTxt;

    @BindView(R.id.dialogRootView)
    LinearLayout mDialogRootView;

    @BindView(R.id.btn_ok)
    Button mOkBtn;

    private AppPreferences settings;

    private AddUgcSuccessListener listener;

    /**
     * Current toggle state shown by the icon; it is written to preferences only in
     * saveNotShowSetting.
     */
    private boolean notShowChecked;

    /**
     * Value set by the caller and handed to onCancelClicked; the toggle taps do not change it.
     */
    private boolean notShowFlag;

    public void setListener(AddUgcSuccessListener listener) {
        this.listener = listener;
    }

    public interface AddUgcSuccessListener {
        void onOkClicked();

        void onCancelClicked(boolean notShow);
    }

    public AddUgcSuccessDialog(Context context) {
        super(context, R.style.no_background_dialog);
        setContentView(R.layout.dialog_ugc_add_success);
        // Binding must follow setContentView so the views exist; before this call the @BindView
        // fields are null.
        ButterKnife.bind(this);
        settings = AppPreferences.getInstance(context);
        notShowChecked = settings.isUgcSuccessDialog();
        updateNotShowIcon();
        mOkBtn.setTextColor(ThemeColors.themeColor);
        // Outside touches do not close the dialog; the back key is not changed here.
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Width is 84% of the display width, truncated; for example 1080 px gives 907. It is
            // set here because the window is attached at this point.
            attributes.width = (int) (display.getWidth() * 0.84f);
            window.setAttributes(attributes);
        }
    }

    public void setUgcTitle(String ugcTitle) {
        mUgcTitleShowTxt.setText(getContext().getString(R.string.wx_notification_dialog_title, ugcTitle));
    }

    public void setNotShowFlag(boolean notShowFlag) {
        this.notShowFlag = notShowFlag;
    }

    // 点击取消
    @OnClick(R.id.btn_cancel)
    public void onCancelClick() {
        // The toggle is saved only on the two buttons, so closing the dialog any other way leaves
        // the stored setting as it was.
        saveNotShowSetting();
        dismiss();
        if (listener != null) {
            // Reports the value last given to setNotShowFlag, not the toggle state.
            listener.onCancelClicked(notShowFlag);
        }
    }

    // 开启通知
    @OnClick(R.id.btn_ok)
    public void onOkClick() {
        saveNotShowSetting();
        dismiss();
        if (listener != null) {
            listener.onOkClicked();
        }
    }

    // 不再弹出
    @OnClick(R.id.ugc_not_show_txt)
    public void onNotShowClick() {
        // The flip is only in memory until OK or Cancel is pressed.
        if (notShowChecked) {
            notShowChecked = false;
        } else {
            notShowChecked = true;
        }
        updateNotShowIcon();
    }

    private void saveNotShowSetting() {
        if (notShowChecked) {
            settings.setUgcSuccessDialog(true);
        } else {
            settings.setUgcSuccessDialog(false);
        }
    }

    private void updateNotShowIcon() {
        if (notShowChecked) {
            mUgcNotShowTxt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable
                    .icon_choose), null, null, null);
        } else {
            mUgcNotShowTxt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable
                    .icon_unchoose), null, null, null);
        }
    }
}
