/*
 * Fills up to six entry slots and routes taps on them. initViews collects the six ETADLayout slots
 * in a fixed order. setEntries binds entries to the first slots, tags each bound slot with its
 * index, gives it a tracking event id chosen by the entry type, and makes the remaining slots
 * invisible. onClick reads that index back: when noticeList holds items it opens the ad at the
 * same index; otherwise it reports the click and opens UGCDataListActivity with the entry's type
 * as "intent_pos".
 */
package cn.ralvitor.ecalendar.tools.record;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.HeadEntryBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;

/**
 * 日程管理页中的入口
 */
public class NoticeHeadEntryHolder implements View.OnClickListener {
    private Activity activity;
    private View rootView;
    private LinearLayout upLayout, downLayout;
    /**
     * Slots ll_0 to ll_5 in order; a slot's position in this list is the index stored in its tag.
     */
    private ArrayList<ETADLayout> entryLayouts;
    private ArrayList<HeadEntryBean> entries;
    private ArrayList<AdDex24Bean> noticeList;

    public View getView() {
        return rootView;
    }

    public NoticeHeadEntryHolder(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.layout_notice_head_entry, null);
        upLayout = (LinearLayout) rootView.findViewById(R.id.ll_up);
        downLayout = (LinearLayout) rootView.findViewById(R.id.ll_down);
        entryLayouts = new ArrayList<>();
        entryLayouts.add((ETADLayout) rootView.findViewById(R.id.ll_0));
        entryLayouts.add((ETADLayout) rootView.findViewById(R.id.ll_1));
        entryLayouts.add((ETADLayout) rootView.findViewById(R.id.ll_2));
        entryLayouts.add((ETADLayout) rootView.findViewById(R.id.ll_3));
        entryLayouts.add((ETADLayout) rootView.findViewById(R.id.ll_4));
        entryLayouts.add((ETADLayout) rootView.findViewById(R.id.ll_5));
    }

    public void setEntries(ArrayList<HeadEntryBean> entries) {
        // A null or empty list is ignored, leaving the previous binding in place.
        if (entries == null || entries.size() == 0) {
            return;
        }
        this.entries = entries;
        for (int i = 0; i < entryLayouts.size(); i++) {
            // Tag and listener are cleared first, so a slot that held an entry before keeps no
            // index once it is unused.
            entryLayouts.get(i).setTag(null);
            entryLayouts.get(i).setOnClickListener(null);
            // Entries past the sixth are never shown. Example: 4 entries fill slots 0 to 3, and
            // slots 4 and 5 become INVISIBLE, which, unlike GONE, keeps their space in the layout.
            if (i < entries.size()) {
                entryLayouts.get(i).setVisibility(View.VISIBLE);
                entryLayouts.get(i).setTag(i);
                entryLayouts.get(i).setOnClickListener(this);
                HeadEntryBean temp = entries.get(i);
                ETADLayout entry = entryLayouts.get(i);
                // Each type from 0 to 5 selects its own event id; any other type leaves the slot's
                // previous tracking parameters.
                switch (temp.type) {
                    case 0:
                        entry.setEventParams(-1205, 22, 0);
                        break;
                    case 1:
                        entry.setEventParams(-1202, 22, 0);
                        break;
                    case 2:
                        entry.setEventParams(-1201, 22, 0);
                        break;
                    case 3:
                        entry.setEventParams(-1206, 22, 0);
                        break;
                    case 4:
                        entry.setEventParams(-1204, 22, 0);
                        break;
                    case 5:
                        entry.setEventParams(-1203, 22, 0);
                        break;
                }
                ((TextView) entry.findViewById(R.id.text)).setText(temp.text);
                ((ETNetworkImageView) entry.findViewById(R.id.image)).setImageResource(temp.iconResId);
            } else {
                entryLayouts.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        if (obj == null) {
            return;
        }
        // The tag is the Integer index set in setEntries, unboxed here.
        int index = (int) obj;
        if (noticeList != null && noticeList.size() > 0) {
            // The ad at the same index must exist, so noticeList needs at least as many items as
            // the tapped index plus one.
            entryLayouts.get(index).openAd(noticeList.get(index));
        } else {
            entryLayouts.get(index).reportClick();
            HeadEntryBean temp = entries.get(index);
            Intent intent = new Intent(activity, UGCDataListActivity.class);
            // The entry type becomes the list page's "intent_pos", the same key that
            // NoteEntryHolder fills with 2.
            intent.putExtra("intent_pos", temp.type);
            activity.startActivity(intent);
        }
    }
}
