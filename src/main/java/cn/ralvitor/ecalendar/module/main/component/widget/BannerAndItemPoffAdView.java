/*
 * Builds a vertical list of ad rows from a list of ad entries that is fetched once and then
 * cached. Each load groups the entries by key and inflates one row per group: a title, an optional
 * banner image with a fixed aspect ratio, and a grid of icon items for entries without a banner.
 * Both load methods rebuild every row, and they also reset the lists of grids and banner layouts.
 * adjustAdLayouts then runs exposure checks over those lists. loadFilteredAd also stops while ads
 * are blocked and drops the unlimited entries of the other view type, which loadAd keeps.
 */
package cn.ralvitor.ecalendar.module.main.component.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.GridViewInScrollView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacItem;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacItemAdapter;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.psea.sdk.PeacockManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BannerAndItemPoffAdView extends LinearLayout {
    private Context context;
    /**
     * Grids that got at least one item in the last load; adjustAdLayouts checks exposure on each
     * of them.
     */
    private List<GridViewInScrollView> gridViews;
    /**
     * Ad layouts of the rows that show a banner in the last load; rows without a banner are not
     * added.
     */
    private List<ETADLayout> adLayouts;
    /**
     * Chooses what loadFilteredAd drops: 1 skips keys containing yunshi_unlimit, 2 skips keys
     * containing huangli_unlimit, and any other value keeps every entry.
     */
    private int type;
    /**
     * Parsed ad list, fetched on the first load and reused by every later load, so the dexId or
     * dexKey of later calls has no effect once this is set.
     */
    private AdListBean adData;
    private PeacockManager peacockManager;

    /**
     * The chained call passes null attributes, so type is 0 at first and is overwritten here.
     */
    public BannerAndItemPoffAdView(Context context, int type) {
        this(context, null);
        this.type = type;
    }

    public BannerAndItemPoffAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAndItemPoffAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        adLayouts = new ArrayList<>();
        gridViews = new ArrayList<>();
        if (attrs != null) {
            TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.BannerAndItemPoffAdView);
            // Reads the type from the first attribute of the view's styleable, defaulting to 0;
            // the array is recycled right after reading.
            type = ta.getInteger(0, 0);
            ta.recycle();
        }
        // This inflated content is removed by the first load, which clears all children before
        // adding one row per group; until then the view stays hidden.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_huangliandyunshi_item, this, true);
        ButterKnife.bind(this, contentView);
        setVisibility(GONE);
        setOrientation(VERTICAL);
    }

    /**
     * Works like loadAd with two differences: while ads are blocked it returns at once and leaves
     * the earlier rows and visibility as they are, and it fetches with an empty key and then
     * filters entries by type.
     */
    public void loadFilteredAd(int dexId) {
        if (CalendarUtils.isAdBlocked()) {
            return;
        }

        if (adData == null) {
            if (peacockManager == null) {
                peacockManager = PeacockManager.getInstance(context, ThemeColors.peacockAppKey);
            }
            adData = AdListBean.parse(peacockManager.getCommonADJSONData(context, dexId, ""), AppPreferences.getInstance(context));
        }

        // Groups entries by key and keeps the adList order inside each group; null entries are
        // skipped. Example: entries with keys a, b, a give a → [1st, 3rd] and b → [2nd].
        HashMap<String, ArrayList<AdDex24Bean>> groupAdMap = new HashMap<>();
        if (adData != null && adData.adList != null) {
            for (AdDex24Bean item : adData.adList) {
                if (item != null) {
                    // each view type leaves out the unlimited entries meant for the other one
                    if (type == 1) {
                        if (item.key.contains("yunshi_unlimit")) {
                            continue;
                        }
                    } else if (type == 2) {
                        if (item.key.contains("huangli_unlimit")) {
                            continue;
                        }
                    }
                    if (!groupAdMap.containsKey(item.key)) {
                        ArrayList<AdDex24Bean> list = new ArrayList<>();
                        list.add(item);
                        groupAdMap.put(item.key, list);
                    } else {
                        ArrayList<AdDex24Bean> list = groupAdMap.get(item.key);
                        if (list != null) {
                            list.add(item);
                        }
                    }
                }
            }
        }
        // The view is hidden when no group is left, but the clearing below still runs, so old rows
        // go away as well.
        if (groupAdMap.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        // All per-row state is reset before rebuilding, so adjustAdLayouts sees only the views of
        // this load.
        removeAllViews();
        imageViews.clear();
        adLayouts.clear();
        gridViews.clear();
        List<String> groupAdKeys = new ArrayList<>();
        groupAdKeys.addAll(groupAdMap.keySet());
        // Rows follow the map's key order reversed, and HashMap iteration order is not the order
        // of adList.
        Collections.reverse(groupAdKeys);
        for (String groupAdKey : groupAdKeys) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_huangliandyunshi_item, this, false);
            GridViewInScrollView gridView = contentView.findViewById(R.id.poff_ad_grid_view);
            TextView titleTv = contentView.findViewById(R.id.poff_ad_title_tv);
            ETNetworkImageView bannerImageView = contentView.findViewById(R.id.poff_ad_banner_view);
            ETNetworkImageView netTitleImage = contentView.findViewById(R.id.img_title);
            netTitleImage.setBackgroundColor(ThemeColors.themeColor);
            imageViews.add(netTitleImage);

            // banner keeps a 686:260 aspect ratio
            int WIDTH = ThemeColors.screenWidth - CalendarUtils.dipToPx(context, 32.0F);
            // Example: a 1080 px wide screen at density 3 gives WIDTH 1080 - 96 = 984, and HEIGHT
            // is 984 * 260 / 686 = 372 after integer division.
            int HEIGHT = WIDTH * 260 / 686;
            // The cast requires the banner's parent in the row layout to be a RelativeLayout;
            // otherwise it throws a ClassCastException.
            RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerImageView.getLayoutParams();
            bannerLayoutParams.width = WIDTH;
            bannerLayoutParams.height = HEIGHT;
            bannerImageView.setLayoutParams(bannerLayoutParams);
            ETADLayout adLayout = contentView.findViewById(R.id.et_adlayout);
            ArrayList<AdDex24Bean> adBeans = groupAdMap.get(groupAdKey);
            ArrayList<AlmanacItem> almanacItems = new ArrayList<>();
            AlmanacItemAdapter adGridViewAdapter = new AlmanacItemAdapter(context, 1);
            String keyName = "";
            AdDex24Bean bannerAdBean = null;
            // An entry with a non-empty banner becomes the row banner, and if several have one,
            // the last one wins and its event params are the ones left on adLayout. Other entries
            // become grid items, and keyName ends as the last entry's keyName.
            for (AdDex24Bean adDex24Bean : adBeans) {
                keyName = adDex24Bean.keyName;
                if (!StringUtils.isEmptyOrNull(adDex24Bean.banner)) {
                    adLayout.setEventParams(adDex24Bean.adId, 4, adDex24Bean.limitHour);
                    bannerAdBean = adDex24Bean;
                } else {
                    almanacItems.add(new AlmanacItem(adDex24Bean.title, adDex24Bean.iconUrl, adDex24Bean, R.drawable.ic_alman_zeri));
                }
            }
            if (bannerAdBean != null) {
                // The copy is needed because bannerAdBean is reassigned in the loop, and a lambda
                // can only capture effectively final locals.
                AdDex24Bean cacheBannerAdDex = bannerAdBean;
                bannerImageView.setOnClickListener(v -> {
                    // The click is reported before the banner's ad is opened.
                    adLayout.reportClick();
                    adLayout.openAd(cacheBannerAdDex);
                });
            }
            // Only grids that got items are tracked for exposure; an empty grid is hidden and left
            // out.
            if (almanacItems.size() > 0) {
                adGridViewAdapter.setItems(almanacItems);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(adGridViewAdapter);
                gridViews.add(gridView);
            } else {
                gridView.setVisibility(View.GONE);
            }

            // Every group has at least one entry, so the title is the keyName of its last entry.
            titleTv.setText(keyName);

            if (bannerAdBean != null) {
                bannerImageView.setVisibility(View.VISIBLE);
                bannerImageView.loadImage(bannerAdBean.banner, R.drawable.shape_common_img_bg);
                // A banner layout is tracked only when its row shows a banner.
                adLayouts.add(adLayout);
            } else {
                bannerImageView.setVisibility(View.GONE);
            }

            addView(contentView);
        }
        // Exposure is checked only after all new rows have been added.
        adjustAdLayouts();
    }

    /**
     * Title images of the current rows; each load clears this list and fills it again.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();

    /**
     * Builds the same rows as loadFilteredAd, but it does not check ad blocking or filter by type.
     * dexKey reaches the fetch only when adData is still null.
     */
    public void loadAd(int dexId, String dexKey) {
        if (adData == null) {
            if (peacockManager == null) {
                peacockManager = PeacockManager.getInstance(context, ThemeColors.peacockAppKey);
            }
            adData = AdListBean.parse(peacockManager.getCommonADJSONData(context, dexId, dexKey), AppPreferences.getInstance(context));
        }

        HashMap<String, ArrayList<AdDex24Bean>> groupAdMap = new HashMap<>();
        if (adData != null && adData.adList != null) {
            for (AdDex24Bean item : adData.adList) {
                if (item != null) {
                    if (!groupAdMap.containsKey(item.key)) {
                        ArrayList<AdDex24Bean> list = new ArrayList<>();
                        list.add(item);
                        groupAdMap.put(item.key, list);
                    } else {
                        ArrayList<AdDex24Bean> list = groupAdMap.get(item.key);
                        if (list != null) {
                            list.add(item);
                        }
                    }
                }
            }
        }
        if (groupAdMap.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        removeAllViews();
        imageViews.clear();
        adLayouts.clear();
        gridViews.clear();
        List<String> groupAdKeys = new ArrayList<>();
        groupAdKeys.addAll(groupAdMap.keySet());
        Collections.reverse(groupAdKeys);
        for (String groupAdKey : groupAdKeys) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_huangliandyunshi_item, this, false);
            GridViewInScrollView gridView = contentView.findViewById(R.id.poff_ad_grid_view);
            TextView titleTv = contentView.findViewById(R.id.poff_ad_title_tv);
            ETNetworkImageView bannerImageView = contentView.findViewById(R.id.poff_ad_banner_view);
            ETNetworkImageView netTitleImage = contentView.findViewById(R.id.img_title);
            netTitleImage.setBackgroundColor(ThemeColors.themeColor);
            imageViews.add(netTitleImage);

            // banner keeps a 686:260 aspect ratio
            int WIDTH = ThemeColors.screenWidth - CalendarUtils.dipToPx(context, 32.0F);
            int HEIGHT = WIDTH * 260 / 686;
            RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerImageView.getLayoutParams();
            bannerLayoutParams.width = WIDTH;
            bannerLayoutParams.height = HEIGHT;
            bannerImageView.setLayoutParams(bannerLayoutParams);
            ETADLayout adLayout = contentView.findViewById(R.id.et_adlayout);
            ArrayList<AdDex24Bean> adBeans = groupAdMap.get(groupAdKey);
            ArrayList<AlmanacItem> almanacItems = new ArrayList<>();
            AlmanacItemAdapter adGridViewAdapter = new AlmanacItemAdapter(context, 1);
            String keyName = "";
            AdDex24Bean bannerAdBean = null;
            for (AdDex24Bean adDex24Bean : adBeans) {
                keyName = adDex24Bean.keyName;
                if (!StringUtils.isEmptyOrNull(adDex24Bean.banner)) {
                    adLayout.setEventParams(adDex24Bean.adId, 4, adDex24Bean.limitHour);
                    bannerAdBean = adDex24Bean;
                } else {
                    almanacItems.add(new AlmanacItem(adDex24Bean.title, adDex24Bean.iconUrl, adDex24Bean, R.drawable.ic_alman_zeri));
                }
            }
            if (bannerAdBean != null) {
                AdDex24Bean cacheBannerAdDex = bannerAdBean;
                bannerImageView.setOnClickListener(v -> {
                    adLayout.reportClick();
                    adLayout.openAd(cacheBannerAdDex);
                });
            }
            if (almanacItems.size() > 0) {
                adGridViewAdapter.setItems(almanacItems);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(adGridViewAdapter);
                gridViews.add(gridView);
            } else {
                gridView.setVisibility(View.GONE);
            }

            titleTv.setText(keyName);

            if (bannerAdBean != null) {
                bannerImageView.setVisibility(View.VISIBLE);
                bannerImageView.loadImage(bannerAdBean.banner, R.drawable.shape_common_img_bg);
                adLayouts.add(adLayout);
            } else {
                bannerImageView.setVisibility(View.GONE);
            }

            addView(contentView);
        }
        adjustAdLayouts();
    }

    /**
     * Checks exposure for every grid and banner layout of the last load. It passes a top offset of
     * status bar height plus 48 dp, and the screen height as the margin. It does not reload
     * anything, so it can run again on its own.
     */
    public void adjustAdLayouts() {
        int height = CalendarUtils.getStatusBarHeight(context) + CalendarUtils.dipToPx(context, 48.0F);
        int margin = ThemeColors.screenHeight;
        for (int i = 0; i < gridViews.size(); i++) {
            AdLayoutUtils.checkExposure(gridViews.get(i), height, margin);
        }
        for (int i = 0; i < adLayouts.size(); i++) {
            AdLayoutUtils.checkExposure(adLayouts.get(i), height, margin);
        }
    }
}
