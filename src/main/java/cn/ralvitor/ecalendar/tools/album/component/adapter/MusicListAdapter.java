/*
 * Lists selectable music tracks, each row with a play/stop button, a name and a use control that
 * can also show upload progress. bindMusic builds either a special match row or a normal track
 * row. It then sets the use control from the selection flag and, for tracks with an id below -1
 * and from equal to 0, from the upload status. Taps on the use area go to the MusicSelectListener
 * given to setListener with the row's bean. Playing, selected and upload flags are only read from
 * the beans; this adapter never changes them.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MusicListAdapter extends BaseQuickAdapter<MusicBean, MusicListAdapter.MusicViewHolder> {

    /**
     * May be null, in which case clicks do nothing; MusicClickListener reads it at click time.
     */
    private MusicSelectListener listener;

    public MusicListAdapter(List<MusicBean> data) {
        super(R.layout.item_album_music_view, data);
    }

    @Override
    protected void convert(MusicViewHolder holder, MusicBean item) {
        bindMusic(holder, item);
    }

    protected void bindMusic(MusicViewHolder holder, MusicBean bean) {
        if (holder == null || bean == null) {
            return;
        }

        // The stop or play icon is chosen from isPlaying and tinted with the theme color on each
        // bind, so rebinding a row after the flag changes swaps the icon.
        holder.payImg.setImageBitmap(CalendarUtils
                .tintBitmap(BitmapFactory.decodeResource(mContext.getResources(), bean.isPlaying() ? R.drawable
                        .publish_button_stop_music : R.drawable.publish_button_play_music), ThemeColors.themeColor));
        holder.useImg.setImageBitmap(CalendarUtils
                .tintBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.publish_icon_choose), ThemeColors
                        .themeColor));

        // Match row: no group letter or play button, a fixed title, and common_len_30px padding
        // above with common_len_20px below.
        if (bean.isMatch()) {
            holder.groupText.setVisibility(View.GONE);
            holder.payImg.setVisibility(View.GONE);
            holder.nameText.setText(R.string.album_music_match_title);
            holder.rootView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_30px), 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.common_len_20px));
        } else {
            holder.payImg.setVisibility(View.VISIBLE);
            // The group letter text is filled but stays hidden, as in the match branch.
            holder.groupText.setVisibility(View.GONE);
            holder.groupText.setText(bean.getFirstChar());

            // Ids of -1 and above show the name and singer joined by "-"; ids below -1, the same
            // range checked for uploads further down, show the name alone.
            if (bean.getId() >= -1) {
                holder.nameText.setText(bean.getName() + "-" + bean.getSinger());
            } else {
                holder.nameText.setText(bean.getName());
            }

            holder.rootView.setPadding(0, mContext.getResources().getDimensionPixelSize(R.dimen.common_len_20px), 0,
                    0);
        }

        // Resets the upload spinner and use text first, since a recycled row may still show them
        // from an earlier track.
        holder.uploadImg.setVisibility(View.GONE);
        holder.useText.setVisibility(View.VISIBLE);

        // A selected row shows the check icon and hides the use text that was just made visible.
        if (bean.isSelected()) {
            holder.useImg.setVisibility(View.VISIBLE);
            holder.useText.setVisibility(View.GONE);
        } else {
            holder.useImg.setVisibility(View.GONE);
            holder.useText.setVisibility(View.VISIBLE);
        }

        // Only tracks with an id below -1 and from equal to 0 show upload state: 1 shows a
        // rotating spinner and hides the text, 2 shows a grey uploaded label, and any other value
        // a bold dark upload label. Every other track gets the bold dark default label.
        if (bean.getId() < -1 && bean.getFrom() == 0) {

            if (bean.getUploadStatus() == 1) {
                holder.uploadImg.setVisibility(View.VISIBLE);
                // A fresh rotation animation is loaded and started on each bind in the uploading
                // state.
                Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading_clock_min);
                holder.uploadImg.startAnimation(rotateAnim);
                holder.useText.setVisibility(View.GONE);
            } else if (bean.getUploadStatus() == 2) {
                // Typeface, color and text are all set in each branch, so a recycled row never
                // keeps the style of another state.
                holder.useText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.useText.setTextColor(mContext.getResources().getColor(R.color.color_adadad));
                holder.useText.setText(R.string.album_music_uploaded);
            } else {
                holder.useText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.useText.setTextColor(mContext.getResources().getColor(R.color.color_222222));
                holder.useText.setText(R.string.album_music_upload);
            }
        } else {
            holder.useText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.useText.setTextColor(mContext.getResources().getColor(R.color.color_222222));
            holder.useText.setText(R.string.more_skin_17);
        }

        // A new listener on every bind makes the tap report the bean now in this row, not one from
        // before recycling.
        holder.useLayout.setOnClickListener(new MusicClickListener(bean));
    }

    public void setListener(MusicSelectListener listener) {
        this.listener = listener;
    }

    public class MusicClickListener implements View.OnClickListener {

        private MusicBean music;

        public MusicClickListener(MusicBean music) {
            this.music = music;
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onMusicSelected(music);
            }
        }
    }

    public interface MusicSelectListener {
        void onMusicSelected(MusicBean music);
    }

    /**
     * payImg is the play/stop button; rootView is kept so bindMusic can change the whole row's
     * padding.
     */
    class MusicViewHolder extends BaseViewHolder {
        TextView groupText;
        ImageView payImg;
        TextView nameText;
        TextView useText;
        ImageView uploadImg;
        ImageView useImg;
        RelativeLayout useLayout;
        View rootView;

        public MusicViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            groupText = rootView.findViewById(R.id.music_group);
            payImg = rootView.findViewById(R.id.music_pay_img);
            nameText = rootView.findViewById(R.id.music_name_txt);
            useText = rootView.findViewById(R.id.music_use_txt);
            uploadImg = rootView.findViewById(R.id.music_upload_img);
            useImg = rootView.findViewById(R.id.music_use_img);
            useLayout = rootView.findViewById(R.id.music_use_layout);
        }
    }

}
