/*
 * A dialog offering a reward action, sized to 84% of the screen width. Showing it logs a view
 * event with AdEventTracker. Tapping the reward control dismisses the dialog, logs a click event,
 * then notifies the OnRewardListener if one is set; the close control only dismisses.
 * ButterKnife.bind wires both handlers through the generated binding class.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.play.R;

public class WishRewardVideoDialog extends Dialog {

    private OnRewardListener rewardListener;
    private Activity activity;

    public WishRewardVideoDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // The window feature must be requested before setContentView adds content, and bind needs
        // the inflated views, so this order is required.
        setupWindow();
        setContentView(R.layout.dialog_wish_reward_video);
        ButterKnife.bind(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = (int) (d.getWidth() * 0.84F); // 宽度为屏幕宽度84%
            dialogWindow.setAttributes(lp);
        }
    }

    private void setupWindow() {
        Window window = this.getWindow();
        if (window != null) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(2);
        }
    }

    @Override
    public void show() {
        super.show();
        AdEventTracker.trackEvent("view", -2501L, 5, 0, "", "");
    }

    @OnClick
    public void onCancelClick() {
        dismiss();
    }

    @OnClick
    public void onRewardClick() {
        dismiss();
        AdEventTracker.trackEvent("click", -2501L, 5, 0, "", "");
        if (rewardListener != null) {
            rewardListener.onReward();
        }
    }

    public interface OnRewardListener {
        void onReward();
    }
}
