package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler adapter over a list of items of any kind; the subclass makes the holders, and each
 * holder binds its item through {@link CommonViewHolder#dispatchItem(Object, int)}.
 */
public abstract class GroupedListAdapter extends RecyclerView.Adapter<CommonViewHolder> {

    public enum LoadMode {
        /** The new items go after the ones already shown. */
        LASE
    }

    protected final Context context;
    private final List<Object> data = new ArrayList<>();

    public GroupedListAdapter(Context context) {
        this.context = context;
    }

    public abstract CommonViewHolder createHolder(ViewGroup parent, int viewType);

    public List<Object> getData() {
        return data;
    }

    public void updateData(LoadMode mode, List<?> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        holder.dispatchItem(data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
