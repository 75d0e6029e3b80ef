/*
 * Shows one medal's name, icon and description in a dialog that a single tap on its button
 * dismisses. The layout is inflated and bound once in the constructor, bindMedal refills the same
 * views for each medal, and on attach the window is narrowed to a share of the screen width.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.play.R;

public class MedalInfoDialog extends BaseDialog {
    private View dialogView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.img_medal)
    ImageView imgMedal;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    public MedalInfoDialog(Context context) {
        super(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_medal_info, null);
        // Binding against the inflated view rather than the dialog fills the fields before
        // setContentView is called, so they are usable right after construction.
        ButterKnife.bind(this, dialogView);
        setContentView(dialogView);
    }

    public void bindMedal(MedalBean medal) {
        tvTitle.setText(medal.name);
        ImageLoader.getInstance().loadImage(getContext(), imgMedal, medal.icon);
        tvDesc.setText(medal.desc);
    }

    @Override
    public void onAttachedToWindow() {
        Window w = getWindow();
        if (w != null) {
            Display display = w.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = w.getAttributes();
            // The window takes 84% of the display width, e.g. 1080 px × 0.84 = 907.2, cast down to
            // 907 px.
            p.width = (int) (display.getWidth() * 0.84);
            w.setAttributes(p);
        }
    }

    @OnClick(R.id.tv_i_konw)
    public void onViewClicked() {
        dismiss();
    }
}
