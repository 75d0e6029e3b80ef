/*
 * Lists the festival records of one type as rows of a title and a day count. loadRows queries the
 * database by type and turns each cursor row into an EcalendarTableDataBean. It counts the days to
 * the record's next date in the solar or lunar calendar, then sorts the rows. load() copies the
 * result into the rows list that RowAdapter and both click handlers read by position. Loading
 * happens only while the page is active: on onResume, on setActive(true) once the view exists, and
 * after the long-press menu reports a change.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.EcalendarDateHelper;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.nongliManager.CnNongLiManager;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A list of birthdays, anniversaries and countdowns (type -8 all, -4 birthdays, -5
 * anniversaries, -6 countdowns, -7 festivals), soonest first, each with the days until its next
 * date. A tap opens it, a long press offers the item menu. The list loads when the page becomes
 * active and reloads each time it does.
 */
public class FestivalListFragment extends Fragment {

    /**
     * Called after EcalendarItemActions has handled a tap, with this fragment's list.
     */
    public interface ItemClickListener {
        void onItemClick(ListView listView);
    }

    /** One row: the record and the days until its next date (negative once passed). */
    static class Row {
        EcalendarTableDataBean bean;
        /**
         * First element of the calcRepeatDate result; 0 means the date is today.
         */
        int days;
    }

    private int type;
    private boolean active;
    /**
     * Set only by the three-argument newInstance; null means no callback after a tap.
     */
    private ItemClickListener itemClickListener;
    private ListView listView;
    /**
     * Cleared and refilled in place by load, so adapter positions and click positions always index
     * the same list.
     */
    private final ArrayList<Row> rows = new ArrayList<>();
    private RowAdapter adapter;

    public static FestivalListFragment newInstance(boolean active, int type) {
        return newInstance(active, type, null);
    }

