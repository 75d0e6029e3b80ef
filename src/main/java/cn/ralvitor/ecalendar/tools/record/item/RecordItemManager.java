/*
 * Returns the row view for each list item by handing it to a row builder picked by the item's
 * integer type. One builder is cached per type in its own field, and the last one picked is kept
 * in builder, so state carries over from one row to the next. The notebook flag given at
 * construction reaches only the type 3 and type 6 builders. ItemViewHolder is the one holder class
 * that all the builders share.
 */
package cn.ralvitor.ecalendar.tools.record.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;

/**
 * Picks the row builder by item type and caches one builder for each type.
 */
public class RecordItemManager {
    /**
     * Overwritten on every getItemView call, so it always holds the view of the most recent row
     * handed out.
     */
    private View currentView = null;
    private boolean isNoteBookMode;
    /**
     * Set only inside the mapped cases of the switch, and read right after the switch in
     * getItemView.
     */
    private RecordItemBuilder builder;
    private TodoItemView eventBuilder;
    private PicNoteItemView noteBuilder;
    //item for date 按照月份分组显示
    private DateItemBuilder dateBuilder;
    private TodoTitleItemView countdownBuilder;
    private NoteItemView ageBuilder;
    private TaskItemView taskBuilder;

    /**
     * The flag is not used here directly. It is passed to DateItemBuilder and NoteItemView when
     * they are created, so it changes only type 3 and type 6 rows.
     */
    public RecordItemManager(boolean isNoteBookMode) {
        this.isNoteBookMode = isNoteBookMode;
    }

    public View getItemView(ListView listview, Activity activity, int type, EcalendarTableDataBean bean, BaseAdapter adapter,
                            View convertView, boolean loading, int position, boolean isDelete, boolean isTiny) {
        // Types 0, 1, 3, 4, 5 and 6 are mapped. Any other type reuses whichever builder the
        // previous call chose.
        switch (type) {
            case 0:
                // A fresh builder is made whenever a new row is inflated. A recycled row reuses
                // the cached one, whose holder is read back from the view tag.
                if (convertView == null || eventBuilder == null) {
                    eventBuilder = new TodoItemView();
                }
                builder = eventBuilder;
                break;
            case 1:
                // Same rule as type 0: a row inflated from scratch gets a fresh builder, and a
                // recycled row keeps the cached one.
                if (convertView == null || taskBuilder == null) {
                    taskBuilder = new TaskItemView();
                }
                builder = taskBuilder;
                break;
            case 4:
                if (convertView == null || noteBuilder == null) {
                    noteBuilder = new PicNoteItemView();
                }
                builder = noteBuilder;
                break;
            case 3:
                // Type 3 rows are month headers. DateItemBuilder stores the holder of the last row
                // it drew in its own viewHolder field, so a cached instance is reused across every
                // recycled header.
                if (convertView == null || dateBuilder == null) {
                    dateBuilder = new DateItemBuilder(isNoteBookMode);
                }
                builder = dateBuilder;
                break;
            case 6:
                if (convertView == null || ageBuilder == null) {
                    ageBuilder = new NoteItemView(isNoteBookMode);
                }
                builder = ageBuilder;
                break;
            case 5:
                if (convertView == null || countdownBuilder == null) {
                    countdownBuilder = new TodoTitleItemView();
                }
                builder = countdownBuilder;
                break;
            default:
                break;
        }
        // isDelete and isTiny are passed through unchanged. The view returned, whether new or
        // recycled, is the one the adapter shows at this position.
        currentView = builder.getItemView(activity, bean, adapter, convertView, loading, position, isDelete, isTiny);
        return currentView;
    }

    /**
     * Holds the views for every row type. Each builder fills only the ones in its own layout, and
     * DateItemBuilder sets just dividerView and monthText.
     */
    public static class ItemViewHolder {
        /**
         * Fields are package-private, so only builders in this package can fill or read them.
         */
        ViewGroup container;

        ETNetworkImageView pictureView;
        ImageView thumbnailView;
        FrameLayout coverLayout;

        /**
         * DateItemBuilder finds these two by R.id.iv_divider and R.id.tv_month. Both the notebook
         * and the normal date layouts must contain those ids, or the lookups return null.
         */
        ImageView dividerView;
        TextView monthText;
        TextView weekText;
        TextView dateText;
        TextView lunarText;
        ImageView checkIcon;

        View contentLayout;
        TextView titleText;
        TextView subtitleText;

        TextView durationText;
        LinearLayout bottomLayout;
        TextView timeText;
        TextView remainText;
        ImageView iconView;
        TextView tagText;

        TextView countdownText;
        TextView noteText;
        TextView ageText;

        TextView tipText;
        LinearLayout actionLayout;
        ImageView statusIcon;
        ImageView flagIcon;

        CheckBox checkBox;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        ImageView arrowView;
        ImageView indicatorView;

        /**
         * A field stays null on any row whose builder does not set it, so code reading the holder
         * must only touch fields that its own row type fills.
         */
        ViewGroup viewGroup;
        View cellView;
        ImageView bottomLine;
        ImageView pinIcon;
        ImageView ringIcon;
        ImageView timeIcon;
        ImageView typeIcon;
        ImageView voiceIcon;
        ImageView todoSelected;
        CheckBox deleteMark;
        TextView contentText;
        TextView categoryText;
        TextView clockText;
        TextView createTimeText;
        TextView doneCountText;
        TextView noticeTimeText;
        TextView picNumText;
        TextView unSyncText;
        TextView voiceText;
        TextView addressText;
        LinearLayout addressLayout;
        LinearLayout futureNoticeLayout;
        LinearLayout noticeTimeLayout;
        LinearLayout picNumLayout;
        FrameLayout picArea;
        ETNetworkImageView picView;
    }
}
