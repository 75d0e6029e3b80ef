/*
 * Renders a draggable list of card configuration entries and reports taps on a card's status icon
 * to an outside listener. convert hands each item to bindCard, which sets the title, picks the
 * status icon from canHide() and isHide(), and colors the title from isHide(). bindCard shows the
 * status icon and drag handle only while editMode is on, and setEditMode redraws every row so a
 * switch shows at once. Taps go through CardClickListener, which asks the row's holder for its
 * adapter position only when the click happens.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.net.calendar.CardConfigBean;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class CalendarCardAdapter extends BaseItemDraggableAdapter {

    /**
     * Read by bindCard on every bind and changed only through setEditMode, which triggers a full
     * rebind.
     */
    private boolean editMode;

    private OnCardClickListener listener;

    public CalendarCardAdapter(List data) {
        super(R.layout.item_calendar_card_edit, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The casts require every item to be a CardConfigBean and every holder a CardHolder;
        // anything else throws ClassCastException.
        bindCard((CardHolder) helper, (CardConfigBean) item);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    protected void bindCard(CardHolder holder, CardConfigBean card) {
        if (holder == null || card == null)
            return;

        holder.mTitleTxt.setText(card.module_name);

        // Three icon states: a fixed icon when canHide() is false, another fixed icon for a hidden
        // card, and for a shown card a bitmap decoded on each bind and tinted with
        // ThemeColors.themeColor.
        if (card.canHide()) {
            if (card.isHide()) {
                holder.mStatusImg.setImageResource(R.drawable.home_icon_bianji_weidingyue);
            } else {
                holder.mStatusImg.setImageBitmap(CalendarUtils.tintBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_icon_bianji_yidingyue), ThemeColors.themeColor));
            }
        } else {
            holder.mStatusImg.setImageResource(R.drawable.home_icon_bianji_bukebianji);
        }

        // Title color follows isHide() alone, so it applies even to cards that cannot be hidden:
        // the color_333333 resource when hidden, the theme color when shown.
        holder.mTitleTxt.setTextColor(card.isHide() ? ContextCompat.getColor(mContext, R.color.color_333333) : ThemeColors.themeColor);

        // Both icons switch together; outside edit mode they are GONE and so take no space in the
        // row.
        if (editMode) {
            holder.mStatusImg.setVisibility(View.VISIBLE);
            holder.mDragImg.setVisibility(View.VISIBLE);
        } else {
            holder.mStatusImg.setVisibility(View.GONE);
            holder.mDragImg.setVisibility(View.GONE);
        }

        // The position is read at click time and may be -1 (NO_POSITION) if the holder is not
        // attached. The status icon is only visible in edit mode, so clicks normally arrive only
        // then.
        holder.mStatusImg.setOnClickListener(new CardClickListener(card, holder));
    }

    public static class CardHolder extends BaseViewHolder {

        @BindView(R.id.status_img)
        ImageView mStatusImg;

        @BindView(R.id.title_txt)
        TextView mTitleTxt;

        @BindView(R.id.drag_img)
        ImageView mDragImg;

        public CardHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface OnCardClickListener {

        /**
         * position is the adapter position read at click time, so it can be -1 when the row is not
         * attached.
         */
        void onCardClick(CardConfigBean card, int position);

    }

    /**
     * Two ways to report a position: the public constructor fixes one at creation, the private one
     * keeps the holder and asks it on each click; onClick uses the holder whenever one was given.
     */
    class CardClickListener implements View.OnClickListener {

        private CardConfigBean bean;
        private int position;
        private BaseViewHolder holder;

        public CardClickListener(CardConfigBean bean, int position) {
            this.bean = bean;
            this.position = position;
        }

        private CardClickListener(CardConfigBean bean, BaseViewHolder holder) {
            this.bean = bean;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // Does nothing when no outside listener is set or the card is null.
            if (listener != null && bean != null)
                listener.onCardClick(bean, holder != null ? holder.getAdapterPosition() : position);
        }
    }
}
