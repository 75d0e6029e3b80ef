/*
 * Binds picture tiles for an adjust screen where one tile is highlighted as selected. Only beans
 * of type 0 are drawn: each is numbered from its adapter position and can carry a cover label. A
 * network picture (from 1) loads its net path. A local picture (from 0) loads its local path and
 * shows an upload-status label instead of its number until its status is 2. setSelectedPosition
 * stores the highlight and rebinds everything. coverPosition is only recorded as a side effect of
 * binding a cover tile, so it reflects the tiles bound so far. updateItemStatus finds a picture by
 * local path and refreshes only that row.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PicAdjustAdapter extends BaseQuickAdapter<PictureBean, PicAdjustAdapter.PicAdjustHolder> {
    /**
     * Starts at 0, so the first tile is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition;
    /**
     * Written only inside bindItem when a cover tile is bound. It is never reset, so it keeps the
     * last cover position seen, or 0 if none has been bound.
     */
    private int coverPosition;

    public PicAdjustAdapter(List<PictureBean> data) {
        super(R.layout.item_album_pic_adjust, data);
    }

    @Override
    protected void convert(PicAdjustHolder helper, PictureBean item) {
        bindItem(helper, item);
    }

    public void setSelectedPosition(int position) {
        // With 5 items, 5 or more is ignored and 4 is accepted. Negative values pass the check and
        // then match no bound position.
        if (position >= mData.size()) {
            return;
        }
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getCoverPosition() {
        return coverPosition;
    }

    /**
     * Scans in order and stops at the first type-1 bean, so entries after it are never searched.
     * Only the first path match is updated, and only its status is copied from the argument.
     */
    public void updateItemStatus(PictureBean pictureBean) {
        for (int i = 0; i < mData.size(); i++) {
            if (1 == mData.get(i).getType()) {
                break;
            }
            if (TextUtils.equals(mData.get(i).getLocalPath(), pictureBean.getLocalPath())) {
                mData.get(i).setStatus(pictureBean.getStatus());
                notifyItemChanged(i);
                break;
            }
        }

    }

    protected void bindItem(PicAdjustHolder holder, PictureBean bean) {
        // Beans of any type other than 0 get no binding here, so a recycled view keeps its
        // previous state.
        if (holder == null || bean == null || bean.getType() != 0) {
            return;
        }
        // Compares with the holder's adapter position, which is the same index numbering that
        // setSelectedPosition is given.
        if (selectedPosition == holder.getAdapterPosition()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.rightIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);
            holder.rightIcon.setVisibility(View.GONE);
        }
        holder.pictureView.setVisibility(View.VISIBLE);
        // The label is one-based: adapter position 0 shows "1".
        holder.positionText.setText(String.valueOf(holder.getAdapterPosition() + 1));
        if (1==bean.getFrom()) {
            holder.positionText.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
            holder.coverText.setVisibility(bean.isCover() ? View.VISIBLE : View.GONE);
            holder.pictureView.loadImage(bean.getNetPath(), 0);
            if (bean.isCover()) {
                coverPosition = holder.getAdapterPosition();
            }
        }else if (bean.getFrom() ==0) {
            // Statuses 0, 1 and 3 hide the number and cover label and show the matching status
            // string. Status 2 shows the number and the cover label. Any other status changes no
            // visibility and keeps the recycled state.
            if (bean.getStatus() == 0) {
                holder.positionText.setVisibility(View.GONE);
                holder.coverText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.album_pic_wait_title);
            } else if (1 == bean.getStatus()) {
                holder.positionText.setVisibility(View.GONE);
                holder.coverText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.album_pic_upload_title);
            } else if (3 == bean.getStatus()) {
                holder.positionText.setVisibility(View.GONE);
                holder.coverText.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.album_pic_fail_title);
            } else if (2 == bean.getStatus()) {
                if (bean.isCover()) {
                    coverPosition = holder.getAdapterPosition();
                }
                holder.positionText.setVisibility(View.VISIBLE);
                holder.coverText.setVisibility(bean.isCover()?View.VISIBLE:View.GONE);
                holder.statusText.setVisibility(View.GONE);
            }
            // The local image is loaded for every status, including uploads still waiting or
            // failed.
            holder.pictureView.loadImage(bean.getLocalPath(), 0);
        }

    }

    class PicAdjustHolder extends BaseViewHolder {
        ImageView selectIcon;
        ImageView rightIcon;
        ETNetworkImageView pictureView;
        TextView statusText;
        TextView coverText;
        TextView positionText;

        public PicAdjustHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.pic_select_img);
            rightIcon = (ImageView) itemView.findViewById(R.id.pic_right_img);
            pictureView = (ETNetworkImageView) itemView.findViewById(R.id.pic_img);
            statusText = (TextView) itemView.findViewById(R.id.picture_status_txt);
            coverText = (TextView) itemView.findViewById(R.id.pic_cover_txt);
            positionText = (TextView) itemView.findViewById(R.id.pic_position_txt);
        }
    }
}
