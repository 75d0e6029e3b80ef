/*
 * Builds and fills one article row. The constructor inflates the layout and looks up its child
 * views once, bindItem (reached through bind or bindWithIndex) copies an article's fields into
 * those views, and onClick opens a detail screen for the bound article. The bound article, the
 * purchased-dot flag, and the content info and topic id from setContentInfo are kept as state, so
 * a click always uses the values from the most recent bind and set call. listType, fixed at
 * construction, picks the position id pattern, whether the try label can show and whether the
 * price row is visible.
 */
package cn.ralvitor.ecalendar.know.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.gson.know.ArticleAuthorBean;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleBean;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleContentBean;
import cn.ralvitor.ecalendar.bean.gson.know.ArticleTradeBean;
import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.know.home.KnowClassDetailActivity;
import cn.ralvitor.ecalendar.know.home.KnowTopicDetailsActivity;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.eloader.image.ETImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowArticleItem implements View.OnClickListener {
    private View                itemView;  // listview item view
    private Activity            activity;
    private ArticleBean         article;
    private ETADLayout          adLayout;
    private Resources           resources;
    private ETNetworkImageView  coverImage;
    private ImageView           typeIcon;
    private ImageView           recommendIcon;
    private CustomCircleView    purchasedDot;
    private TextView            titleText;
    private TextView            authorText;
    private TextView            timeText;
    private TextView            readNumText;
    private TextView            labelText;
    private TextView            originPriceText;
    private TextView            priceText;
    private View                divider;
    private LinearLayout priceLayout;
    /**
     * Set from the dot argument on each bind and cleared by a click, so the dot disappears once
     * the row is tapped.
     */
    private boolean             dotVisible;
    /**
     * contentInfo and topicId change only through setContentInfo; if it was never called, a click
     * sends "" and -1.
     */
    private String contentInfo = "";
    private long topicId = -1;

    // selects the position id prefix and whether the price row is shown
    private int listType = 0;

    public KnowArticleItem(Activity activity, int listType) {
        this.activity = activity;
        this.listType = listType;
        // Inflated without a parent, so the layout's root params take effect only once the list
        // attaches the view.
        itemView = LayoutInflater.from(activity).inflate(R.layout.view_item_know_arts, null);
        adLayout = itemView.findViewById(R.id.et_ad);
        // The whole row is the click target; onClick reacts only when the clicked view is this
        // itemView.
        itemView.setOnClickListener(this);
        resources = itemView.getResources();

        coverImage = itemView.findViewById(R.id.iv_pic);
        coverImage.setDisplayMode(ETImageView.DisplayMode.ROUNDED);
        coverImage.setImageRoundedPixel(CalendarUtils.dipToPx(activity, 4));
        typeIcon = itemView.findViewById(R.id.iv_section_type);
        recommendIcon = itemView.findViewById(R.id.iv_rcmd);
        purchasedDot = itemView.findViewById(R.id.item_know_purchased_dot);
        titleText = itemView.findViewById(R.id.tv_title);
        authorText = itemView.findViewById(R.id.tv_author_nick);
        timeText = itemView.findViewById(R.id.tv_release_time);
        readNumText = itemView.findViewById(R.id.tv_read_num);
        labelText = itemView.findViewById(R.id.label_view);
        originPriceText = itemView.findViewById(R.id.tv_origin_price);
        priceText = itemView.findViewById(R.id.tv_price);
        divider = itemView.findViewById(R.id.div);
        priceLayout = itemView.findViewById(R.id.ll_price);
    }

    public View getView() {
        return itemView;
    }

    /**
     * Passes sourceType 0, so with list types 4 and 5 the position id reads "-1.3.0.N" or
     * "-1.2.0.N".
     */
    public void bind(ArticleBean article, int position, int totalCount, String posInfo) {
        bindItem(article, position, totalCount, posInfo, 0, false);
    }

    public void bindWithIndex(ArticleBean article, int position, int totalCount, String posInfo, int sourceType) {
        bindItem(article, position, totalCount, posInfo, sourceType, false);
    }

    /**
     * A null article returns before any view is touched, so a recycled row keeps whatever it
     * showed before.
     */
    public void bindItem(ArticleBean article, int position, int totalCount, String posInfo, int sourceType, boolean dot) {
        if (article == null) {
            return;
        }
        dotVisible = dot;
        this.article = article;
        String contentModel = "";
        if (article.content_model != null){
            contentModel = article.content_model.toString();
        }
        adLayout.setEventParams((int) article.id, 27, 0);
        // Position ids count from 1. For example, listType 1 with cat_id 7 at position 2 gives
        // "-2.7.3". A listType outside 0 to 8 leaves posId empty.
        int pos = position + 1;
        String posId = "";
        switch (listType) {
            case 0:
                posId = "-1.4." + pos;
                break;
            case 1:
                posId = "-2." + article.cat_id + "." + pos;
                break;
            case 2:
                posId = "-3." + pos;
                break;
            case 3:
                posId = "-1.5." + pos;
                break;
            case 4:
                posId =  "-1.3." + sourceType + "." + pos;
                break;
            case 5:
                posId =  "-1.2." + sourceType + "." + pos;
                break;
            case 6:
                posId =  "-4." + pos;
                break;
            case 7:
                posId = "-1.7." + pos;
                break;
            case 8:
                posId = "-5." + pos;
                break;
        }
        adLayout.setPosInfo(contentModel, posId, posInfo);
        // Section types 1 and 2 get the listen and video icons; any other value, 0 included, gets
        // the read icon.
        if (article.section_type == 1) {
            typeIcon.setImageResource(R.drawable.icon_listen);
        } else if (article.section_type == 2) {
            typeIcon.setImageResource(R.drawable.icon_video);
        } else {
            typeIcon.setImageResource(R.drawable.icon_read);
        }
        if (article.is_recommend == 1) {
            recommendIcon.setVisibility(View.VISIBLE);
        } else {
            recommendIcon.setVisibility(View.GONE);
        }
        String readNumStr;
        // A reader count of zero or less clears the text, so a reused row never shows the previous
        // article's count.
        if (article.reader_num > 0) {
            readNumStr = CalendarUtils.formatCount(article.reader_num) + resources.getString(R.string.format_know_read_num);
            readNumText.setText(readNumStr);
        } else {
            readNumText.setText("");
        }
        // The label follows this precedence: level_type 0 always shows the topic label, even for
        // listType 3. Otherwise listType 3 hides it. Otherwise it shows only when can_try is 1 and
        // section_type is 0, 1 or 2, each with its own try text.
        if (article.level_type == 0) {
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(R.string.know_topic);
        } else if (listType == 3){
            labelText.setVisibility(View.GONE);
        } else {
            if (article.can_try == 1) {
                labelText.setVisibility(View.VISIBLE);
                if (article.section_type == 0) {
                    labelText.setText(R.string.try_text);
                } else if (article.section_type == 1) {
                    labelText.setText(R.string.try_audio);
                } else if (article.section_type == 2) {
                    labelText.setText(R.string.try_video);
                } else {
                    labelText.setVisibility(View.GONE);
                }
            } else {
                labelText.setVisibility(View.GONE);
            }
        }
        ArticleAuthorBean author = article.author;
        String authorName = "";
        // The author name stays empty when the author is missing or its nick is empty.
        if (author != null) {
            if (!TextUtils.isEmpty(author.nick)) {
                authorName = author.nick;
            }
        }
        authorText.setText(authorName);
        ArticleContentBean content = article.content;
        String coverUrl = "";
        String title = "";
        // Without content, both the cover URL and the title stay empty.
        if (content != null) {
            coverUrl = content.cover;
            if (content.title != null) {
                title = content.title.trim();
            }
        }
        titleText.setText(title);
        String timeStr = "";
        if (content != null) {
            // Topics (level_type 0) show an update count taken from content.total. Other items
            // convert media_time from seconds to milliseconds for formatDuration, and a media_time
            // of 0 leaves the text empty.
            if (article.level_type == 0) {
                timeStr = activity.getString(R.string.update_number, content.total);
            } else if (content.media_time != 0) {
                long duration = content.media_time * 1000L;
                timeStr = formatDuration(duration);
            }
        }
        timeText.setText(timeStr);
        // The divider beside the time text is hidden whenever that text is empty.
        divider.setVisibility(TextUtils.isEmpty(timeStr) ? View.GONE : View.VISIBLE);
        coverImage.loadImage(coverUrl, -1);
        // List types 2 and 3 make the price row INVISIBLE, which keeps its space in the layout.
        // Other types first reset the original price and price text, so a reused row drops old
        // values. With a null trade the row stays visible but blank.
        if (listType == 3 || listType == 2) {
            priceLayout.setVisibility(View.INVISIBLE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            ArticleTradeBean trade = article.trade;
            originPriceText.setVisibility(View.GONE);
            priceText.setText("");
            if (trade != null) {
                // The struck-through original price appears only when trade_status is 2 and
                // origin_price is positive.
                if (trade.trade_status == 2 && trade.origin_price > 0) {
                    originPriceText.setVisibility(View.VISIBLE);
                    originPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    originPriceText.setText("¥" + trade.origin_price);
                }
                // A positive price is shown at 13dp, red-toned when trade_status is 2 and gray
                // otherwise; zero or less shows the free text at 12dp in gray.
                if (trade.price > 0) {
                    priceText.setText("¥" + trade.price);
                    priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    if (trade.trade_status == 2) {
                        priceText.setTextColor(activity.getResources().getColor(R.color.color_d44429));
                    } else {
                        priceText.setTextColor(activity.getResources().getColor(R.color.gray2));
                    }
                } else {
                    priceText.setText(R.string.free);
                    priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    priceText.setTextColor(activity.getResources().getColor(R.color.gray2));
                }
            }
        }
        // bind and bindWithIndex always pass false, so the dot can appear only through a direct
        // bindItem call with dot true.
        purchasedDot.setVisibility(dotVisible ? View.VISIBLE : View.GONE);
        JSONObject object = new JSONObject();
        try {
            if (article.level_type == 0) {
                object.put("topic_id", article.id);
            } else {
                object.put("item_id", article.id);
            }
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * These values are read only when a level_type 1 item is clicked, so they must be set before
     * that click to take effect.
     */
    public void setContentInfo(String contentInfo, long topicId) {
        this.contentInfo = contentInfo;
        this.topicId = topicId;
    }

    @Override
    public void onClick(View view) {
        // The click is reported even when no article is bound. Level type 0 opens topic details
        // with the id as item_id. Level type 1 opens class details and also passes topicId and
        // cat_id, plus contentInfo when section_type is not 0. Any other level type opens nothing.
        if (view == itemView) {
            adLayout.reportClick();
            if (article != null) {
                if (article.level_type == 0) {
                    Intent intent = new Intent(activity, KnowTopicDetailsActivity.class);
                    intent.putExtra("item_id", article.id);
                    activity.startActivity(intent);
                } else if (article.level_type == 1){
                    Intent intent = new Intent(activity, KnowClassDetailActivity.class);
                    intent.putExtra("item_id", article.id);
                    intent.putExtra("topic_id", topicId);
                    intent.putExtra("cat_id", article.cat_id);
                    if (article.section_type != 0) {
                        intent.putExtra("str_content", contentInfo);
                    }
                    activity.startActivity(intent);
                }
            }
            // The dot is cleared on every click and comes back only if a later bind passes dot
            // true.
            dotVisible = false;
            purchasedDot.setVisibility(dotVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Formats the milliseconds as a date in the default time zone, keeping only minutes and
     * seconds after the literal prefix. For example, 125 seconds gives "02:05", and 3725 seconds
     * also gives "02:05" because the hour is not part of the pattern.
     */
    private String formatDuration(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("时长 mm:ss");
        return formatter.format(new Date(time));
    }
}
