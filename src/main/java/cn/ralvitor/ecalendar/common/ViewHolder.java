/*
 * Attaches a holder to an inflated view through the view's tag and memoises findViewById lookups
 * by id, so adapters reuse both the view and its child references. obtain returns the holder
 * already tagged on a recycled view, otherwise it inflates the layout and tags the new view.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * SparseArray based ViewHolder that caches child views by id.
 * <p></p>Easy Use:
 * <p></p>ViewHolder holder=obtain(context,convertView,layoutId);
 */
public class ViewHolder {

    private View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolder(View view) {
        rootView = view;
        // Tagging here is what lets obtain recognise the view when it comes back as convertView.
        rootView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView, int layoutId) {
        // A convertView with any other tag, or none, is ignored and a fresh view is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        View view = View.inflate(context, layoutId, null);
        return new ViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // Ids not found are stored as null and searched again on the next call.
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a mismatched T fails with ClassCastException at the caller.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

}
