/*
 * Passes every header and list adapter call straight to the wrapped adapter, adding no behaviour
 * of its own. Its count, ids, views and enabled states are all the inner adapter's. Observers
 * registered here are registered on the inner adapter, so that adapter's change notices reach them
 * directly.
 */
package cn.ralvitor.ecalendar.tools.stickylistheaders;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a sectioned adapter for the expandable list; it passes every call on unchanged.
 */
public class ExpandableStickyListHeadersAdapter implements StickyListHeadersAdapter {
    /**
     * The adapter that receives every forwarded call; it must not be null, since every method
     * dereferences it.
     */
    private final StickyListHeadersAdapter inner;

    public ExpandableStickyListHeadersAdapter(StickyListHeadersAdapter inner) {
        this.inner = inner;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        return inner.getHeaderView(position, convertView, parent);
    }

    @Override
    public long getHeaderId(int position) {
        return inner.getHeaderId(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return inner.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return inner.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registering on the inner adapter means notifyDataSetChanged on it reaches any list view
        // that holds this wrapper.
        inner.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        inner.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return inner.getCount();
    }

    @Override
    public Object getItem(int position) {
        return inner.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return inner.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        // Forwarded, so id-based list state such as checked rows is kept across changes only when
        // the inner adapter's ids are stable.
        return inner.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inner.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return inner.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return inner.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return inner.isEmpty();
    }
}
