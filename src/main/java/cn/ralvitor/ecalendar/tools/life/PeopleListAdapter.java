/*
 * Turns a list of people into rows, inflating a row only when no recycled view is given and
 * rebinding nick, time and avatar each time. setData swaps the backing list and refreshes the list
 * right away. A row tap opens the person's homepage with that row's user key.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.module.mine.ui.PerHomepageActivity;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.bean.pure.PeopleItemBean;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/** The rows of a list of people: avatar, name and time; a row opens the user's page. */
public class PeopleListAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<PeopleItemBean> items = new ArrayList<>();

    public PeopleListAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Keeps the list itself; notifyDataSetChanged after changing it. */
    public void setData(ArrayList<PeopleItemBean> items) {
        // A null list becomes an empty one, so getCount never sees null.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PeopleItemBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_people_list, parent, false);
        }
        final PeopleItemBean item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_people_nick)).setText(item.nick);
        ((TextView) convertView.findViewById(R.id.tv_people_time)).setText(item.timeString);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_people_avatar);
        // Glide crops the avatar to a circle and shows the default person drawable until it loads.
        // Passing the activity ties the load to the activity's lifecycle.
        Glide.with(activity).load(item.avatar)
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.person_default))
                .into(avatar);
        // The listener is replaced on every bind, so a recycled row opens the user of its current
        // item, not the user it first showed.
        convertView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, PerHomepageActivity.class);
            intent.putExtra("userKey", item.userKey);
            activity.startActivity(intent);
        });
        return convertView;
    }
}
