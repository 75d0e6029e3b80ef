/*
 * Adapts a list of EcalendarTableDataBean rows for a ListView and hands each row's drawing to
 * RecordItemManager, along with the row's view type, edit mode, scroll state and whether the row
 * is selected. When headers are hidden, rows() builds a filtered copy of dataList on every call.
 * getCount, getItem, getItemViewType and getView all index that same filtered list. setEditMode,
 * setShowHeader and setScrolling only store flags, and their effect shows at the next redraw.
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.tools.record.item.RecordItemManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the note list: date headers (itemType 3) and notes, each drawn by RecordItemManager for
 * its itemType. In edit mode rows show a check mark, checked for the items in selectedItems.
 */
public class NoteListAdapter extends BaseAdapter {
    public List<EcalendarTableDataBean> dataList;
    private final List<EcalendarTableDataBean> selectedItems;
    private final ListView listView;
    private final Activity activity;
    private final RecordItemManager itemManager = new RecordItemManager(true);
    private boolean editMode;
    private boolean showHeader = true;
    private boolean scrolling;

    public NoteListAdapter(ListView listView, List<EcalendarTableDataBean> data, Context context) {
        // This constructor starts with an empty selection and casts the context to Activity, so
        // any other context throws ClassCastException.
        this(listView, data, new ArrayList<EcalendarTableDataBean>(), (Activity) context);
    }

    public NoteListAdapter(ListView listView, List<EcalendarTableDataBean> data,
                           List<EcalendarTableDataBean> selectedItems, Activity activity) {
        this.listView = listView;
        // Null becomes an empty list. A given list is kept by reference, not copied.
        this.dataList = data == null ? new ArrayList<EcalendarTableDataBean>() : data;
        this.selectedItems = selectedItems;
        this.activity = activity;
    }

    public void setData(List<EcalendarTableDataBean> data) {
        dataList = data == null ? new ArrayList<EcalendarTableDataBean>() : data;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Without headers the date rows are left out of the list. */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    private List<EcalendarTableDataBean> rows() {
        if (showHeader) {
            return dataList;
        }
        ArrayList<EcalendarTableDataBean> rows = new ArrayList<>();
        for (EcalendarTableDataBean bean : dataList) {
            if (bean.itemType != 3) {
                rows.add(bean);
            }
        }
        return rows;
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @Override
    public Object getItem(int position) {
        return rows().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        int type = rows().get(position).itemType;
        // Types outside 0-6 map to 6, which keeps every type below getViewTypeCount (7) as
        // ListView requires for recycling. For example, itemType 9 is drawn as type 6.
        return type >= 0 && type < 7 ? type : 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EcalendarTableDataBean bean = rows().get(position);
        // Selection is checked with contains, which uses the beans' equals, so it matches by
        // identity unless the bean class overrides equals.
        return itemManager.getItemView(listView, activity, getItemViewType(position), bean, this, convertView,
                scrolling, position, editMode, selectedItems.contains(bean));
    }
}
