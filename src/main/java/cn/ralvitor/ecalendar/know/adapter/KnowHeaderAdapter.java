/*
 * Fills the header of a course page from an ArticleBean: the constructor inflates the header once
 * and keeps its child views, and the caller attaches getHeaderView and then calls bindData
 * whenever the course's data arrives, each call overwriting the texts and the cover.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.know.ArticleBean;
import cn.ralvitor.ecalendar.play.R;

import com.bumptech.glide.Glide;

/**
 * The head of a course page: cover, title, subtitle, how many studied it, and its price (or
 * "free").
 */
public class KnowHeaderAdapter {
    private final Activity activity;
    private final View headerView;
    private final View contentView;
    private final ImageView coverImage;
    private final TextView titleText;
    private final TextView subtitleText;
    private final TextView readerText;
    private final TextView priceText;

    public KnowHeaderAdapter(Activity activity) {
        this.activity = activity;
        // Inflated with no parent, so nothing attaches it here; the caller adds the returned view
        // where it belongs.
        headerView = activity.getLayoutInflater().inflate(R.layout.know_topic_header, null);
        contentView = headerView.findViewById(R.id.know_header_content);
        coverImage = (ImageView) headerView.findViewById(R.id.know_header_cover);
        titleText = (TextView) headerView.findViewById(R.id.know_header_title);
        subtitleText = (TextView) headerView.findViewById(R.id.know_header_subtitle);
        readerText = (TextView) headerView.findViewById(R.id.know_header_readers);
        priceText = (TextView) headerView.findViewById(R.id.know_header_price);
    }

    public View getHeaderView() {
        return headerView;
    }

    public View getContentView() {
        return contentView;
    }

    public void bindData(ArticleBean data) {
        if (data == null) {
            return;
        }
        // Without content, the title, subtitle and cover keep whatever an earlier bind set, while
        // readers and price are still updated.
        if (data.content != null) {
            titleText.setText(data.content.title);
            subtitleText.setText(data.content.subtitle);
            Glide.with(activity).load(data.content.cover).into(coverImage);
        }
        // The count comes first and the string resource follows as its suffix.
        readerText.setText(data.reader_num + activity.getString(R.string.format_know_read_num));
        // A missing trade and a price of zero or below both read as free; any positive price is
        // shown after the yuan sign.
        if (data.trade == null || data.trade.price <= 0) {
            priceText.setText(R.string.free);
        } else {
            priceText.setText("¥" + data.trade.price);
        }
    }
}
