/*
 * Lists every alarm from RecordListBuilder.loadAlarms in a ListView built in code. The list
 * reloads on resume, on any event the base fragment delivers, and after the long-press menu
 * changes an item. The alarms list is the adapter's only data, so loadData clears and refills it,
 * then notifies the adapter. Tapping a row opens NoticeDetailActivity for that alarm's eventId.
 * Toggling a row's switch hands the alarm to FindHomeCardPresenter.updateAlarm and broadcasts the
 * read-next-alarm action.
 */
package cn.ralvitor.ecalendar.tools.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.BaseFragment;
import cn.ralvitor.ecalendar.common.BroadcastUtils;
import cn.ralvitor.ecalendar.event.PositionBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.EcalendarItemActions;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataAlarmBean;
import cn.ralvitor.ecalendar.tools.find.model.FindHomeCardPresenter;
import cn.ralvitor.ecalendar.tools.notice.NoticeDetailActivity;
import cn.ralvitor.ecalendar.tools.record.RecordListBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm clocks: time, label and an on/off switch each. A tap opens the alarm for editing, a
 * long press offers the item menu (delete ...).
 */
public class AlarmListFragment extends BaseFragment {
    /**
     * Shared by the click listeners and the adapter. A ListView position indexes straight into it,
     * so it must only change together with notifyDataSetChanged.
     */
    private final ArrayList<EcalendarTableDataAlarmBean> alarms = new ArrayList<>();
    private ListView listView;
    private AlarmAdapter adapter;

    /**
     * Packs the flag into the arguments bundle under the key "isSelect".
     */
    public static AlarmListFragment newInstance(boolean isSelect) {
        AlarmListFragment fragment = new AlarmListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSelect", isSelect);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initViews() {
        // The list view is created here, not in onCreateView, so initViews must run first.
        // onCreateView then returns this same view each time.
        listView = new ListView(getActivity());
        adapter = new AlarmAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                intent.putExtra("dataId", alarms.get(position).eventId);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                new EcalendarItemActions(getActivity()).showItemMenu(alarms.get(position),
                        new EcalendarItemActions.ItemChangeListener() {
                            @Override
                            public void onItemChanged(EcalendarTableDataBean bean) {
                                // Any change made through the item menu, such as a delete, is
                                // picked up by reloading the whole list from storage.
                                loadData();
                            }
                        }, AlarmListFragment.class.getName());
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view may still sit in the container from an earlier view creation. Android refuses
        // to add a view that already has a parent, so it is detached first.
        if (listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView);
        }
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only once the base fragment's dataLoaded flag is set.
        if (dataLoaded) {
            loadData();
        }
    }

    @Override
    public void loadData() {
        // Without an attached activity there is no context for RecordListBuilder, so the call does
        // nothing.
        if (getActivity() == null) {
            return;
        }
        List<EcalendarTableDataAlarmBean> list = new RecordListBuilder(getActivity()).loadAlarms();
        alarms.clear();
        alarms.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleEvent(PositionBean which) {
        loadData();
    }

    @Override
    public boolean shouldHandleEvent(PositionBean which) {
        // Accepts every PositionBean, so each event makes handleEvent reload the whole list.
        return true;
    }

    private class AlarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The alarm's eventId doubles as the row id, the same value a tap sends as dataId.
            return alarms.get(position).eventId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EcalendarTableDataAlarmBean bean = alarms.get(position);
            // A new row is built on each call; convertView is not reused.
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView text = new TextView(parent.getContext());
            // Example: startHour 7 and startMinute 5 with a null or empty title give "07:05", two
            // spaces, then the icon_clock_name string.
            text.setText(CalendarUtils.formatTwoDigits(bean.startHour) + ":" + CalendarUtils.formatTwoDigits(bean.startMinute)
                    + "  " + (bean.title == null || bean.title.isEmpty() ? getString(R.string.icon_clock_name) : bean.title));
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Switch onOff = new Switch(parent.getContext());
            // A focusable child in a ListView row would take the row's clicks, so the switch is
            // made non-focusable to keep the tap and long-press listeners working.
            onOff.setFocusable(false);
            // Any non-zero isRing counts as on; NormalAlarmView stores either 1 or 2.
            onOff.setChecked(bean.isRing != 0);
            onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Acts only when the new state differs from the stored isRing, so a change
                    // that matches the stored state sends no update or broadcast.
                    if (isChecked != (bean.isRing != 0)) {
                        new FindHomeCardPresenter().updateAlarm(bean);
                        BroadcastUtils.sendBroadcastAction(getActivity(),
                                "cn.ralvitor.ecalendar_ACTION_TORRALOR_ECALENDAR_READNEXTALARM");
                    }
                }
            });
            row.addView(onOff);
            return row;
        }
    }
}
