/*
 * Fills the row from the event in the constructor. A tap on the add button hands the event to the
 * platform calendar's insert screen, which does the writing. The share link is used only as a
 * fallback description.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralvitor.ecalendar.play.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An event of a post (a show, a match, a sale): its title, time and place, and a button that puts
 * it into the calendar with its reminder.
 */
public class RemindItemView extends LinearLayout implements View.OnClickListener {
    private final LifeEvent event;
    private final String shareLink;

    public RemindItemView(Activity activity, LifeEvent event, String shareLink) {
        super(activity);
        this.event = event;
        this.shareLink = shareLink;
        LayoutInflater.from(activity).inflate(R.layout.life_remind_item, this, true);
        // Month-day and 24-hour time in the device locale; the year is not shown.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        ((TextView) findViewById(R.id.tv_remind_title)).setText(event.title);
        String time = format.format(new Date(event.startTime));
        // The end is appended only when it is after the start, so an equal or earlier end shows
        // the start alone, as in "03-05 19:30".
        if (event.endTime > event.startTime) {
            time += " - " + format.format(new Date(event.endTime));
        }
        ((TextView) findViewById(R.id.tv_remind_time)).setText(time);
        TextView address = (TextView) findViewById(R.id.tv_remind_address);
        address.setText(event.address);
        // The address line is hidden when the address is empty or null.
        address.setVisibility(TextUtils.isEmpty(event.address) ? GONE : VISIBLE);
        findViewById(R.id.btn_remind_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The end falls back to the start when it is not after it, matching the time shown. The
        // description prefers the event url over the share link, and HAS_ALARM 1 asks for a
        // reminder.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.startTime)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.endTime > event.startTime ? event.endTime : event.startTime)
                .putExtra(CalendarContract.Events.TITLE, event.title)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.address)
                .putExtra(CalendarContract.Events.DESCRIPTION, TextUtils.isEmpty(event.url) ? shareLink : event.url)
                .putExtra(CalendarContract.Events.HAS_ALARM, 1);
        // A device may have no app for calendar inserts; the catch turns that case into a toast.
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.no_app_can_use, Toast.LENGTH_SHORT).show();
        }
    }
}
