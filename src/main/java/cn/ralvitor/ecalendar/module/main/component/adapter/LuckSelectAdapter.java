/*
 * Lists luck options in a RecyclerView, showing each option's title. The item whose title matches
 * the stored selected title gets the selected background, and every other item gets the unselected
 * one. The selected title is read only during binding, so after setSelectedTitle the caller must
 * refresh the list for the highlight to move. Holders get their text view through ButterKnife and
 * pass clicks to the base adapter's listener.
 */
package cn.ralvitor.ecalendar.module.main.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.main.LuckSelectBean;
import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.play.R;

public class LuckSelectAdapter extends BaseRecyclerAdapter<LuckSelectBean>{

    private int itemSize;
    private String selectedTitle;

    public LuckSelectAdapter(Context context) {
        super(context);
        // Pixel size of one item, read once from a dimension resource and exposed through
        // getItemSize so callers can size the list.
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.common_len_100px);
    }

    public int getItemSize() {
        return itemSize;
    }

    public void setSelectedTitle(String selectedTitle) {
        this.selectedTitle = selectedTitle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LuckHolder(inflater.inflate(R.layout.item_luck_select,parent,false),onItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LuckHolder)holder,getItems().get(position));
    }

    private void bindHolder(LuckHolder holder,LuckSelectBean bean){
        if(null==holder || null==bean){
            return;
        }
        holder.mLuckTxt.setText(bean.title);
        // Both branches set a background because a recycled holder keeps the previous item's look.
        if(StringUtils.isEqual(selectedTitle,bean.title)){
            holder.mLuckTxt.setBackgroundResource(R.drawable.shape_luck_selected);
        }else {
            holder.mLuckTxt.setBackgroundResource(R.drawable.shape_luck_unselected);
        }


    }


    class LuckHolder extends ItemViewHolder{

        @BindView(R.id.luck_txt)
        TextView mLuckTxt;

        public LuckHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
            ButterKnife.bind(this,itemView);
        }
    }

}
