/*
 * Drives a draggable grid of album pictures. Type-0 beans are pictures and a trailing type-1 bean
 * is the add tile; getItemViewType returns the bean type so the two kinds get separate view types.
 * setNewData, addData and remove mirror each change into AlbumDataManager's shared picture list,
 * which holds the pictures without the add tile. That list stays index-aligned only if data
 * changes go through these overrides. Delete taps and add-tile taps are forwarded to
 * PictureActionListener.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.album.AlbumDataManager;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PictureAdapter extends BaseItemDraggableAdapter<PictureBean, PictureAdapter.PictureHolder> {
    /**
     * While null, delete and add taps do nothing.
     */
    private PictureActionListener listener;

    public PictureAdapter(List<PictureBean> data) {
        super(R.layout.item_album_picture, data);
    }

    public void setListener(PictureActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(PictureHolder helper, PictureBean item) {
        bindItem(helper, item);
    }

    /**
     * 按本地路径更新对应图片的状态
     */
    public void updateItemStatus(PictureBean pictureBean) {
        // Stops at the add tile. Only the first local-path match is updated, and only its status
        // is copied from the argument.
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

    @Override
    public void setNewData(List<PictureBean> data) {
        // super replaces mData first, then the shared list is rebuilt from it.
        super.setNewData(data);
        // 同步到共享图片列表，末尾的添加项不计入
        AlbumDataManager.getInstance().getPictures().clear();
        // Requires non-empty data. For [A, B, add] the shared list becomes [A, B]; without a
        // trailing add tile every item is copied.
        if (mData.get(mData.size() - 1).getType() == 1){
            AlbumDataManager.getInstance().getPictures().addAll(getData().subList(0,getData().size()-1));
        }else {
            AlbumDataManager.getInstance().getPictures().addAll(getData());
        }
    }

    @Override
    public void addData(int position, Collection<? extends PictureBean> newData) {
        super.addData(position, newData);
        // The same index is used in the shared list. This lines up while the add tile is last:
        // inserting [C, D] at 2 into [A, B, add] gives [A, B, C, D, add] and shared [A, B, C, D].
        AlbumDataManager.getInstance().getPictures().addAll(position,newData);
    }

    @Override
    public void remove(int position) {
        super.remove(position);
        // Removes the same index from the shared list, so the position must refer to a picture and
        // not the add tile.
        AlbumDataManager.getInstance().getPictures().remove(position);
    }

    /**
     * Resets the data to just the add tile. It reuses the existing tile when the last item is type
     * 1, or creates a fresh type-1 bean otherwise.
     */
    public void ensureAddItem(){
        List<PictureBean> data = new ArrayList<>();
        if (mData.get(mData.size() - 1).getType() == 1){
            data.add(mData.get(mData.size() - 1));
            setNewData(data);
        }else {
            PictureBean bean = new PictureBean();
            bean.setType(1);
            data.add(bean);
            setNewData(data);
        }
        // The data is now only the add tile, so the shared list ends up empty.
        AlbumDataManager.getInstance().getPictures().clear();
        if (mData.get(mData.size() - 1).getType() == 1){
            AlbumDataManager.getInstance().getPictures().addAll(getData().subList(0,getData().size()-1));
        }
    }

    protected void bindItem(PictureHolder holder, PictureBean bean) {
        if (holder == null || bean == null) {
            return;
        }
        // Picture tile: the image and delete icon are shown and the add layout is hidden.
        if (bean.getType() == 0) {
            holder.pictureView.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);
            // The listener receives the item's current position at click time, falling back to the bind-time position.
            holder.deleteIcon.setOnClickListener(new ItemClickListener(bean, holder.getAdapterPosition()));
            // One-based numbering: adapter position 2 shows "3".
            holder.positionText.setText(String.valueOf(holder.getAdapterPosition() + 1));
            if (1==bean.getFrom()) {
                holder.positionText.setVisibility(View.VISIBLE);
                holder.coverText.setVisibility(bean.isCover() ? View.VISIBLE : View.GONE);
                holder.statusText.setVisibility(View.GONE);
                // The add-tile shape drawable is passed as the image placeholder.
                holder.pictureView.loadImage(bean.getNetPath(), R.drawable.shape_album_picture_add);
                // errorView is shown only for flagged network items.
                if (bean.sensitiveContent != null&&bean.sensitiveContent.img != null) {
                    holder.errorView.setVisibility(View.VISIBLE);
                }else {
                    holder.errorView.setVisibility(View.GONE);
                }
            }else if (bean.getFrom() == 0 ){
                // Statuses 0, 1 and 3 replace the number and cover label with a status string.
                // Status 2 shows the number and the cover label.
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
                }else if (2 == bean.getStatus()) {
                    holder.positionText.setVisibility(View.VISIBLE);
                    holder.coverText.setVisibility(bean.isCover()?View.VISIBLE:View.GONE);
                    holder.statusText.setVisibility(View.GONE);
                }
                // Local pictures always hide the error overlay.
                holder.errorView.setVisibility(View.GONE);
                holder.pictureView.loadImage(bean.getLocalPath(), R.drawable.shape_album_picture_add);
            }

        } else if (1 == bean.getType()) {
            // The add tile hides every picture view and shows only the add layout.
            holder.pictureView.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.coverText.setVisibility(View.GONE);
            holder.positionText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.addLayout.setVisibility(View.VISIBLE);
            // The icon is decoded and tinted with the theme color on every bind of the add tile.
            Bitmap bitmap = CalendarUtils.tintBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.main_publish_img), ThemeColors.themeColor);
            holder.addIcon.setImageBitmap(bitmap);
            // The count excludes the add tile: data of 3 pictures plus the tile shows 3.
            holder.sizeText.setText(mContext.getString(R.string.album_pic_count_title, String.valueOf(getData().size() - 1)));
            holder.addLayout.setOnClickListener(new AddClickListener());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data, such as footer or loading rows, fall back to the base class
        // view type.
        if (position < getData().size()){
            return getData().get(position).getType();
        }

        return super.getItemViewType(position);
    }

    class PictureHolder extends BaseViewHolder {
        TextView sizeText;
        RelativeLayout addLayout;
        ImageView addIcon;
        ETNetworkImageView pictureView;
        ImageView deleteIcon;
        TextView coverText;
        TextView positionText;
        TextView statusText;
        View errorView;

        public PictureHolder(View itemView) {
            super(itemView);
            sizeText = (TextView) itemView.findViewById(R.id.picture_size_txt);
            addLayout = (RelativeLayout) itemView.findViewById(R.id.picture_add_layout);
            addIcon = (ImageView) itemView.findViewById(R.id.picture_add_img);
            pictureView = (ETNetworkImageView) itemView.findViewById(R.id.picture_img);
            deleteIcon = (ImageView) itemView.findViewById(R.id.picture_delete_img);
            coverText = (TextView) itemView.findViewById(R.id.picture_cover_txt);
            positionText = (TextView) itemView.findViewById(R.id.picture_position_txt);
            statusText = (TextView) itemView.findViewById(R.id.picture_status_txt);
            errorView = itemView.findViewById(R.id.error_view);
        }
    }

    public interface PictureActionListener {
        void onDeleteClick(PictureBean bean, int position);

        void onAddClick();
    }

    /**
     * Keeps the bean and its bind-time position, so a tap can still resolve the bean after drag
     * reordering.
     */
    public class ItemClickListener implements View.OnClickListener {
        private PictureBean bean;
        private int position;

        public ItemClickListener(PictureBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // indexOf compares beans with PictureBean equality. The header count turns a data
                // index into an adapter position: index 2 with one header reports 3.
                int current = mData.indexOf(bean);
                listener.onDeleteClick(bean, current >= 0 ? current + getHeaderLayoutCount() : position);
            }
        }
    }

    public class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onAddClick();
            }
        }
    }
}
