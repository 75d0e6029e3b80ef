/*
 * Shows a preview strip of at most five picked photos, each row loading the photo path over an
 * add-picture placeholder. setItems records the full photo count before trimming the list.
 * bindHolder then uses that count to caption the fifth row with the total, capping the shown
 * figure at 99 plus a suffix string.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.album.CheckPhotoBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import java.util.List;

public class AddNewPicAdapter extends BaseRecyclerAdapter<CheckPhotoBean> {

    /**
     * Size of the last non-empty list given to setItems, before trimming; only the fifth row's
     * caption reads it.
     */
    private int picCount;

    public AddNewPicAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder gets a null listener instead of the adapter's onItemClickListener.
        return new AddNewPicHolder(inflater.inflate(R.layout.item_add_new_pic, parent, false), null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AddNewPicHolder) holder, getItems().get(position), position);
    }

    @Override
    public void setItems(List<? extends CheckPhotoBean> items) {
        // A null or empty list is ignored, so the previous items and picCount remain as they were.
        if (items != null && !items.isEmpty()) {
            picCount = items.size();
            // Example: 12 photos set picCount to 12, but only the first five, as a subList view of
            // the given list, reach the base adapter.
            if (items.size() > 5) {
                super.setItems(items.subList(0, 5));
            } else {
                super.setItems(items);
            }
        }
    }

    private void bindHolder(AddNewPicHolder holder, CheckPhotoBean item, int position) {
        if (holder == null || item == null) {
            return;
        }

        holder.mImageView.loadImage(item.getPath(), R.drawable.shape_album_picture_add);

        // Positions 0 to 3 get a visible but empty caption, so a recycled row never keeps a count;
        // only position 4 shows the total.
        if (position < 4) {
            holder.mTextView.setVisibility(View.VISIBLE);

            holder.mTextView.setText("");
        } else {
            holder.mTextView.setVisibility(View.VISIBLE);
            // Example: picCount 150 formats the title with "99" followed by the more string, while
            // picCount 12 formats it with "12".
            if (picCount > 99) {
                holder.mTextView.setText(context.getString(R.string.album_add_new_pic_title, "99" + context
                        .getString(R.string.album_more_title)));
            } else {
                holder.mTextView.setText(context
                        .getString(R.string.album_add_new_pic_title, String.valueOf(picCount)));
            }

        }
    }

    /**
     * ButterKnife.bind fills both annotated fields by id in the constructor, so they are set
     * before bindHolder runs.
     */
    class AddNewPicHolder extends ItemViewHolder {
        @BindView(R.id.add_new_pic_img)
        ETNetworkImageView mImageView;
        @BindView(R.id.add_new_pic_txt)
        TextView mTextView;

        public AddNewPicHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            ButterKnife.bind(this, itemView);
        }
    }
}
