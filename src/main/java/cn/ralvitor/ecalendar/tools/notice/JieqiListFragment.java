/*
 * Shows the items from JieqiData.getJieqiList as a list of rows with three items each, and
 * clicking an item hands it to EcalendarItemActions. In onCreate, buildRows first groups the items
 * and flags the first one starting after the start of today, then initView inflates the list and
 * attaches JieqiAdapter. The adapter binds each row's items into three fixed slots and colours the
 * flagged item's date differently.
 */
package cn.ralvitor.ecalendar.tools.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.BaseFragment2;
import cn.ralvitor.ecalendar.common.JieqiData;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.Calendar;

public class JieqiListFragment extends BaseFragment2 {

    private View rootView;
    private ListView listView;
    /**
     * Groups of three items, filled once by buildRows and read by the adapter.
     */
    private ArrayList<EventRow> rows = new ArrayList<EventRow>();

    public static JieqiListFragment newInstance() {
        return new JieqiListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // buildRows runs once per instance, so the highlighted item reflects the day the fragment
        // was created.
        buildRows();
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jieqi_list, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // An empty 8dp text view serves as a top spacer. As a list header it takes list position 0
        // but does not shift the positions the adapter receives.
        TextView footerTextView = new TextView(getActivity());
        footerTextView.setHeight(CalendarUtils.dipToPx(getActivity(), 8.0F));
        listView.addHeaderView(footerTextView);
        JieqiAdapter adapter = new JieqiAdapter();
        listView.setAdapter(adapter);

    }

    private void buildRows() {
        ArrayList<EcalendarTableDataBean> items = JieqiData.getJieqiList();
        EventRow row = new EventRow();
        // Today at 00:00:01 is the cutoff, and the same Calendar is then reused to work out each
        // item's time.
        Calendar current = Calendar.getInstance();
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 1);
        boolean markedCurrent = false;
        // The cutoff is captured here, before the loop overwrites the Calendar.
        long currentMills = current.getTimeInMillis();
        for (int i = 0; i < items.size(); i++) {
            // flag the first item that lies after the start of today
            if (!markedCurrent) {
                EcalendarTableDataBean bean = items.get(i);
                // Only the year through the minute are set, so the seconds stay at 1. An item at
                // 00:00 today equals the cutoff and is not flagged, while one at 06:30 today is.
                current.set(bean.startYear, bean.startMonth - 1, bean.startDate, bean.startHour, bean.startMinute);
                if (current.getTimeInMillis() > currentMills) {
                    // The adapter colours the date of any item whose data is non-empty. The check
                    // stops after the first match, so at most one item is flagged.
                    bean.data = "1";
                    markedCurrent = true;
                }
            }
            // three items per list row
            row.items.add(items.get(i));
            // A row closes after indices 2, 5, 8 and so on, so items 0 to 2 form row 0 and items 3
            // to 5 form row 1.
            if (i % 3 == 2) {
                rows.add(row);
                row = new EventRow();
            }
        }
    }

    class JieqiAdapter extends BaseAdapter {

        /**
         * Holds the views of the row being bound; on reuse it is taken back from the view's tag.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            return rows == null ? 0 : rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_jieqi_item, null);
                holder = new ViewHolder();
                holder.itemLayouts[0] = (LinearLayout) convertView.findViewById(R.id.ll_item0);
                holder.itemLayouts[1] = (LinearLayout) convertView.findViewById(R.id.ll_item1);
                holder.itemLayouts[2] = (LinearLayout) convertView.findViewById(R.id.ll_item2);
                holder.nameViews[0] = (TextView) convertView.findViewById(R.id.tv_name0);
                holder.nameViews[1] = (TextView) convertView.findViewById(R.id.tv_name1);
                holder.nameViews[2] = (TextView) convertView.findViewById(R.id.tv_name2);
                holder.dateViews[0] = (TextView) convertView.findViewById(R.id.tv_date0);
                holder.dateViews[1] = (TextView) convertView.findViewById(R.id.tv_date1);
                holder.dateViews[2] = (TextView) convertView.findViewById(R.id.tv_date2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EventRow row = (EventRow) getItem(position);
            // Item i of the row binds to slot i. The click listener is replaced on every bind, so
            // a recycled view opens the bean it now shows.
            for (int i = 0; i < row.items.size(); i++) {
                final EcalendarTableDataBean bean = row.items.get(i);
                holder.itemLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new EcalendarItemActions(getActivity()).onItemClick(bean);
                    }
                });
                holder.nameViews[i].setText(bean.title);
                // An item flagged by buildRows gets the color_ff8600 colour, and every other item
                // gets color_7f7f7f.
                holder.dateViews[i].setTextColor(!TextUtils.isEmpty(bean.data) ? getResources().getColor(
                        R.color.color_ff8600) : getResources().getColor(R.color.color_7f7f7f));
                // The date reads year, year text, two-digit month, month text, two-digit day, day
                // text, so month 3 and day 5 appear as 03 and 05.
                holder.dateViews[i].setText(bean.startYear + getString(R.string.str_year)
                        + CalendarUtils.formatTwoDigits(bean.startMonth) + getString(R.string.str_month)
                        + CalendarUtils.formatTwoDigits(bean.startDate) + getString(R.string.str_day));
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout[] itemLayouts = new LinearLayout[3];
            TextView[] nameViews = new TextView[3];
            TextView[] dateViews = new TextView[3];
        }
    }

    class EventRow {
        public ArrayList<EcalendarTableDataBean> items = new ArrayList<EcalendarTableDataBean>();
    }
}
