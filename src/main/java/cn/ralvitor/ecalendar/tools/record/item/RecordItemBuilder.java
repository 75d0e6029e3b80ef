/*
 * Base for the builders that turn a record bean into a list row. Subclasses implement the
 * six-argument getItemView. The eight-argument form ignores isDelete and isTiny and delegates to
 * it, so a subclass that needs those flags must override it. applyItemBackground sets a row's
 * padding and background from a status value.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

public abstract class RecordItemBuilder {

    public abstract View getItemView(Activity activity, EcalendarTableDataBean bean, BaseAdapter adapter,
                                     View convertView, boolean loading, int position);

    public View getItemView(Activity activity, EcalendarTableDataBean bean, BaseAdapter adapter,
                            View convertView, boolean loading, int position, boolean isDelete, boolean isTiny) {
        return getItemView(activity, bean, adapter, convertView, loading, position);
    }

    /**
     * DateItemBuilder sets this to the holder of the row it last bound, so one field is shared by
     * every row the builder draws.
     */
    public RecordItemManager.ItemViewHolder viewHolder;

    /**
     * Status 0 gets a top padding of 6.0 passed through dipToPx, and statuses 1 to 3 get no
     * padding. All four use selector_list_bg2, while any other status clears both padding and
     * background.
     */
    public void applyItemBackground(ViewGroup view, View parent, int status) {
        int padding = CalendarUtils.dipToPx(ApplicationManager.appContext, 6.0F);
        if (status == 0) {
            view.setPadding(0, padding, 0, 0);
            parent.setBackgroundResource(R.drawable.selector_list_bg2);
        } else if (status == 1) {
            view.setPadding(0, 0, 0, 0);
            parent.setBackgroundResource(R.drawable.selector_list_bg2);
        } else if (status == 2) {
            view.setPadding(0, 0, 0, 0);
            parent.setBackgroundResource(R.drawable.selector_list_bg2);
        } else if (status == 3) {
            view.setPadding(0, 0, 0, 0);
            parent.setBackgroundResource(R.drawable.selector_list_bg2);
        } else {
            view.setPadding(0, 0, 0, 0);
            parent.setBackgroundDrawable(null);
        }
    }

}
