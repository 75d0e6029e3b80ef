/*
 * Shows a full-width sheet at the bottom of the screen with weixin, weixin moments and weibo share
 * targets plus a cancel entry. A share tap calls the matching ShareListener method if one is set,
 * dismisses the dialog, and then logs a share event whose JSON names the target. Cancel only
 * dismisses. setShareType selects which event and source ids are logged, so it should be called
 * before the user taps.
 */
package cn.ralvitor.ecalendar.tools.album.component.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.play.R;

import org.json.JSONObject;

public class AlbumShareDialog extends Dialog {
    private ShareListener listener;
    /**
     * The values 1 and 2 select the two tracked id pairs; any other value logs event 0 with source
     * 0.
     */
    private int shareType;

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public AlbumShareDialog(Context context) {
        super(context);
        initWindow();
        setContentView(R.layout.dialog_album_share);
        ButterKnife.bind(this);

        Window window = getWindow();
        if (null != window) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    private void initWindow() {
        Window window = getWindow();
        if (null != window) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable());
            window.addFlags(1 << 1);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (null != window) {
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            // A factor of 1.0 makes the dialog as wide as the display, and BOTTOM gravity anchors
            // it to the lower edge.
            lp.width = (int) (display.getWidth() * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
    }

    @OnClick({R.id.fl_share_wx, R.id.fl_share_pyq, R.id.fl_share_weibo, R.id.tv_cancle})
    public void onViewClicked(View view) {
        JSONObject jsonData = new JSONObject();
        long event = 0;
        int eventSrc = 0;
        // The event and source ids depend only on shareType; an unknown type leaves both at 0.
        if (shareType == 1) {
            event = -2021L;
            eventSrc = 50;
        } else if (shareType == 2) {
            event = -2113L;
            eventSrc = 22;
        }
        switch (view.getId()) {
            case R.id.fl_share_wx:
                if (null != listener) {
                    listener.onWeixinShare();
                }
                dismiss();
                // Tracking runs after the listener and dismiss, and a failure here is only logged,
                // so the share callback has already run either way.
                try {
                    jsonData.put("share_to", "weixin");
                    AdEventTracker.trackEvent("share", event, eventSrc, 0, "", jsonData.toString());
                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                }
                break;
            case R.id.fl_share_pyq:
                if (null != listener) {
                    listener.onMomentsShare();
                }
                dismiss();
                try {
                    jsonData.put("share_to", "weixin_moments");
                    AdEventTracker.trackEvent("share", event, eventSrc, 0, "", jsonData.toString());
                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                }
                break;

            case R.id.fl_share_weibo:
                if (null != listener) {
                    listener.onWeiboShare();
                }
                dismiss();
                try {
                    jsonData.put("share_to", "weibo");
                    AdEventTracker.trackEvent("share", event, eventSrc, 0, "", jsonData.toString());
                } catch (Exception e) {
                    Logger.logError(e.getMessage());
                }
                break;
            // Cancel records no event.
            case R.id.tv_cancle:
                dismiss();
                break;
        }
    }

    public interface ShareListener {

        void onWeixinShare();

        void onMomentsShare();

        void onWeiboShare();
    }
}
