/*
 * Shows a guide picture whose height is fixed at 0.6 of the screen width. The picture comes either
 * from a bundled resource or from a URL, and only the URL case reports a "view" event to
 * AdEventTracker, once on every bind.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.view.View;
import android.widget.FrameLayout;

import cn.ralvitor.ecalendar.bean.net.album.MineTimeGuideBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseViewHolder;

public class MineTimeGuideHolder extends BaseViewHolder {

    private View itemView;
    private ETNetworkImageView guideImg;

    public MineTimeGuideHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        guideImg = (ETNetworkImageView) itemView.findViewById(R.id.mine_time_guide_img);
        // The cast requires the image's parent to be a FrameLayout. With a screen width of 1080
        // the height becomes 648.
        FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) guideImg.getLayoutParams();
        params.height = (int) (ThemeColors.screenWidth * 0.6f);
        guideImg.setLayoutParams(params);
    }

    public View getItemView() {
        return itemView;
    }

    public void bind(MineTimeGuideBean entity) {
        // from: 0 = local resource, 1 = network picture
        if (entity.getFrom() == 0) {
            guideImg.setImageResource(entity.getPicResId());
        } else if (1 == entity.getFrom()) {
            guideImg.loadImage(entity.getPicUrl(), R.drawable.shape_album_picture_add);
            // This runs on each bind, so a row scrolled back into view reports the view again.
            AdEventTracker.trackEvent("view", entity.getCid(), 2, 0, "", "");
        }
    }
}