    public static FestivalListFragment newInstance(boolean active, int type, ItemClickListener listener) {
        FestivalListFragment fragment = new FestivalListFragment();
        Bundle args = new Bundle();
        args.putBoolean("active", active);
        args.putInt("type", type);
        fragment.setArguments(args);
        fragment.itemClickListener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to -8 (all types) when arguments or the key are missing.
        type = getArguments() != null ? getArguments().getInt("type", -8) : -8;
        // An inactive page skips loading in onResume until setActive(true) is called.
        active = getArguments() != null && getArguments().getBoolean("active");
        listView = new ListView(getActivity());
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rows directly because the list has no header rows.
                new EcalendarItemActions(getActivity()).onItemClick(rows.get(position).bean);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(listView);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new EcalendarItemActions(getActivity()).showItemMenu(rows.get(position).bean,
                        new EcalendarItemActions.ItemChangeListener() {
                            @Override
                            public void onItemChanged(EcalendarTableDataBean bean) {
                                // Reloads so that an edit or a deletion from the menu shows at
                                // once.
                                load();
                            }
                        }, FestivalListFragment.class.getName());
                // Returning true consumes the long press so that no tap follows it.
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (active) {
            load();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        // Before onCreateView there is no list or adapter, so no load happens here.
        if (active && listView != null) {
            load();
        }
    }

    public ListView getListView() {
        return listView;
    }

    private void load() {
        // A detached fragment has no context to open the database with.
        if (getActivity() == null) {
            return;
        }
        rows.clear();
        rows.addAll(loadRows(getActivity(), type));
        adapter.notifyDataSetChanged();
    }

    /** The records of a type with their days to go, the nearest coming one first, passed ones last. */
    static ArrayList<Row> loadRows(Context context, int type) {
        ArrayList<Row> list = new ArrayList<>();
        // A null cursor yields an empty list.
        Cursor c = CalendarDatabase.getInstance(context).queryFestivalsByType(type);
        if (c == null) {
            return list;
        }
        int[] now = CalendarUtils.getCurrentDateTime();
        // Today's lunar date feeds the lunar branch below, which passes lunarNow[6] == 1 where the
        // solar branch passes false.
        long[] lunarNow = new CnNongLiManager().calGongliToNongli(now[0], now[1], now[2]);
        while (c.moveToNext()) {
            int subCatId = c.getInt(c.getColumnIndex("sub_catid"));
            EcalendarTableDataBean bean = EcalendarDateHelper.createBean(2, subCatId);
            bean.eventId = c.getInt(c.getColumnIndex("id"));
            bean.serverId = c.getString(c.getColumnIndex("sid"));
            bean.lineType = 2;
            bean.subCatId = subCatId;
            bean.title = c.getString(c.getColumnIndex("title"));
            bean.note = c.getString(c.getColumnIndex("note"));
            bean.catId = c.getInt(c.getColumnIndex("catId"));
            bean.isRing = c.getInt(c.getColumnIndex("isRing"));
            bean.isNormal = c.getInt(c.getColumnIndex("isNormal"));
            bean.startYear = c.getInt(c.getColumnIndex("syear"));
            bean.startMonth = c.getInt(c.getColumnIndex("smonth"));
            bean.startDate = c.getInt(c.getColumnIndex("sdate"));
            bean.startHour = c.getInt(c.getColumnIndex("shour"));
            bean.startMinute = c.getInt(c.getColumnIndex("sminute"));
            bean.cycle = c.getInt(c.getColumnIndex("cycle"));
            bean.cycleWeek = c.getInt(c.getColumnIndex("cycleweek"));
            bean.data = c.getString(c.getColumnIndex("data"));
            bean.applyExtraData(bean.data);
            Row row = new Row();
            row.bean = bean;
            // isNormal 1 counts from today's solar date; any other value counts from today's lunar
            // date, with the stored start date taken in the same calendar.
            int[] next = bean.isNormal == 1
                    ? EcalendarDateHelper.calcRepeatDate(true, now[0], now[1], now[2], false,
                    bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek)
                    : EcalendarDateHelper.calcRepeatDate(false, (int) lunarNow[0], (int) lunarNow[1], (int) lunarNow[2],
                    lunarNow[6] == 1, bean.startYear, bean.startMonth, bean.startDate, bean.cycle, bean.cycleWeek);
            // Only the day count of the result is kept.
            row.days = next[0];
            list.add(row);
        }
        c.close();
        // Upcoming dates (0 or more) come first in ascending order, then passed ones from the most
        // recent back. For days 3, -2, 0, -10, 7 the order is 0, 3, 7, -2, -10.
        Collections.sort(list, new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                boolean aPast = a.days < 0;
                boolean bPast = b.days < 0;
                if (aPast != bPast) {
                    return aPast ? 1 : -1;
                }
                return aPast ? b.days - a.days : a.days - b.days;
            }
        });
        return list;
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The record id serves as the row id.
            return rows.get(position).bean.eventId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = rows.get(position);
            // The title takes the remaining width with weight 1; the day count sits at the right
            // at its natural width.
            LinearLayout item = new LinearLayout(parent.getContext());
            int pad = (int) (14 * parent.getResources().getDisplayMetrics().density);
            item.setPadding(pad, pad, pad, pad);
            TextView title = new TextView(parent.getContext());
            title.setText(row.bean.title);
            item.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView days = new TextView(parent.getContext());
            Context ctx = parent.getContext();
            // 0 shows the today text, 5 shows the "andhave" prefix, 5 and the day unit, and -3
            // shows the "alreadypass" prefix, 3 and the day unit.
            if (row.days == 0) {
                days.setText(R.string.ugc_count_down_3_str);
            } else if (row.days > 0) {
                days.setText(ctx.getString(R.string.andhave) + row.days + ctx.getString(R.string.day));
            } else {
                days.setText(ctx.getString(R.string.alreadypass) + (-row.days) + ctx.getString(R.string.day));
            }
            item.addView(days);
            return item;
        }
    }
}
