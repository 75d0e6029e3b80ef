/*
 * Gives video list rows a common holder type that passes the item view and click listener
 * unchanged to ItemViewHolder.
 */
package cn.ralvitor.ecalendar.module.video.component.widget.videoholder;

import android.view.View;

import cn.ralvitor.ecalendar.common.component.adapter.BaseRecyclerAdapter;
import cn.ralvitor.ecalendar.common.component.adapter.ItemViewHolder;

public class BaseVideoHolder extends ItemViewHolder {
    public BaseVideoHolder(View view, BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        super(view, onItemClickListener);
    }
}
