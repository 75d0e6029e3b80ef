/*
 * View holder that forwards debounced taps on its whole item view to an item click listener,
 * passing the holder's current adapter position. It also forwards long presses, but the
 * constructor does not register it as the view's long-click listener, so onLongClick runs only if
 * other code does that.
 */
package cn.ralvitor.ecalendar.common.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.ralvitor.ecalendar.common.component.widget.DebouncedClickListener;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public Context context;
    public BaseRecyclerAdapter.OnItemClickListener clickListener;
    public BaseRecyclerAdapter.OnItemLongClickListener longClickListener;

    public ItemViewHolder(View convertView, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(convertView);
        clickListener = listener;
        this.context = convertView.getContext();

        convertView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // getAdapterPosition is negative, meaning NO_POSITION, while the row is being
                // removed or before it is laid out. Taps in that window are dropped.
                if (clickListener != null && getAdapterPosition() >= 0)
                    clickListener.onItemClick(v, getAdapterPosition());
            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null && getAdapterPosition() >= 0)
            longClickListener.onItemLongClick(v, getAdapterPosition());

        // Returns true so the long press is consumed, even when no listener is set.
        return true;
    }
}
