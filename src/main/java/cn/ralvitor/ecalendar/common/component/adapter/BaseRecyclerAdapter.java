/*
 * Keeps a list of items for a RecyclerView and sends the matching change notices when the list is
 * replaced, appended to or shortened. Subclasses must create and bind the rows, because the base
 * versions return null and do nothing. A null list passed to setItems or addItems is ignored, and
 * the click listener is only stored here.
 */
package cn.ralvitor.ecalendar.common.component.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView基类，提供了基本的功能和代码
 *
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * Backing list for every row. It is created once and only ever cleared and refilled, so it is
     * never swapped for the caller's list.
     */
    private List<T> items = new ArrayList<>();
    public Context context;
    public LayoutInflater inflater;
    public OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setItems(List<? extends T> t) {
        if (t == null) {
            return;
        }

        items.clear();
        items.addAll(t);
        notifyDataSetChanged();
    }

    /**
     * The old size is read before appending so the insert notice covers exactly the new rows: 5
     * existing items plus 3 new ones notify positions 5 to 7.
     */
    public void addItems(List<T> t) {
        int orignal = items.size();
        if (t == null) {
            return;
        }

        items.addAll(t);
        notifyItemRangeInserted(orignal, t.size());
    }

    public void removeItem(int position) {
        // Out-of-range positions, including negative ones, are ignored silently.
        if (position >= items.size() || position < 0)
            return;
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so their stored positions move up. For example,
        // with 6 items, removing position 2 leaves 5, and positions 2 and 3 are rebound.
        notifyItemRangeChanged(position, items.size() - position - 1);
    }

    /**
     * This sends no notification, so the RecyclerView still shows the old rows until some later
     * notify call.
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * Returns the live backing list. Changes made through it reach the adapter without any change
     * notice.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //如果不覆写该方法，则由子类实现

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }
}
