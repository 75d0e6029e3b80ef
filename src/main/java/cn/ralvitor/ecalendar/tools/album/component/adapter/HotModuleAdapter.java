/*
 * Lists modules in a RecyclerView, each row showing the module's cover image, over an add-picture
 * placeholder, and the module's name. Rows are created with the adapter's onItemClickListener, so
 * taps go through the base adapter's listener, and each bind reads its item from getItems by
 * position.
 */
package cn.ralvitor.ecalendar.tools.album.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

public class HotModuleAdapter extends BaseRecyclerAdapter<ModuleBean> {

    public HotModuleAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes whatever listener is set when the row is created; a listener set later does not
        // reach holders made before it through this call.
        return new HotModuleHolder(inflater.inflate(R.layout.item_album_hot_module, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HotModuleHolder) holder, getItems().get(position), position);
    }

    private void bindHolder(HotModuleHolder holder, ModuleBean item, int position) {
        // A null item returns early, so a recycled row keeps showing the cover and name it last
        // had.
        if (holder == null || item == null) {
            return;
        }
        holder.mHotModuleImg.loadImage(item.getCover(), R.drawable.shape_album_picture_add);
        holder.mHotModuleTxt.setText(item.getName());
    }

    class HotModuleHolder extends ItemViewHolder {
        @BindView(R.id.hot_module_img)
        ETNetworkImageView mHotModuleImg;
        @BindView(R.id.hot_module_txt)
        TextView mHotModuleTxt;

        public HotModuleHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            ButterKnife.bind(this, itemView);
        }
    }
}
