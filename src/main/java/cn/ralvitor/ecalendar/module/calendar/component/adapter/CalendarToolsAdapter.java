/*
 * Lists calendar tool entries, each row showing an icon, a title and a round dot whose visibility
 * comes from a per-tool history row in CalendarDatabase. getView asks hasRedRemind whether to show
 * the dot. A click hides the dot, records the click through saveClick, passes the item to the
 * listener and reports the click on the row's ETADLayout. The dot color is recomputed from the
 * current theme on construction and on every notifyDataSetChanged. The database handle is fetched
 * lazily and shared by both history methods.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardToolsBean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.ViewHolder;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历工具Adapter
 */

public class CalendarToolsAdapter extends BaseAdapter {
    /**
     * The adapter's own list; setItems copies entries into it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<CalendarCardToolsBean.ItemsBean> items = new ArrayList<>();
    private ItemClickListener listener;
    private Context context;
    /**
     * Obtained on first use by saveClick or hasRedRemind, then reused by both.
     */
    CalendarDatabase database;
    /**
     * Color for the dot; stays 0 if the context was null when refreshRoundColor ran.
     */
    private int roundColor;
    public CalendarToolsAdapter(Context context){
        this.context = context;
        refreshRoundColor();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call notifyDataSetChanged itself, so the caller must do that for the view to
     * refresh.
     */
    public void setItems(List<CalendarCardToolsBean.ItemsBean> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    private void refreshRoundColor(){
        if(context != null) {
            String token = cn.ralvitor.ecalendar.common.AppSettings.getInstance(context).getThemeName();
            // The theme name is compared case-insensitively, so any capitalization of this key
            // selects the fixed resource color; every other theme uses the shared theme color.
            if (token.toLowerCase().equals("bg_yanzhi_default")) {
                roundColor = context.getResources().getColor(R.color.color_7FAEF8);
            }else {
                roundColor = ThemeColors.themeColor;
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes the dot color before rebinding, so a theme switch shows on the next refresh.
        refreshRoundColor();
        super.notifyDataSetChanged();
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
        // The position doubles as the id, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        try {
            // Reuses convertView when possible and otherwise inflates the item layout; any
            // exception while binding is caught below, and the view is returned as far as it was
            // bound.
            vh = ViewHolder.obtain(context, convertView, R.layout.view_calendar_tools_item);
            convertView = vh.getRootView();
            final ETADLayout layout = (ETADLayout) vh.findView(R.id.layout);
            ETNetworkImageView iconIv = (ETNetworkImageView) vh.findView(R.id.etiv_ad_ic);
            TextView titleTv = (TextView) vh.findView(R.id.tv_ad_title);
            final CustomCircleView circleView = (CustomCircleView) vh.findView(R.id.oval_point);

            final CalendarCardToolsBean.ItemsBean item = (CalendarCardToolsBean.ItemsBean) getItem(position);
            // A null or empty icon URL shows the default drawable instead of loading.
            if(TextUtils.isEmpty(item.getIcon())){
                iconIv.setImageResource(R.drawable.ic_img_default);
            }else {
                iconIv.loadImage(item.getIcon(), -1);
            }

            // Each bound row runs one history query here.
            if(hasRedRemind(item)){
                circleView.setVisibility(View.VISIBLE);
                circleView.setRoundColor(roundColor);
            }else{
                circleView.setVisibility(View.GONE);
            }
            titleTv.setText(item.getTitle());

            // The listener is read at click time, so setting it after binding still works; while
            // it is null a click does nothing, not even hiding the dot.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // Hiding the dot before saving updates the row at once, without waiting
                        // for the next bind.
                        circleView.setVisibility(View.GONE);
                        saveClick(item);
                        listener.onItemClick(items.get(position));
                        layout.reportClick();
                    }
                }
            });

            layout.setEventParams(item.getAd_id(), 99, 0);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return convertView;
    }


    public interface ItemClickListener{
        void onItemClick(CalendarCardToolsBean.ItemsBean item);
    }

    /**
     * 点击工具之后，更新工具的显示次数、设置是否已读标识
     */
    private void saveClick(CalendarCardToolsBean.ItemsBean item){
        //运营的工具类才有有红点，只有这些工具才更新公用字段
        if(item.getRedRemindTime() <= 0){
           return;
        }
        if(database == null) {
            database = CalendarDatabase.getInstance(context);
        }

        AdDex24Bean bean = new AdDex24Bean();
        //把 ad_id 作为数据的唯一标识，存储到 appVersion 字段

        bean.appVersion = "" + item.getAd_id();
        bean.adId = item.getAd_id();
        // Only the first matching row is used: column 0 is its id and column 14 its click count,
        // e.g. a stored count of 3 is written back as 4; with no row a new one is inserted.
        Cursor cursor = database.queryToolsHistoryByAdId(item.getAd_id());
        if (cursor != null && cursor.moveToFirst()) {
            int dbId = cursor.getInt(0);
            int clickData = cursor.getInt(14);
            database.updateToolsHistory(dbId, bean, clickData + 1);
            cursor.close();
        } else {
            database.insertToolsHistory(bean);
        }
    }

    /**
     * Shows the dot when the stored read time in column 15 is earlier than the item's remind time,
     * e.g. read 100 and remind 200 gives true, while 200 and 200 gives false; an error while
     * reading yields false, and the cursor is closed on every path.
     */
    public boolean hasRedRemind(CalendarCardToolsBean.ItemsBean item) {
        if(database == null) {
            database = CalendarDatabase.getInstance(context);
        }
        Cursor cursor = database.queryToolsHistoryByAdId(item.getAd_id());
        if (cursor != null && cursor.moveToFirst()) {
            try {
                long readTime = cursor.getLong(15);
                if(readTime < item.getRedRemindTime()) {
                    return true;
                }
                return false;
            }catch (Exception e){
                return false;
            }finally {
                cursor.close();
            }
        }else {
            if (cursor != null) {
                cursor.close();
            }
            //如果没有工具的点击时间，但是红点字段的提醒时间不为0，也显示小红点
            if(item.getRedRemindTime() > 0){
                return true;
            }else {
                return false;
            }
        }

    }
}
