/*
 * Lists the tools the user has used, each with its use count, and lets the user open or delete
 * one. Records are read from CalendarDatabase on a worker thread and passed to the UI thread
 * through messageHandler. That handler fills the activity's list and either shows the empty view
 * or pushes a copy of the list into the adapter. Opening a tool writes its use back to the
 * database and sets needReload, so onResume queries again when the user comes back. After loading
 * and whenever scrolling stops, adjustListHeight checks which ad layouts are visible so they can
 * record views.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.ToolsHistoryBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.ETBaseListView;
import cn.ralvitor.ecalendar.common.NoticeDialog2;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class HistoryToolsRecordActivity extends EFragmentActivity implements View.OnClickListener {
    private Activity activity;

    private ETIconButtonTextView backButton;

    private ETBaseListView recordListView;
    private LinearLayout noDataView;

    private HistoryRecordAdapter adapter;

    /**
     * The UI-thread list of records; the adapter keeps its own copy, so every change here must be
     * followed by setRecords and notifyDataSetChanged.
     */
    private ArrayList<ToolsHistoryBean> records = new ArrayList<ToolsHistoryBean>();

    /**
     * Set when a tool is opened, so that onResume reloads the counts the open has changed.
     */
    private boolean needReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_tools_record);
        activity = this;
        initViews();
        initListeners();
    }

    private void initViews() {
        setupRootView((RelativeLayout) findViewById(R.id.rl_root));
        recordListView = (ETBaseListView) findViewById(R.id.listView);
        // An 8dp coloured spacer added as a list header; it shifts ListView positions by one, but
        // the adapter passes its own positions to the long-click listener.
        ImageView view = new ImageView(this);
        view.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                CalendarUtils.dipToPx(activity, 8)));
        recordListView.addHeaderView(view);
        recordListView.setDividerHeight(0);
        noDataView = (LinearLayout) findViewById(R.id.ll_nodata);
        backButton = (ETIconButtonTextView) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.textView_title);
        CalendarUtils.applyTitleTheme(backButton, this);
        CalendarUtils.applyTitleTheme(titleView, this);
        initAdapter();
        loadRecords();
    }

    private void initListeners() {
        // i is the adapter position passed from getView, not a ListView position, so it indexes
        // records directly without the header offset.
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                ToolsHistoryBean t = records.get(i);
                showDeleteConfirm(t);
                // The wrapping onLongClick returns true whatever this returns, so this value is
                // ignored.
                return false;
            }
        });
    }

    private void showDeleteConfirm(final ToolsHistoryBean t) {
        final NoticeDialog2 dialog = new NoticeDialog2(activity);
        dialog.setTitleText("提示")
                .setSecondButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setMessage("确定删除使用记录？").setFirstButton("确认", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Deletes every history row for the tool's adId, then removes the same
                        // object from the in-memory list and refreshes the adapter copy.
                        CalendarDatabase.getInstance(activity).deleteToolsHistoryByAdId(t.toolBean.adId);
                        records.remove(t);
                        adapter.setRecords(records);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void loadRecords() {
        // The query runs off the UI thread; results reach the views only through messageHandler,
        // and any exception is printed and nothing is delivered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<ToolsHistoryBean> temp = new ArrayList<ToolsHistoryBean>();
                    Cursor c = CalendarDatabase.getInstance(activity).queryToolsHistory();

                    // Columns are read by index, so this order must match the column order of
                    // queryToolsHistory.
                    if (c != null && c.moveToFirst()) {
                        do {
                            ToolsHistoryBean t = new ToolsHistoryBean();
                            t.id = c.getInt(0);
                            t.toolBean.adId = c.getLong(1);
                            t.toolBean.iconUrl = c.getString(2);
                            t.toolBean.title = c.getString(3);
                            t.toolBean.desc = c.getString(4);
                            t.toolBean.actionUrl = c.getString(5);
                            t.toolBean.dexId = c.getString(6);
                            t.toolBean.key = c.getString(7);
                            t.toolBean.returnType = c.getString(8);
                            t.toolBean.innerType = c.getString(9);

                            t.toolBean.actionType = c.getString(10);
                            t.toolBean.npath = c.getString(11);

                            t.toolBean.postId = c.getInt(12);
                            t.toolBean.requireUserid = c.getInt(13);
                            t.useCount = c.getInt(14);
                            t.lastUseTime = c.getLong(15);
                            // Inner tools with no icon URL get a bundled icon chosen by innerType;
                            // a null returnType would throw here and end the whole load.
                            if (t.toolBean.returnType.equals("inner")&&TextUtils.isEmpty(t.toolBean.iconUrl)) {
                                t.iconRes = ToolUtils.iconForTool(t.toolBean.innerType);
                            }
                            temp.add(t);
                        } while (c.moveToNext());
                    }
                    if (c != null) {
                        c.close();
                    }
                    // Message 0 carries the new list; message 1 runs the visibility check 500ms
                    // later, once the list has had time to lay out.
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = temp;
                    messageHandler.sendMessage(msg);
                    messageHandler.sendEmptyMessageDelayed(1, 500);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }).start();
    }

    private void initAdapter() {
        records.clear();
        adapter = new HistoryRecordAdapter();
        adapter.setRecords(records);
        recordListView.setAdapter(adapter);
        recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // A scroll state of 0 is SCROLL_STATE_IDLE, so the visibility check runs once each
                // time scrolling stops.
                if (i == 0) {
                    adjustListHeight();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
    }

    public void adjustListHeight() {
        try {
            // The visible area starts below the status bar plus a 46dp title bar and ends at the
            // screen height.
            int top = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 46);
            AdLayoutUtils.checkVisibleAds(recordListView, top, ThemeColors.screenHeight);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Replaces the records rather than appending, so reloads on resume do not
                    // duplicate rows; an empty result shows only the no-data view.
                    ArrayList<ToolsHistoryBean> datas = (ArrayList<ToolsHistoryBean>) msg.obj;
                    records.clear();
                    records.addAll(datas);
                    if (records.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        recordListView.setVisibility(View.GONE);
                    } else {
                        recordListView.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        adapter.setRecords(records);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    adjustListHeight();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            close();
        }
    }

    private class HistoryRecordAdapter extends BaseAdapter {
        private AdapterView.OnItemLongClickListener longClickListener;

        public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
            longClickListener = listener;
        }

        private ArrayList<ToolsHistoryBean> records = new ArrayList<ToolsHistoryBean>();

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list do
         * not show until this is called again.
         */
        public void setRecords(ArrayList<ToolsHistoryBean> items) {
            records.clear();
            records.addAll(items);
        }

        @Override
        public int getCount() {
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = ViewHolder.obtain(activity, view, R.layout.more_tools_history_item);
            View convertView = holder.getRootView();
            // adLayout and ll_more_item are the same view, found twice under one id.
            final ETADLayout adLayout = (ETADLayout) holder.findView(R.id.ll_more_tools_1);
            TextView tv_title = (TextView) holder.findView(R.id.tv_title);
            ETADLayout ll_more_item = (ETADLayout) holder.findView(R.id.ll_more_tools_1);
            TextView tv_count = (TextView) holder.findView(R.id.tv_count);
            final ToolsHistoryBean item = (ToolsHistoryBean) getItem(position);
            // Only tracked tools (adId not -1) get ad parameters; the position string is "-2."
            // plus the 1-based row, for example "-2.3" for position 2.
            if (item.toolBean.adId != -1) {
                adLayout.setEventParams(item.toolBean.adId, 2, item.toolBean.isAnchor);
                adLayout.setPosInfo("", "-2." + (position + 1), "");
                adLayout.setTongjiParams("", 1, 0);
            }

            tv_title.setVisibility(TextUtils.isEmpty(item.toolBean.title)?View.INVISIBLE:View.VISIBLE);
            tv_title.setText(item.toolBean.title);

            // The count is shown with the "ci" suffix string appended.
            tv_count.setText(item.useCount+getString(R.string.ci));
            ImageView image_line = (ImageView) holder.findView(R.id.image_line);
            // The divider line is hidden on the last row only; it is set both ways because rows
            // are recycled.
            if(position == getCount()-1){
                image_line.setVisibility(View.GONE);
            }else{
                image_line.setVisibility(View.VISIBLE);
            }
            ll_more_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tool, marks the list for reload on resume and records this use so
                    // its count goes up.
                    adLayout.openAdKeepTask(item.toolBean, true);
                    needReload = true;
                    ToolUtils.saveToDatabase(item.toolBean);
                }
            });
            ll_more_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long clicks are sent to the listener set through setOnItemLongClickListener
                    // with a null AdapterView; returning true stops a normal click from firing as
                    // well.
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(null, view, position, 0);
                    }
                    return true;
                }
            });
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdEventTracker.trackEvent("page_view", -107, 2, 0, "", "");
        // The flag is cleared before reloading, so one open causes one reload.
        if (needReload) {
            needReload = false;
            loadRecords();
        }
    }
}
