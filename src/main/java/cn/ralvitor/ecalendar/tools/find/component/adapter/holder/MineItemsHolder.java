/*
 * Binds one section of the mine list. The title text comes from the resource the subclass passes
 * in, and each bind rebuilds the rows from the entity's items, inflating one row per item. Clicks
 * go to the listener given to setListener: a title click reports the holder's view type, and a row
 * click reports that row's item. Without a listener, clicks do nothing.
 */
package cn.ralvitor.ecalendar.tools.find.component.adapter.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.tools.find.component.adapter.MineAdapter;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * A section of the "mine" list (notes, schedules, birthdays, anniversaries): its title and a row
 * per item; a row opens its item, the title the whole kind.
 */
public class MineItemsHolder extends BaseViewHolder {
    private final TextView titleText;
    private final LinearLayout itemsLayout;
    private final TextView emptyText;
    private MineAdapter.ActionListener listener;

    public MineItemsHolder(View itemView, int titleRes) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.mine_items_title);
        itemsLayout = (LinearLayout) itemView.findViewById(R.id.mine_items_layout);
        emptyText = (TextView) itemView.findViewById(R.id.mine_items_empty);
        titleText.setText(titleRes);
    }

    public void setListener(MineAdapter.ActionListener listener) {
        this.listener = listener;
    }

    public void bind(final FindItemEntity entity) {
        // Rows are cleared first because a recycled holder still holds the previous section's
        // rows.
        itemsLayout.removeAllViews();
        List<EcalendarTableDataBean> items = entity.getItems();
        // Null and empty lists both show the empty text; null returns before the row loop, and an
        // empty list just adds no rows.
        emptyText.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        // The listener is read at click time, not at bind time, so setListener may be called after
        // bind.
        titleText.setOnClickListener(v -> {
            if (listener != null) {
                // The holder's view type is passed as the section's kind, so the adapter's view
                // types must match the kinds the listener expects.
                listener.onPositionClick(getItemViewType());
            }
        });
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
        for (final EcalendarTableDataBean bean : items) {
            TextView row = (TextView) inflater.inflate(R.layout.item_mine_items_row, itemsLayout, false);
            // A row shows the title, or the note when the title is empty; e.g. an empty title with
            // the note "Buy milk" shows "Buy milk".
            row.setText(TextUtils.isEmpty(bean.title) ? bean.note : bean.title);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDataClick(bean);
                }
            });
            itemsLayout.addView(row);
        }
    }
}
