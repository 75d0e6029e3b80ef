/*
 * Builds a vertical header in code: a container of clickable rows that setData rebuilds, with a
 * "my groups" title below it that setHasGroups shows or hides. Each row shows a group's name with
 * its count. A tap passes the group's id, image and name to the listener set through
 * setOnCategorySelectListener. getHeaderView returns the root view for the caller to attach to its
 * list.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.NoteBookGroupBean;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * The fixed groups above the user's note groups (all, ungrouped, system calendar), each with its
 * count, and a title over the user's groups shown while there are some.
 */
public class CategoryHeader {

    public interface OnCategorySelectListener {
        void onSelected(int catId, String image, String labelName);
    }

    private final Activity activity;
    private final LinearLayout headerView;
    private final LinearLayout entries;
    private final TextView groupsTitle;
    private OnCategorySelectListener listener;

    public CategoryHeader(Activity activity) {
        this.activity = activity;
        headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.VERTICAL);
        entries = new LinearLayout(activity);
        entries.setOrientation(LinearLayout.VERTICAL);
        headerView.addView(entries);
        groupsTitle = new TextView(activity);
        // Turns 12 dp into pixels: at density 2 this is 24 px, with half that below the title.
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        groupsTitle.setPadding(pad, pad, pad, pad / 2);
        groupsTitle.setText(R.string.my_groups);
        // Hidden until setHasGroups(true) is called.
        groupsTitle.setVisibility(View.GONE);
        headerView.addView(groupsTitle);
    }

    public void setOnCategorySelectListener(OnCategorySelectListener listener) {
        this.listener = listener;
    }

    public void setData(ArrayList<NoteBookGroupBean> groups) {
        // Removes the old rows so repeated calls replace them rather than adding to them. groups
        // must not be null.
        entries.removeAllViews();
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (final NoteBookGroupBean group : groups) {
            TextView row = new TextView(activity);
            row.setPadding(pad, pad, pad, pad);
            // A negative count shows the name alone. A count of 3 shows the name followed by "
            // (3)".
            row.setText(group.count >= 0 ? group.name + " (" + group.count + ")" : group.name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setData still receives
                    // taps.
                    if (listener != null) {
                        listener.onSelected(group.id, group.image, group.name);
                    }
                }
            });
            entries.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setHasGroups(boolean hasGroups) {
        groupsTitle.setVisibility(hasGroups ? View.VISIBLE : View.GONE);
    }

    public View getHeaderView() {
        return headerView;
    }
}
