/*
 * Lists national holidays from HolidayManager.loadNationalHolidays in a ListView, or shows an
 * empty layout when there are none. Loading the data and inflating the view both happen in
 * onCreate. onCreateView only returns that single cached view, after detaching it from any old
 * parent. The adapter binds each NationalHolidayBean into a reused row holder and shows a year
 * header only on rows whose ifInSameYear flag is false.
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

import cn.ralvitor.ecalendar.common.BaseFragment2;
import cn.ralvitor.ecalendar.manager.HolidayManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.gson.bean.NationalHolidayBean;

import java.util.ArrayList;

public class NationalHolidayListFragment extends BaseFragment2 {
    private View rootView;
    private LinearLayout emptyLayout;
    private ListView listView;
    /**
     * Replaced as a whole by loadHolidays, which may leave it null; initViews checks for that
     * before attaching an adapter, so getCount only runs with a non-empty list.
     */
    private ArrayList<NationalHolidayBean> holidays = new ArrayList<>();

    public static NationalHolidayListFragment newInstance() {
        return new NationalHolidayListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initViews chooses between the list and the empty layout from holidays, so
        // the data is loaded first.
        loadHolidays();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that still has a parent cannot be added to another container, so the cached view
        // is removed from its old parent before it is returned again.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void loadHolidays(){
        holidays = HolidayManager.loadNationalHolidays(getActivity());
    }

    private void initViews() {
        // Inflated with a null parent through getActivity, so it depends on the fragment being
        // attached when onCreate runs.
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_holiday_list, null);
        emptyLayout = rootView.findViewById(R.id.ll_empty);
        listView = rootView.findViewById(R.id.listview);
        if (holidays == null || holidays.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            HolidayAdapter adapter = new HolidayAdapter();
            listView.setAdapter(adapter);
        }
    }

    class HolidayAdapter extends BaseAdapter {

        /**
         * One field reused by every getView call; after each call it points at the holder of the
         * row just bound.
         */
        private HolidayViewHolder holder;

        @Override
        public int getCount() {
            return holidays.size();
        }

        @Override
        public Object getItem(int position) {
            return holidays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and their views cached in a holder stored as the tag;
            // recycled rows get their holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_holiday_item, null);
                holder = new HolidayViewHolder();
                holder.headLayout = convertView.findViewById(R.id.ll_head);
                holder.yearText = convertView.findViewById(R.id.tv_head_year);
                holder.dateText = convertView.findViewById(R.id.tv_date);
                holder.weekdayText = convertView.findViewById(R.id.tv_weekday);
                holder.nameText = convertView.findViewById(R.id.tv_name);
                holder.fangjiaText = convertView.findViewById(R.id.tv_fangjia);
                holder.totalDaysText = convertView.findViewById(R.id.tv_total_days);
                holder.tiaoxiuText = convertView.findViewById(R.id.tv_tiaoxiu);
                convertView.setTag(holder);
            } else {
                holder = (HolidayViewHolder) convertView.getTag();
            }
            NationalHolidayBean data = (NationalHolidayBean) getItem(position);
            // When ifInSameYear is false, the row shows a header with y followed by the str_year
            // string; otherwise the header is hidden.
            if (data.ifInSameYear) {
                holder.headLayout.setVisibility(View.GONE);
            } else {
                holder.headLayout.setVisibility(View.VISIBLE);
                holder.yearText.setText(data.y + getString(R.string.str_year));
            }
            holder.dateText.setText(data.dateStr);
            holder.weekdayText.setText(data.weekStr);
            holder.nameText.setText(data.name);
            // An empty holiday string still shows the label, with a fixed placeholder instead of
            // hiding the line.
            if (TextUtils.isEmpty(data.fangjiaStr)) {
                holder.fangjiaText.setText("假期：无");
            } else {
                holder.fangjiaText.setText("假期：" + data.fangjiaStr);
            }
            // Visibility is set in both branches because a recycled row keeps whatever its last
            // position set; for example, totalDays 0 hides the line and 3 shows it with that
            // count.
            if (data.totalDays == 0) {
                holder.totalDaysText.setVisibility(View.GONE);
            } else {
                holder.totalDaysText.setVisibility(View.VISIBLE);
                holder.totalDaysText.setText("共" + data.totalDays + "天");
            }
            if (TextUtils.isEmpty(data.tiaoxiuStr)) {
                holder.tiaoxiuText.setVisibility(View.GONE);
            } else {
                holder.tiaoxiuText.setVisibility(View.VISIBLE);
                holder.tiaoxiuText.setText("调休：" + data.tiaoxiuStr);
            }
            return convertView;
        }

        class HolidayViewHolder {
            LinearLayout headLayout;
            TextView yearText;
            TextView dateText;
            TextView weekdayText;
            TextView nameText;
            TextView fangjiaText;
            TextView totalDaysText;
            TextView tiaoxiuText;
        }
    }
}
