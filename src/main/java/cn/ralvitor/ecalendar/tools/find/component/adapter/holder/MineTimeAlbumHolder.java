/*
 * Shows one album entry in a list by binding a MineTimeAlbumBean's title, formatted base time and
 * cover image. It then switches the play icon, the status text with its leading loading icon, and
 * a cover overlay according to the album's state. The constructor looks up every child view once,
 * so bind can run again on the same holder for each new entity.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseViewHolder;

public class MineTimeAlbumHolder extends BaseViewHolder {

    private View itemView;
    private Context context;
    private TextView albumTitleTxt;
    private TextView albumTimeTxt;
    private ETNetworkImageView albumImg;
    private ImageView albumPlayImg;
    private TextView albumStatusTxt;
    /**
     * Overlay over the cover: shown while the album is being made or has failed, hidden once it is
     * finished.
     */
    private View albumCoverView;

    public MineTimeAlbumHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        context = itemView.getContext();
        albumTitleTxt = (TextView) itemView.findViewById(R.id.album_title_txt);
        albumTimeTxt = (TextView) itemView.findViewById(R.id.album_time_txt);
        albumImg = (ETNetworkImageView) itemView.findViewById(R.id.mine_album_img);
        albumPlayImg = (ImageView) itemView.findViewById(R.id.mine_album_play_img);
        albumStatusTxt = (TextView) itemView.findViewById(R.id.mine_album_status_txt);
        albumCoverView = itemView.findViewById(R.id.mine_album_cover_view);
    }

    public View getItemView() {
        return itemView;
    }

    public void bind(MineTimeAlbumBean entity) {
        albumTitleTxt.setText(entity.getTitle());
        // The base time is formatted with a year-month-day hour:minute pattern, for example 2
        // March 9:05 as year, 03, 02, 09:05.
        albumTimeTxt.setText(DateUtil.formatTime(entity.getBaseTime(), "yyyy年MM月dd日 HH:mm"));
        albumImg.loadImage(entity.getCover(), R.drawable.shape_album_picture_add);
        // state: 0 = making, 1 = finished, 2 = failed
        if (entity.getState() == 0) {
            // Making state: the play icon is hidden and the "making" text shows with a loading
            // icon on its left. A state other than 0, 1 or 2 matches no branch, so the views keep
            // whatever an earlier bind set.
            albumPlayImg.setVisibility(View.GONE);
            albumStatusTxt.setVisibility(View.VISIBLE);
            albumStatusTxt.setText(R.string.album_make_doing_title);
            albumCoverView.setVisibility(View.VISIBLE);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.me_img_loading);
            if (drawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
                // drawable's own minimum size before it is attached. A common_len_12px gap then
                // separates it from the text.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                albumStatusTxt.setCompoundDrawables(drawable, null, null, null);
                albumStatusTxt.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.common_len_12px));
            }
        } else if (1 == entity.getState()) {
            albumPlayImg.setVisibility(View.VISIBLE);
            albumStatusTxt.setVisibility(View.GONE);
            // A finished row clears the loading icon and its padding, because a holder first bound
            // to a making row would otherwise keep them.
            albumStatusTxt.setCompoundDrawables(null, null, null, null);
            albumStatusTxt.setCompoundDrawablePadding(0);
            albumCoverView.setVisibility(View.GONE);
        } else if (2 == entity.getState()) {
            albumPlayImg.setVisibility(View.GONE);
            albumStatusTxt.setVisibility(View.VISIBLE);
            albumStatusTxt.setText(R.string.album_make_fail_title);
            // The failed state reuses the text view from the making state, so the icon and padding
            // a making bind left behind are removed here as well.
            albumStatusTxt.setCompoundDrawables(null, null, null, null);
            albumStatusTxt.setCompoundDrawablePadding(0);
            albumCoverView.setVisibility(View.VISIBLE);
        }
    }
}
