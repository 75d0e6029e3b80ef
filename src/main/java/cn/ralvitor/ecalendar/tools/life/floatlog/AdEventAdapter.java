/*
 * Shows ad event records in a RecyclerView, one line of text per record. The adapter reads
 * straight from the LinkedList it is given, so the list's owner must call the adapter's notify
 * methods after each change. Each view holder formats its record's fields through one
 * StringBuilder that the whole adapter shares.
 */
package cn.ralvitor.ecalendar.tools.life.floatlog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;
import cn.psea.sdk.ADEventBean;

import java.util.LinkedList;

public class AdEventAdapter extends RecyclerView.Adapter {
    private LinkedList<ADEventBean> events;
    private Context context;
    /**
     * Every holder's bindEvent reuses this builder and empties it first, so text from the previous
     * row never carries over.
     */
    private StringBuilder builder = new StringBuilder();

    public AdEventAdapter(Context context, LinkedList<ADEventBean> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_window_float_view, parent, false);
        return new AdEventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdEventViewHolder viewHolder = (AdEventViewHolder) holder;
        // Looks up by index in the shared list, which stays in range only while the list owner
        // notifies the adapter of every change.
        viewHolder.bindEvent(events.get(position));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class AdEventViewHolder extends RecyclerView.ViewHolder {
        private TextView contentView;

        public AdEventViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }

        public void bindEvent(ADEventBean bean) {
            builder.delete(0, builder.length());
            builder.append(bean.e + "->");
            builder.append("md:" + bean.md);
            builder.append("  c_id:" + bean.c_id);
            // The pos and args parts are appended only when non-null and non-empty. A record with
            // neither gets just the prefix, md and c_id parts.
            if (!TextUtils.isEmpty(bean.pos)) {
                builder.append("  pos:" + bean.pos);
            }
            if (!TextUtils.isEmpty(bean.args)) {
                builder.append("  args:" + bean.args);
            }
            contentView.setText(builder.toString());
        }
    }
}
