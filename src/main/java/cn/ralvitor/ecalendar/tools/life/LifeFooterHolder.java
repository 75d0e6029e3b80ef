/*
 * Inflates the card once in the constructor, then bindItem refreshes its texts and stats for each
 * item and keeps that item for onClick. A share tap sends the title and a link as plain text; any
 * other tap marks the item read, greys the title, opens the item through the ad layout and then
 * tells the base card.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

/**
 * A text card: the item's title with its source and comment count below. The share style adds a
 * share button that hands the item's link to the system's share sheet.
 */
public class LifeFooterHolder extends BaseLifeCard implements View.OnClickListener {
    private final View rootView;
    private final ETADLayout adLayout;
    private final TextView titleView;
    private final TextView fromView;
    private final TextView countView;
    private final TextView shareView;
    /**
     * Set by bindItem and read by onClick, so a tap acts on the item last bound to this card; it
     * is null before the first bind.
     */
    private LifeItemBean item;

    public LifeFooterHolder(Activity activity) {
        this(activity, false);
    }

    public LifeFooterHolder(Activity activity, boolean shareStyle) {
        super(activity);
        rootView = inflater.inflate(R.layout.life_footer_card, null);
        adLayout = (ETADLayout) rootView.findViewById(R.id.layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        fromView = (TextView) rootView.findViewById(R.id.tv_from);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        shareView = (TextView) rootView.findViewById(R.id.tv_share);
        // The plain style hides the button, so its click listener never fires there.
        shareView.setVisibility(shareStyle ? View.VISIBLE : View.GONE);
        adLayout.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindItem(LifeItemBean item, int position, int pos) {
        this.item = item;
        this.position = position;
        adLayout.setEventParams(item.id, pos, item.statsType);
        titleView.setText(item.title);
        // Grey for items already marked read and the headline colour otherwise; onClick marks read
        // under the same "" + id key, so both keys must match.
        titleView.setTextColor(activity.getResources().getColor(isRead("" + item.id) ? R.color.color_919191 : R.color.headline_title_color));
        fromView.setText(TextUtils.isEmpty(item.source) ? item.subject : item.source);
        // A count of zero or less clears the text, so a reused card shows no old count.
        countView.setText(item.commentCount > 0 ? activity.getString(R.string.comment_count_format, item.commentCount) : "");
    }

    @Override
    public void onClick(View v) {
        if (item == null) {
            return;
        }
        if (v == shareView) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Prefers shareLink and falls back to the item's url when shareLink is empty.
            intent.putExtra(Intent.EXTRA_TEXT, item.title + " " + (TextUtils.isEmpty(item.shareLink) ? item.url : item.shareLink));
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_now)));
        } else {
            markRead("" + item.id);
            titleView.setTextColor(activity.getResources().getColor(R.color.color_919191));
            adLayout.openLifeItemWithListener(item, lifeItemListener);
            onItemClicked();
        }
    }
}
