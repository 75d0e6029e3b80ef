/*
 * A list adapter over its own copy of RadioItemBean rows, drawn with the light history item
 * layout: a dark grey title for ordinary rows, and a red title with a playing GIF for the row
 * whose position equals PlayQueue.currentIndex. setItems replaces the contents and refreshes the
 * list, but ignores null or empty input, so the previous rows remain. setGifPlaying only stores
 * the flag, which takes effect the next time the current row is bound. Rows keep a ViewHolder tag
 * for reuse and report stats with source 0.
 */
package cn.ralvitor.ecalendar.night;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class RadioHistoryAdapter extends BaseAdapter {

    /**
     * The adapter's own copy, filled only by setItems.
     */
    private ArrayList<RadioItemBean> items = new ArrayList<>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

    public RadioHistoryAdapter() {
    }

    @Override
    public Object getItem(int position) {
        return getRadioItem(position);
    }

    /**
     * A null or empty list leaves the current rows and draws nothing new, so this method cannot
     * empty the adapter.
     */
    public void setItems(ArrayList<RadioItemBean> list) {
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    private boolean gifPlaying = false;

    public void setGifPlaying(boolean gifPlaying) {
        this.gifPlaying = gifPlaying;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0..getCount()-1.
     */
    public RadioItemBean getRadioItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioItemBean radioItem = getRadioItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_night_talk_history_item,
                    null);
            holder.layout = (ETADLayout) convertView.findViewById(R.id.layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_author);
            holder.statusView = (GifImageView) convertView.findViewById(R.id.img_status);
            holder.playCountView = (TextView) convertView.findViewById(R.id.tv_play_count);
            holder.clickCountView = (TextView) convertView.findViewById(R.id.tv_click_count);
            holder.discussCountView = (TextView) convertView.findViewById(R.id.tv_discuss_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Compares this adapter's position with PlayQueue's index, so the marked row is right only
        // when this list is in the same order as PlayQueue's list.
        if (PlayQueue.currentIndex == position) {
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setImageResource(R.drawable.night_talk_gif);
            holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.color_d03d3d));
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shouyinji_hong, 0, 0, 0);
            // The GIF runs only while gifPlaying is true; otherwise it is shown stopped.
            NightTalkHelper.setGifAnimating(holder.statusView, gifPlaying);
        } else {
            // Non-current rows hide the GIF view rather than stopping it, which resets a recycled
            // row that was marked earlier.
            holder.titleView.setTextColor(parent.getContext().getResources().getColor(R.color.color_333333));
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_shouyinji_hei, 0, 0, 0);
            holder.statusView.setVisibility(View.GONE);
        }

        holder.titleView.setText(radioItem.title);
        holder.authorView.setText(dateFormat.format(new Date(radioItem.time)));
        holder.playCountView.setText(CalendarUtils.formatCount(radioItem.playCount));
        // Each count label is hidden when its count is zero or less.
        holder.playCountView.setVisibility(radioItem.playCount > 0 ? View.VISIBLE : View.GONE);
        holder.clickCountView.setText(CalendarUtils.formatCount(radioItem.clickCount));
        holder.clickCountView.setVisibility(radioItem.clickCount > 0 ? View.VISIBLE : View.GONE);
        holder.discussCountView.setText(CalendarUtils.formatCount(radioItem.discussCount));
        holder.discussCountView.setVisibility(radioItem.discussCount > 0 ? View.VISIBLE : View.GONE);
        // If setting the stats parameters throws, the error is printed and the fully bound row is
        // still returned. This list reports source 0, while the history dialog reports source 1.
        try {
            holder.layout.setTongjiParams(radioItem.id, 10, 0);
            JSONObject extObj = new JSONObject();
            extObj.put("source", 0);
            holder.layout.setPosInfo(radioItem.posInfo,"",extObj.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return convertView;
    }

    /**
     * Stored as each row's tag so a recycled view is bound without looking up its children again.
     */
    private class ViewHolder {
        public ETADLayout layout;
        public TextView titleView;
        public TextView authorView;
        public GifImageView statusView;
        TextView playCountView;
        TextView clickCountView;
        TextView discussCountView;
    }
}
