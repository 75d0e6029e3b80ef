/*
 * Lists weather alarms with one inflated row per alarm, showing an optional icon and a title built
 * from the alarm's type and degree. getView reuses recycled rows through an AlarmHolder kept in
 * the view's tag. It gives each row's layout a click listener bound to that row's alarm, which
 * forwards to the OnAlarmClickListener set on the adapter, if any.
 */
package cn.ralvitor.ecalendar.module.weather.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.AlarmBean;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;
import java.util.List;

public class WeatherAlarmAdapter extends BaseAdapter {

    private List<AlarmBean> alarms = new ArrayList<>();
    private Context context;
    private OnAlarmClickListener listener;

    public WeatherAlarmAdapter(Context context, List<AlarmBean> alarms) {
        this.context = context;
        // The caller's list is kept by reference, not copied. A null list is allowed and gives a
        // count of 0.
        this.alarms = alarms;
    }

    public void setOnAlarmClickListener(OnAlarmClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmHolder holder;
        if (convertView == null) {
            // A new row stores its holder as the tag, so a recycled convertView can hand it back
            // without finding its views again.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weather_alarm, parent, false);
            holder = new AlarmHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AlarmHolder) convertView.getTag();
        }
        if (alarms!= null && !alarms.isEmpty()) {
            AlarmBean alarm = alarms.get(position);
            if (alarm != null) {
                // Both branches set visibility explicitly because a recycled row may still carry
                // the state of the alarm it showed before.
                if (StringUtils.isEmptyOrNull(alarm.icon)) {
                    // 没有图标时隐藏
                    holder.mAlarmImg.setVisibility(View.GONE);
                } else {
                    holder.mAlarmImg.setVisibility(View.VISIBLE);
                    holder.mAlarmImg.loadImage(alarm.icon, R.drawable.blank);
                }
                // 提示语为 类型 + 等级 + “预警”
                String alarmTitle = alarm.type + alarm.degree + context.getString(R.string.weather_alarm_yujing);
                holder.mAlarmTxt.setText(alarmTitle);
                // 点击事件
                holder.mAlarmLayout.setOnClickListener(new AlarmClickListener(alarm));
            }
        }
        return convertView;
    }

    static class AlarmHolder {
        @BindView(R.id.alarm_img)
        ETNetworkImageView mAlarmImg;
        @BindView(R.id.alarm_txt)
        TextView mAlarmTxt;
        @BindView(R.id.alarm_layout)
        LinearLayout mAlarmLayout;

        public AlarmHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public class AlarmClickListener implements View.OnClickListener {

        private AlarmBean alarm;

        public AlarmClickListener(AlarmBean alarm) {
            this.alarm = alarm;
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener is read at click time, so a listener set after the rows were
            // drawn still receives clicks.
            if (listener != null) {
                listener.onAlarmClick(alarm);
            }
        }
    }

    public interface OnAlarmClickListener {
        void onAlarmClick(AlarmBean alarm);
    }
}
