/*
 * Builds the related-reading block into a vertical LinearLayout. buildRelatedList takes only the
 * first MoldBean and adds one card per item to an inflated list, picking the card class from
 * itemType, the ad-block setting and the ad source, and follows each card with a thin divider.
 * Below the list it adds a ToolEntryView row and, when the mold has more items, a "Read More"
 * footer that opens LifeDetailsActivity. Each card gets a stat string built from the item's
 * statJson plus a position string. The first item's project and table fields are copied into the
 * parameters that the footer sends.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralvitor.ecalendar.bean.MoldBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Related reading view - Self-contained View that renders
 * the "Related Reading" section.
 * <p>
 * Contains:
 * - Related item list, the card type chosen by item type
 * - Tool entry row (ToolEntryView)
 * - Optional "Read More" button opening the related read page
 */
public class RelatedReadView {

    private Activity activity;
    private LinearLayout container;
    private ArrayList<LifeItemBean> items = new ArrayList<>();
    /**
     * Set from the constructor's showBottomLine flag; most card views get style 5 when it is true
     * and 6 when it is false.
     */
    private boolean compact;


    public RelatedReadView(Activity activity, boolean showBottomLine) {
        this.compact = showBottomLine;
        this.activity = activity;
        initContainer();
    }

    private void initContainer() {
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Bind related reading data
     */
    public void setData(ArrayList<MoldBean> molds, String tid, long adItemId) {
        buildRelatedList(molds, tid, adItemId);
    }

    private void buildRelatedList(ArrayList<MoldBean> molds, String tid, long adItemId) {
        // An empty list returns before the container is cleared, so views from an earlier call
        // stay; a null list throws.
        if (molds.size() <= 0) return;
        // Cleared before the item check, so a mold with no items leaves the container empty.
        container.removeAllViews();

        // Only the first mold is used; any others in the list are ignored.
        MoldBean mold = molds.get(0);
        JSONObject jsonParams = new JSONObject();

        if (mold.items.size() > 0) {
            // items is refilled with this mold's items on every call that has any.
            items.clear();
            items.addAll(mold.items);

            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout ll_list = (LinearLayout) inflater.inflate(
                    R.layout.layout_more_read, null)
                    .findViewById(R.id.ll_related);

            try {
                // The footer parameters start with the mold id and the fixed md value 12.
                jsonParams.put("mold_id", mold.moldId);
                jsonParams.put("md", 12);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }

            for (int i = 0; i < mold.items.size(); i++) {
                // Tracking position per item: i 0 gives "1.1.1", and i 2 gives "1.1.3".
                String posInfo = "1.1." + (i + 1);
                LifeItemBean item = mold.items.get(i);
                String cm = "";

                try {
                    // If statJson does not parse, cm stays "" and that card gets an empty stat
                    // string.
                    JSONObject obj = new JSONObject(item.statJson);
                    if (!obj.has("mold_id")) {
                        obj.put("mold_id", mold.moldId);
                    }
                    // Only the first item's project and table are copied into the footer
                    // parameters.
                    if (i == 0) {
                        if (obj.has("project")) {
                            jsonParams.put("project", obj.optString("project"));
                        }
                        if (obj.has("table")) {
                            jsonParams.put("table", obj.optString("table"));
                        }
                    }
                    cm = obj.toString();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                item.displayState = 0;
                boolean isAd = false;

                // Types 100, 112 and 111 get an ad view unless ads are blocked. When blocked they
                // get a CardItemView whose first argument is 0 for 111 and 1 for 100 and 112.
                if (item.itemType == 100 || item.itemType == 112 || item.itemType == 111) {
                    if (!CalendarUtils.isAdBlocked()) {
                        LifeAdItemView adView = new LifeAdItemView(activity,
                                !compact ? 6 : 5);
                        adView.bindItem(item, i, 12);
                        adView.bindAdInfo("" + cm, posInfo, "");
                        adView.setNeedTongji(item.adId > 0);
                        ll_list.addView(adView.getRootView());
                    } else {
                        CardItemView cieView;
                        if (item.itemType == 111) {
                            cieView = new CardItemView(activity, 0,
                                    !compact ? 6 : 5);
                        } else {
                            cieView = new CardItemView(activity, 1,
                                    !compact ? 6 : 5);
                        }
                        cieView.bindItem(item, i, 12);
                        cieView.bindAdInfo("" + cm, posInfo, "");
                        ll_list.addView(cieView.getView());
                    }
                } else if (item.itemType == 101) {
                    // adSdk and adSources must be non-null for type 101. For gdt with one of these
                    // sources a LifeAdCardView is used; otherwise the LifeAdItemView below.
                    if (item.adSdk.equals("gdt") && (item.adSources.contains("kuaima") || item.adSources.contains("toutiao") || item.adSources.contains("baidu"))) {
                        LifeAdCardView adCardView = new LifeAdCardView(activity,
                                compact ? 5 : 6);
                        adCardView.bindItem(item, i, 12);
                        adCardView.bindAdInfo("" + cm, posInfo, "");
                        adCardView.setNeedTongji(item.adId > 0);
                        ll_list.addView(adCardView.getRootView());
                        isAd = true;
                    }
                    if (!isAd) {
                        LifeAdItemView adView = new LifeAdItemView(activity,
                                !compact ? 6 : 5);
                        adView.bindItem(item, i, 12);
                        adView.bindAdInfo("" + cm, posInfo, "");
                        adView.setNeedTongji(item.adId > 0);
                        ll_list.addView(adView.getRootView());
                    }
                } else if (item.itemType == 114) {
                    // Type 114 adds the view's content view instead of its root view.
                    LifeAdItemView lifeAdCard = new LifeAdItemView(activity,
                            compact ? 5 : 6);
                    lifeAdCard.bindItem(item, i, 12);
                    lifeAdCard.bindAdInfo("" + cm, posInfo, "");
                    lifeAdCard.setNeedTongji(item.adId > 0);
                    ll_list.addView(lifeAdCard.getContentView());
                } else if (item.itemType == 102) {
                    // Types 102 and 105 are bound the same way with the default CardItemView.
                    CardItemView lifeImageCard = new CardItemView(activity);
                    lifeImageCard.bindItem(item, i, 12);
                    lifeImageCard.bindAdInfo("" + cm, posInfo, "");
                    lifeImageCard.setNeedTongji(item.adId > 0);
                    ll_list.addView(lifeImageCard.getRootView());
                } else if (item.itemType == 105) {
                    CardItemView lifeImageCard = new CardItemView(activity);
                    lifeImageCard.bindItem(item, i, 12);
                    lifeImageCard.bindAdInfo("" + cm, posInfo, "");
                    lifeImageCard.setNeedTongji(item.adId > 0);
                    ll_list.addView(lifeImageCard.getRootView());
                } else if (item.itemType == 113) {
                    // Type 113 with the gdt SDK always uses style 5, whatever compact is; other
                    // SDKs use the banner form, which is bound without the index.
                    if (item.adSdk.equals("gdt")) {
                        LifeAdItemView adView = new LifeAdItemView(activity, 5);
                        adView.bindItem(item, i, 12);
                        adView.bindAdInfo("" + cm, posInfo, "");
                        adView.setNeedTongji(item.adId > 0);
                        ll_list.addView(adView.getRootView());
                    } else {
                        LifeAdItemView bannerAdView = new LifeAdItemView(activity);
                        bannerAdView.bindItem(item, 12);
                        bannerAdView.bindAdInfo("" + cm, posInfo, "");
                        bannerAdView.setNeedTongji(item.adId > 0);
                        ll_list.addView(bannerAdView.getView());
                    }
                }

                // Every item gets this 1px divider, including an item whose type matched no branch
                // and added no card.
                TextView textView = new TextView(activity);
                textView.setBackgroundColor(activity.getResources().getColor(R.color.color_efefef));
                textView.setHeight(1);
                ll_list.addView(textView);

                if (i != mold.items.size() - 1) {
                    // The cast holds because addView gave the divider default LinearLayout params.
                    // Every divider except the last gets 15dp side margins, so the last one spans
                    // the full width.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    params.leftMargin = CalendarUtils.dipToPx(activity, 15.0f);
                    params.rightMargin = CalendarUtils.dipToPx(activity, 15.0f);
                }
            }

            container.addView(ll_list);

            // Tool entry
            ToolEntryView toolEntryView = new ToolEntryView(activity, 0);
            container.addView(toolEntryView.getView());

            // "Read More" button
            if (mold.hasMore) {
                // The footer is added only when the mold reports more items.
                View footer = LayoutInflater.from(activity)
                        .inflate(R.layout.view_related_read_more, null);
                LinearLayout llFooterMore = (LinearLayout) footer.findViewById(R.id.ll_more);
                CalendarUtils.setRoundBackground(llFooterMore,
                        CalendarUtils.dipToPx(activity, 1.0f),
                        activity.getResources().getColor(R.color.color_EAEAEA),
                        activity.getResources().getColor(R.color.color_EAEAEA),
                        activity.getResources().getColor(R.color.trans),
                        activity.getResources().getColor(R.color.light_grey),
                        CalendarUtils.dipToPx(activity, 35.0f));

                llFooterMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the tid and ad item id given to setData, the mold id and name, and
                        // the tracking parameters as a JSON string, then records a "get_more"
                        // event with the same parameters.
                        Intent intent = new Intent(activity, LifeDetailsActivity.class);
                        intent.putExtra("tid", tid);
                        intent.putExtra("mold_id", mold.moldId);
                        intent.putExtra("mold_name", mold.moldName);
                        intent.putExtra("index", 0);
                        intent.putExtra("ad_item_id", adItemId);
                        intent.putExtra("c_m", jsonParams + "");
                        activity.startActivity(intent);
                        AdEventTracker.trackEventWithCm("get_more", -1201L, 12, 0,
                                "", "", jsonParams + "");
                    }
                });

                container.addView(footer);
            }
        }
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
