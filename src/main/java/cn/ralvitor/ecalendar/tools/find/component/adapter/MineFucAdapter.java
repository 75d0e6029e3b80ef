/*
 * Lists FindMenuItem entries in a single row layout, each showing a title, an image and an
 * ETADLayout wrapper. Every holder is created with the adapter's item click listener.
 * onBindViewHolder reads the item at the given position and passes it to bindTool.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindMenuItem;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

public class MineFucAdapter extends BaseRecyclerAdapter<FindMenuItem> {
    public MineFucAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one layout is used, so viewType is ignored. The click listener passed in is
        // whatever the base adapter holds when the row is created.
        return new MineToolHolder(inflater.inflate(R.layout.item_mine_fuc_view, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MineToolHolder toolHolder = (MineToolHolder) holder;
        FindMenuItem entity = getItems().get(position);
        bindTool(toolHolder, entity);
    }

    private void bindTool(MineToolHolder holder, FindMenuItem entity) {
        // Binding is skipped when either argument is null, which leaves the row showing whatever
        // it last held.
        if (holder == null || entity == null) {
            return;
        }
        holder.mFucTitleTxt.setText(entity.getTitle());
        holder.mFucImg.setImageResource(entity.getImageRes());
        // Passes the item's getTongjiUrl and getTongjiType values to the wrapper layout, with 0 as
        // the third argument.
        holder.mFucAdLayout.setTongjiParams(entity.getTongjiUrl(), entity.getTongjiType(), 0);
    }

    /**
     * Its three view fields are filled by ButterKnife.bind in the constructor, so they can be used
     * as soon as the holder exists.
     */
    public class MineToolHolder extends ItemViewHolder {
        @BindView(R.id.fuc_ad_layout)
        ETADLayout mFucAdLayout;
        @BindView(R.id.fuc_img)
        ETNetworkImageView mFucImg;
        @BindView(R.id.fuc_title_txt)
        TextView mFucTitleTxt;

        public MineToolHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            ButterKnife.bind(this, itemView);
        }
    }
}
