/*
 * Shows a pop-up card with an image, a title, a subtitle and an action button. The constructor
 * sets the layout, binds the views and gives the button a rounded background in theme colours.
 * bindData then fills the content and makes a tap anywhere on the card open its link, log an event
 * and close.
 */
package cn.ralvitor.ecalendar.module.mine.component.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.mine.MinePopBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.ui.BaseDialog;
import cn.ralvitor.ecalendar.common.helper.glide.GlideOptions;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public class MinePopDialog extends BaseDialog {
    @BindView(R.id.pop_layout)
    LinearLayout mPopLayout;
    @BindView(R.id.pop_img)
    ImageView    mPopImg;
    @BindView(R.id.pop_title_txt)
    TextView     mPopTitleTxt;
    @BindView(R.id.pop_desc_txt)
    TextView     mPopDescTxt;
    @BindView(R.id.pop_go_txt)
    TextView     mPopGoTxt;
    private Context context;

    public MinePopDialog(Context context) {
        super(context);
        this.context = context;
        this.setContentView(R.layout.dialog_mine_pop);
        // ButterKnife.bind(this) looks up views in the dialog's window, so it has to come after
        // setContentView or the fields would not be found.
        ButterKnife.bind(this);
        CalendarUtils.setRoundBackground(mPopGoTxt, context.getResources().getDimensionPixelSize(R.dimen.common_len_40px), ThemeColors.themeBackgroundColor, ThemeColors.themeColor);
    }

    public void bindData(MinePopBean.PopBean pop ) {
        if (pop != null) {
            mPopTitleTxt.setText(pop.title);
            mPopDescTxt.setText(pop.sub_title);
            // An empty or null button label falls back to the see_details string resource.
            mPopGoTxt.setText(StringUtils.isEmptyOrNull(pop.button)?context.getString(R.string.see_details):pop.button);
            ImageLoader.getInstance().loadImage(context, mPopImg, pop.image, new GlideOptions.Builder(ImageView.ScaleType.FIT_XY));
            // Each bindData call replaces the card listener, so a click always uses the latest
            // pop. A null pop leaves the text and listener from any earlier call in place.
            mPopLayout.setOnClickListener((v) ->{
                if (!StringUtils.isEmptyOrNull(pop.action_url)) {
                    CalendarUtils.handleUrl(context, pop.action_url);
                }
                AdEventTracker.trackEvent("click", -11L, 56, 0, "", "");
                dismiss();
            });
        }
    }
}
