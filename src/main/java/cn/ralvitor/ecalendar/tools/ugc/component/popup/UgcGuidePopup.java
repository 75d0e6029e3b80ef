/*
 * PopupWindow that shows a guide message with an image and closes itself after a set delay. It
 * takes no touches and has a transparent background. setGuideStyle picks the text width and a
 * duration of 3000 or 5000 ms. Call it before showAtLocation, because the delay is read when the
 * popup is shown.
 */
package cn.ralvitor.ecalendar.tools.ugc.component.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.util.WeakHandler;
import cn.ralvitor.ecalendar.play.R;

public class UgcGuidePopup extends PopupWindow {
    private TextView textView;
    private ImageView imageView;
    private WeakHandler scheduler;
    /**
     * Close delay in milliseconds. It stays 3000 unless setGuideStyle(3) raises it to 5000.
     */
    private int displayDuration = 3000;
    private Context context;


    public UgcGuidePopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.context = contentView.getContext();
        this.textView = contentView.findViewById(R.id.ugc_guide_txt);
        this.imageView = contentView.findViewById(R.id.ugc_guide_img);
        this.scheduler = new WeakHandler();
        // Because the window is not touchable, touches pass to the window beneath the guide.
        this.setTouchable(false);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * 设置引导样式（文字宽度与显示时长）
     *
     * @param type 1、2、3 对应不同的文字宽度，3 显示时间更长
     */
    public void setGuideStyle(int type) {
        // A type other than 1, 2 or 3 leaves both the text width and the duration unchanged.
        if (type == 1) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.common_len_300px);
            textView.setLayoutParams(layoutParams);
            displayDuration = 3000;
        } else if (type == 2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.common_len_324px);
            textView.setLayoutParams(layoutParams);
            displayDuration = 3000;
        } else if (type == 3) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.common_len_314px);
            textView.setLayoutParams(layoutParams);
            displayDuration = 5000;
        }
    }

    /**
     * 设置引导文字
     */
    public void setGuideText(String txt) {
        textView.setText(txt);
    }

    /**
     * 设置图片 ImageView 的对齐方式
     * @param gravity see {@link android.view.Gravity}
     */
    public void setImageGravity(int gravity) {
        // The cast requires the image to sit directly inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.gravity = gravity;
        imageView.setLayoutParams(layoutParams);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        //显示一段时间后消失
        scheduler.postDelayed(this::dismiss, displayDuration);
    }
}
