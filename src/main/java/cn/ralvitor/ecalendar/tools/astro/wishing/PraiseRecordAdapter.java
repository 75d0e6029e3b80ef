/*
 * Shows a list of PraiseRecord rows, each with avatar, nickname and hour:minute, and groups them
 * by day. A date header appears on the first row and on any row whose day differs from the row
 * above it. A marker dot flags records newer than the read time that do not have own equal to 1.
 * Clicking a row's user area hides that row's dot and sends a tracking event built from the item
 * id, the row position and the stats tag. setData supplies the list, read time, item id and tag
 * used by getView and the click listener.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.eloader.image.ETImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class PraiseRecordAdapter extends BaseAdapter {
    private Activity activity;

    /**
     * Taken once in the constructor and used only for its year, so the current-year test uses the
     * year at the time the adapter was created.
     */
    private Calendar calendar;

    private ArrayList<PraiseRecord> records;
    /**
     * A record counts as unread when its praiseTime is later than this value.
     */
    private long readTime;
    private String statsTag = "";
    /**
     * Cast to int when it is passed to the tracking call.
     */
    private long itemId = -1;

    public PraiseRecordAdapter(Activity context) {
        this.activity = context;
        calendar = Calendar.getInstance();
    }

    /**
     * Only stores the values; the list is redrawn only when the caller triggers a refresh.
     */
    public void setData(ArrayList<PraiseRecord> records, long readTime, long itemId, String statsTag) {
        this.records = records;
        this.readTime = readTime;
        this.itemId = itemId;
        this.statsTag = statsTag;
    }

    public void setStatsTag(String statsTag) {
        this.statsTag = statsTag;
    }

    @Override
    public int getCount() {
        if (records != null) {
            return records.size();
        } else {
            return 10;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= getCount()) {
            return null;
        }

        ViewHolder holder;
        // A row view is reused only when its tag holds a ViewHolder; otherwise a new row is
        // inflated and its child views are looked up once and cached in the holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_wishing_praise_record, null);
            holder = new ViewHolder();
            holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.avatarView = (ETNetworkImageView) convertView.findViewById(R.id.image_user_icon);
            // The circle mode is set only at inflation because the holder, and with it this view,
            // is reused for later rows.
            holder.avatarView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
            holder.nickView = (TextView) convertView.findViewById(R.id.text_nickName);
            holder.timeView = (TextView) convertView.findViewById(R.id.text_time);
            holder.dateView = (TextView) convertView.findViewById(R.id.text_date);
            holder.userLayout = (LinearLayout) convertView.findViewById(R.id.ll_user);
            holder.circleView = (CustomCircleView) convertView.findViewById(R.id.custom_circle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PraiseRecord record = records.get(position);
        // The first row always shows its date header. The year is left out when it matches the
        // current year, so only month and day are joined by a dot.
        if (position == 0) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            if (record.year == calendar.get(Calendar.YEAR)) {
                holder.dateView.setText(CalendarUtils.formatTwoDigits(record.month) + "." + CalendarUtils.formatTwoDigits(record.day));
            } else {
                holder.dateView.setText(record.year + "." + CalendarUtils.formatTwoDigits(record.month) + "." + CalendarUtils.formatTwoDigits(record.day));
            }
        } else if (position > 0) {
            // Despite its name, this is the row above, at position - 1.
            PraiseRecord nextRecord = records.get(position - 1);
            // Only neighbouring rows are compared, so two same-day records with another day
            // between them each get a header. Visibility is set in both branches because a
            // recycled row may still carry the previous row's state.
            if (record.year == nextRecord.year && record.month == nextRecord.month && record.day == nextRecord.day) {
                holder.timeLayout.setVisibility(View.GONE);
            } else {
                holder.timeLayout.setVisibility(View.VISIBLE);
                if (record.year == calendar.get(Calendar.YEAR)) {
                    holder.dateView.setText(CalendarUtils.formatTwoDigits(record.month) + "." + CalendarUtils.formatTwoDigits(record.day));
                } else {
                    holder.dateView.setText(record.year + "." + CalendarUtils.formatTwoDigits(record.month) + "." + CalendarUtils.formatTwoDigits(record.day));
                }
            }
        }

        holder.avatarView.loadImage(record.avatar, R.drawable.person_default);
        // Falls back to a fixed default nickname when nick is null or empty.
        if(TextUtils.isEmpty(record.nick)) {
            holder.nickView.setText("爱心历友");
        }else {
            holder.nickView.setText(record.nick);
        }
        holder.timeView.setText(CalendarUtils.formatTwoDigits(record.hour) + ":" + CalendarUtils.formatTwoDigits(record.minute));
        // The dot needs both conditions: the praise is newer than readTime, and own is not 1.
        if (record.praiseTime > readTime && record.own != 1) {
            holder.circleView.setVisibility(View.VISIBLE);
        } else {
            holder.circleView.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a recycled row reports its current position
        // and record.
        holder.userLayout.setOnClickListener(new PraiseClickListener(position, holder, record));

        return convertView;
    }

    /**
     * Holds the position, holder and record from the bind that created it.
     */
    class PraiseClickListener implements View.OnClickListener {
        int position;
        ViewHolder holder;
        PraiseRecord record;

        public PraiseClickListener(int position, ViewHolder holder, PraiseRecord record) {
            this.position = position;
            this.holder = holder;
            this.record = record;
        }

        @Override
        public void onClick(View v) {
            if (holder == null || record == null) {
                return;
            }

            // Acts only on clicks from the user area. Hiding the dot changes only the view: the
            // record and readTime stay the same, so the dot comes back the next time the row is
            // bound.
            if (v == holder.userLayout) {
                holder.circleView.setVisibility(View.GONE);
                // The position is sent as a one-based number appended to the event label, so the
                // first row gives "-7.2.1".
                AdEventTracker.trackEventWithCm("icon_click", (int) itemId, 5, 0,
                         "-7.2." + (position + 1), "", statsTag);
            }
        }
    }

    /**
     * Caches the child views of one row so that a reused row does not look them up again.
     */
    class ViewHolder {
        private LinearLayout timeLayout;
        private ETNetworkImageView avatarView;
        private TextView nickView;
        private TextView timeView;
        private TextView dateView;
        private LinearLayout userLayout;
        private CustomCircleView circleView;
    }
}
