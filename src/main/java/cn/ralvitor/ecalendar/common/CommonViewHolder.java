/*
 * A RecyclerView holder that caches child view lookups by id and forwards bind and click events to
 * two optional listeners. The adapter calls dispatchItem when binding: OnItemClickListener
 * receives the dispatch and clicks, while ItemEventListener receives binds, clicks and long
 * clicks. The constructor registers only the click listener on the item view, so onLongClick runs
 * only once this holder is also set as its long-click listener.
 */
package cn.ralvitor.ecalendar.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private final SparseArray<View> views;
    private ItemEventListener itemListener;
    private OnItemClickListener clickListener;
    private CommonViewHolder holder;

    public CommonViewHolder(View itemView, OnItemClickListener listener) {
        super(itemView);
        views = new SparseArray<>();
        itemView.setOnClickListener(this);
        clickListener = listener;
        holder = this;
    }

    public <T extends View> T findView(int id) {
        View v = views.get(id);
        // A null lookup is stored too, but SparseArray.get returns null for it, so a missing view
        // is searched again on each call.
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    public CommonViewHolder setText(int id, CharSequence text) {
        TextView textView = findView(id);
        if (text == null) text = "";
        if (textView != null) textView.setText(text);
        return this;
    }

    public void dispatchItem(Object data, int position) {
        if (clickListener != null) clickListener.onItemDispatch(holder, data, position);
        if (itemListener != null) itemListener.onItemBind(this, data);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) clickListener.onItemClick(view, getAdapterPosition());
        if (itemListener != null) itemListener.onItemClick(this, view, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemListener != null) itemListener.onItemLongClick(this, v, getAdapterPosition());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public interface OnItemClickListener {

        void onItemClick(View view, int position);

        void onItemDispatch(CommonViewHolder holder, Object data, int position);
    }


    public interface ItemEventListener {

        void onItemBind(CommonViewHolder holder, Object data);

        void onItemClick(CommonViewHolder holder, View view, int position);

        void onItemLongClick(CommonViewHolder holder, View view, int position);
    }
}
