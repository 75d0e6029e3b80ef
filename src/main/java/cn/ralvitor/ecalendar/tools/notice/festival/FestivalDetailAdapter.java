/*
 * Turns a list of FestivalItem sections into list rows built in code. setData swaps the backing
 * list, and getView builds each row as a vertical box with an optional bold title above the
 * content text. The activity given to the constructor supplies both the context for the views and
 * the screen density used for padding.
 */
package cn.ralvitor.ecalendar.tools.notice.festival;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The sections of a festival's description after the first (which the header shows).
 */
public class FestivalDetailAdapter extends BaseAdapter {
    private final Activity activity;
    private ArrayList<FestivalItem> items = new ArrayList<>();

    public FestivalDetailAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(ArrayList<FestivalItem> items) {
        // A null list becomes an empty one, so getCount and getItem never see null. The given list
        // is kept by reference. No notifyDataSetChanged is called here, so the caller refreshes
        // the list itself.
        this.items = items == null ? new ArrayList<FestivalItem>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FestivalItem item = items.get(position);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        // This is 15 dp in pixels. At a density of 2.0 it gives 30 px on the sides and 15 px on
        // top and bottom.
        int pad = (int) (15 * activity.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad / 2, pad, pad / 2);
        // A section with no title gets only its content line.
        if (!TextUtils.isEmpty(item.title)) {
            TextView title = new TextView(activity);
            title.setText(item.title);
            title.getPaint().setFakeBoldText(true);
            box.addView(title);
        }
        TextView content = new TextView(activity);
        content.setText(item.content);
        box.addView(content);
        return box;
    }
}
