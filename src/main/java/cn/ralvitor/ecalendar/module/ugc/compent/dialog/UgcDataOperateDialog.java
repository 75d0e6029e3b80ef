/*
 * A dialog pinned to the bottom of the screen that offers recover, delete and cancel for one item.
 * The owner calls setListener once and setData before each show. The stored id and position go
 * back unchanged to the listener's onRecover or onDelete when the matching row is tapped. Every
 * row closes the dialog. ButterKnife.bind in the constructor fills the fields and wires the click
 * handler, so they can be used only after the constructor returns.
 */
package cn.ralvitor.ecalendar.module.ugc.compent.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.play.R;

public class UgcDataOperateDialog extends BaseDialog {

    @BindView(R.id.ugc_data_recovery_tv)
    TextView mUgcDataRecoveryTv;

    /**
     * Receives the chosen action; when it is null, the recover and delete rows only dismiss the
     * dialog.
     */
    OperateListener listener;
    /**
     * The item id and list position from the last setData call, echoed to the listener. Nothing
     * resets them, so callers set them before every show.
     */
    long ugcId;
    int position;

    public UgcDataOperateDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ugc_operate, null, false);
        ButterKnife.bind(this, view);
        setContentView(view);

        // The theme color is read once, at construction, so a dialog kept for reuse keeps the tint
        // it had when built.
        mUgcDataRecoveryTv.setTextColor(ThemeColors.themeColor);

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }

    public void setData(long ugcId, int position) {
        this.ugcId = ugcId;
        this.position = position;
    }

    /**
     * Runs on every attach, so each show gets a window as wide as the display and pinned to the
     * bottom edge.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            Display display = dialogWindow.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = (display.getWidth()) * 1;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
        }
    }

    @OnClick({R.id.ugc_data_recovery_tv, R.id.ugc_data_delete_tv, R.id.ucg_cancel_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ugc_data_recovery_tv:
                if (listener != null) {
                    listener.onRecover(ugcId, position);
                    // The click is tracked only when a listener actually received the recover
                    // call.
                    AdEventTracker.trackEvent("click", -15L, 57, 0, "", "");
                }
                dismiss();
                break;
            case R.id.ugc_data_delete_tv:
                if (listener != null) {
                    listener.onDelete(ugcId, position);
                }
                dismiss();
                break;
            // Cancel only closes the dialog; the listener is never told.
            case R.id.ucg_cancel_tv:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OperateListener {
        void onDelete(long ugcId, int position);

        void onRecover(long ugcId, int position);
    }
}
