/*
 * Builds the night radio's front page from an inflated layout. setListData fills two parallel
 * lists, the programmes and their titles in the ArrayAdapter, so a row's position is also the
 * programme's index. A tap on a row or on the herald's play button reports an index to the
 * ActionListener through onItemSelected. With no listener set, taps do nothing.
 */
package cn.ralvitor.ecalendar.night;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.night.bean.RadioItemBean;
import cn.ralvitor.ecalendar.play.R;

import java.util.ArrayList;

/**
 * The night radio's front page: the coming programme (the herald) with a play button, and the
 * list of programmes. Choosing one reports its position through the action listener.
 */
public class NightHeraldView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final TextView titleView;
    private final TextView summaryView;
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    /**
     * Kept in the same order as the adapter's titles.
     */
    private final ArrayList<RadioItemBean> items = new ArrayList<>();
    private RadioItemBean heraldItem;
    private ActionListener actionListener;

    public NightHeraldView(Context context) {
        this(context, null);
    }

    public NightHeraldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_night_herald, this, true);
        titleView = (TextView) findViewById(R.id.tv_herald_title);
        summaryView = (TextView) findViewById(R.id.tv_herald_summary);
        listView = (ListView) findViewById(R.id.lv_radio_list);
        adapter = new ArrayAdapter<>(context, R.layout.item_night_radio, R.id.tv_radio_title);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_herald_play).setOnClickListener(this);
    }

    public void setOnActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setListData(ArrayList<RadioItemBean> list) {
        items.clear();
        // Both lists are cleared together, and a null list leaves the page empty.
        adapter.clear();
        if (list != null) {
            items.addAll(list);
            for (RadioItemBean item : list) {
                adapter.add(item.title);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void setHeraldItem(RadioItemBean item) {
        heraldItem = item;
        // A null item blanks both texts.
        titleView.setText(item == null ? "" : item.title);
        summaryView.setText(item == null ? "" : item.summary);
    }

    /** Called when the page comes to the front: the list starts at its top. */
    public void onShow() {
        listView.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        if (actionListener != null) {
            // The herald's index is found with indexOf, so by equals. With no herald, or one not
            // in the list (-1), the index falls back to 0, the first programme.
            int index = heraldItem == null ? 0 : items.indexOf(heraldItem);
            actionListener.onItemSelected(Math.max(index, 0));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (actionListener != null) {
            actionListener.onItemSelected(position);
        }
    }
}
