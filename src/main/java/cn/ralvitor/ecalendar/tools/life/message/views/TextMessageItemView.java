/*
 * Inflates the time-line layout and shows a given millisecond time as month-day hour:minute.
 */
package cn.ralvitor.ecalendar.tools.life.message.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The time line between messages of a chat. */
public class TextMessageItemView {
    private final View view;
    private final TextView timeText;

    public TextMessageItemView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.chat_time_item, null);
        timeText = (TextView) view.findViewById(R.id.chat_time_text);
    }

    public void setTime(long time) {
        // Uses the device's default locale and time zone, with a new formatter on each call.
        timeText.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
    }

    public View getView() {
        return view;
    }
}
