/*
 * Bottom-sheet share picker. The constructor inflates the share layout, binds its click targets
 * with ButterKnife and sets the window animation. onAttachedToWindow then stretches the window to
 * the display width and pins it to the bottom. Every tap goes through onViewClicked, which reports
 * a channel code to the optional ShareTypeListener and then closes the dialog.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.dialog;

import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.play.R;

public class CalendarShareDialog extends BaseDialog {

    /**
     * Optional callback. While it is null, a tap on any row only dismisses the dialog and nothing
     * is reported.
     */
    private ShareTypeListener shareListener;

    public CalendarShareDialog(Context context) {
        super(context);
        View rootView =
                LayoutInflater.from(context).inflate(R.layout.dialog_calendar_card_share, null, false);
        ButterKnife.bind(this, rootView);
        setContentView(rootView);
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    public void setShareListener(ShareTypeListener listener) {
        this.shareListener = listener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is the full display width in pixels, and bottom gravity pins the sheet to
            // the screen's bottom edge, so it spans the whole edge.
            lp.width = display.getWidth(); // 设置宽度
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @OnClick({
            R.id.wx_txt, R.id.wx_pyq_txt, R.id.qq_txt,
            R.id.sina_txt, R.id.down_txt, R.id.tv_cancel
    })
    public void onViewClicked(View view) {
        // The cases map each view to a channel code: wx, pyq, qq, weibo, and the string "8" for
        // the download row. tv_cancel has no case, so it falls straight through to dismiss.
        switch (view.getId()) {
            case R.id.wx_txt:
                if (shareListener != null) {
                    shareListener.onShareTypeSelected("wx");
                }
                break;
            case R.id.wx_pyq_txt:
                if (shareListener != null) {
                    shareListener.onShareTypeSelected("pyq");
                }
                break;
            case R.id.qq_txt:
                if (shareListener != null) {
                    shareListener.onShareTypeSelected("qq");
                }
                break;
            case R.id.sina_txt:
                if (shareListener != null) {
                    shareListener.onShareTypeSelected("weibo");
                }
                break;
            case R.id.down_txt:
                if (shareListener != null) {
                    shareListener.onShareTypeSelected(String.valueOf(8));
                }
                break;
        }
        // Runs for every bound view, cancel included, and only after any listener call has
        // returned.
        dismiss();
    }

    /**
     * Receives one of the codes chosen in onViewClicked. It is never called for the cancel row.
     */
    public interface ShareTypeListener {
        void onShareTypeSelected(String type);
    }
}
