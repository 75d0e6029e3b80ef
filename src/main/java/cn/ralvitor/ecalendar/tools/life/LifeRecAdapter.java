/*
 * Backs a RecyclerView with LifeItem entries framed by one header row and one footer row.
 * getItemViewType maps each position to the header type, the item's own type or the footer type.
 * onCreateViewHolder builds a view helper for that type, stores it as the view's tag and wraps it
 * in a marker holder class. onBindViewHolder and onViewRecycled read the helper back by holder
 * class to fill or release it. The refresh tip, loading footer and calendar-style header are kept
 * in fields, so the public update methods act on the latest instance and do nothing before one
 * exists.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.LoadingViewBottom;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.event.FeedSourceBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.YunShiDetailView;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeRecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter positions map into this list shifted by headerCount; setItems swaps the reference
     * without notifying the RecyclerView.
     */
    protected ArrayList<LifeItem> items = new ArrayList<>();
    protected Activity activity;
    private Fragment fragment;
    /**
     * JSON text holding category_id and from, built once in the constructor and passed to every
     * item's setEventData; it stays empty if building the JSON throws.
     */
    protected String requestParams = "";
    private String categoryId = "";
    /**
     * Prefix of each item's position id: "-1." outside tab mode, "-3." plus the constructor index
     * plus one and a dot in tab mode; onBindViewHolder appends the 1-based item number.
     */
    private String idPrefix;
    /**
     * One header and one footer row surround the items; getItemCount, getItemViewType and
     * onBindViewHolder all offset positions by these counts, so they must change together.
     */
    private int headerCount = 1;
    private int footerCount = 1;
    protected String sourceUrl;

    /**
     * Returned by getItemViewType for the header and footer positions; onCreateViewHolder's cases
     * 25 and 26 build the refresh tip and loading views for them.
     */
    private final int headerType = 25;
    private final int footerType = 26;

    /**
     * Cleared only when sourceUrl starts with FROM_FOOT_VIDEO_TAB; while true, every bound item
     * gets setTabValue(100) and setTabMode(true).
     */
    private boolean isTabMode = false;
    private int itemHeight;
    /**
     * Last status given to setLoadingStatus, kept so a loading footer created later starts with
     * it; begins as 8.
     */
    private int loadingStatus = 8;

    /**
     * Filled by onCreateViewHolder and read by the public update methods; each new holder of the
     * same kind replaces the reference, and each stays null until its first holder is made.
     */
    private TextView refreshTipView;
    private cn.ralvitor.ecalendar.tools.almanac.AlmanacView almanacView;
    private YunShiDetailView almanacCardView;
    private cn.ralvitor.ecalendar.tools.astro.AstroHeaderView astroView;
    private LoadingViewBottom loadingView;

    /**
     * pageType picks which header is built for type 22 (1, 3 or any other value) and gates the
     * update and tracking methods; fromType goes into requestParams and the video card.
     */
    private int pageType = 0;
    private int fromType = 0;
    /**
     * Reused while binding LifeHolderK rows to read an item's year; currentYear is captured once
     * at construction and never refreshed.
     */
    private Calendar calendar;
    private int currentYear;
    /**
     * Visible tip height: 34 dp converted to pixels once, used by setRefreshCount and as the start
     * value of animateTipHide.
     */
    private int refreshHeight;

    /**
     * Uses no fragment, pageType 0 and fromType 1, so a type 22 header takes the YunShiDetailView
     * branch with a null fragment.
     */
    public LifeRecAdapter(Activity activity, String sourceUrl, int index, String categoryId) {
        this(activity, null, sourceUrl, index, categoryId, 0, 1);
    }

    /**
     * sourceUrl must be non-null because startsWith is called on it. Example: a tab source with
     * index 0 gives itemHeight 28 and idPrefix "-3.1."; a source starting with FROM_FOOT_VIDEO_TAB
     * gives itemHeight 30 and "-1.".
     */
    public LifeRecAdapter(Activity activity, Fragment fragment, String sourceUrl, int index, String categoryId, int pageType, int fromType) {
        this.activity = activity;
        this.sourceUrl = sourceUrl;
        this.categoryId = categoryId;
        this.fragment = fragment;
        this.pageType = pageType;
        this.fromType = fromType;
        if (sourceUrl.startsWith(FeedSourceBean.FROM_FOOT_VIDEO_TAB)) {
            isTabMode = false;
            itemHeight = 30;
            idPrefix = "-1.";
            // Both branches build the same JSON; a JSONException is printed and leaves
            // requestParams as the empty string.
            try {
                JSONObject json = new JSONObject();
                json.put("category_id", categoryId);
                json.put("from", this.fromType);
                requestParams = json.toString();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            isTabMode = true;
            itemHeight = 28;
            idPrefix = "-3." + (index + 1) + ".";
            try {
                JSONObject json = new JSONObject();
                json.put("category_id", categoryId);
                json.put("from", this.fromType);
                requestParams = json.toString();
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        currentYear = calendar.get(Calendar.YEAR);
        refreshHeight = CalendarUtils.dipToPx(activity, 34);
    }

    /**
     * Replaces the list reference without copying; call a notify method afterwards so the
     * RecyclerView re-reads counts and types.
     */
    public void setItems(ArrayList<LifeItem> items) {
        this.items = items;
    }

    /**
     * Items plus header and footer, so 5 items give 7 positions; a null list reports 0, which also
     * hides the header and footer.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size() + headerCount + footerCount;
    }

    /**
     * The viewType is passed through LifeMonthHelper.adjustMonth and the result picks a case. Each
     * case creates a helper, sets it as its view's tag so bind and recycle can fetch it with
     * getTag, and wraps the view in a holder class; onBindViewHolder tests that class with
     * instanceof, so the holder class, not the type number, decides how a row is bound.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (LifeMonthHelper.adjustMonth(viewType)) {
            case 7:
                // Types 7, 17 and 10 all use LifeAdItemView, but 17 takes getItemView while 7 and
                // 10 take getView, and each gets its own holder class.
                LifeAdItemView adItemView = new LifeAdItemView(activity, 3);
                View v1 = adItemView.getView();
                v1.setTag(adItemView);
                holder = new LifeHolderL(v1);
                break;
            case 21:
                LifeAdCardView lifeAdCardView = new LifeAdCardView(activity, 3);
                View v2 = lifeAdCardView.getView();
                v2.setTag(lifeAdCardView);
                holder = new LifeHolderH(v2);
                break;
            case 8:
                CardItemView lifeImageCardHolder = new CardItemView(activity, 3);
                View v3 = lifeImageCardHolder.getView();
                v3.setTag(lifeImageCardHolder);
                holder = new LifeHolderJ(v3);
                break;
            case 6:
                // Types 6 and 11 use the three-argument CardItemView with 0 or 1 as second
                // argument and take getCardView; types 8 and 9 use the two-argument form with
                // getView.
                CardItemView cardItemViewC = new CardItemView(activity, 0, 3);
                View v4 = cardItemViewC.getCardView();
                v4.setTag(cardItemViewC);
                holder = new LifeHolderC(v4);
                break;
            case 11:
                CardItemView cardItemViewB = new CardItemView(activity, 1, 3);
                View v5 = cardItemViewB.getCardView();
                v5.setTag(cardItemViewB);
                holder = new LifeHolderB(v5);
                break;
            case 9:
                CardItemView lifeBannerCardHolder = new CardItemView(activity, 3);
                View v6 = lifeBannerCardHolder.getView();
                v6.setTag(lifeBannerCardHolder);
                holder = new LifeHolderK(v6);
                break;
            case 17:
                LifeAdItemView lifeAdItemView = new LifeAdItemView(activity, 3);
                View v7 = lifeAdItemView.getItemView();
                v7.setTag(lifeAdItemView);
                holder = new LifeHolderI(v7);
                break;
            case 15:
                LifeFooterHolder lifeFooterHolder = new LifeFooterHolder(activity);
                View v8 = lifeFooterHolder.getView();
                v8.setTag(lifeFooterHolder);
                holder = new LifeHolderP(v8);
                break;
            case 10:
                LifeAdItemView lifeLinkHolder = new LifeAdItemView(activity, 3);
                View v9 = lifeLinkHolder.getView();
                v9.setTag(lifeLinkHolder);
                holder = new LifeHolderM(v9);
                break;
            case 18:
                LifeFunnyCardView lifeFunnyCardView = new LifeFunnyCardView(activity);
                View v10 = lifeFunnyCardView.getView();
                v10.setTag(lifeFunnyCardView);
                holder = new ZodiacViewHolder(v10);
                break;
            case 20:
                LifeFooterHolder shareFooterHolder = new LifeFooterHolder(activity, true);
                View v11 = shareFooterHolder.getView();
                v11.setTag(shareFooterHolder);
                holder = new ShareViewHolder(v11);
                break;
            case 25:
                // Starts at height 0 so the header row is collapsed until setRefreshCount gives it
                // refreshHeight; releaseViews later reapplies the current screen width.
                refreshTipView = new TextView(activity);
                refreshTipView.setWidth(ThemeColors.screenWidth);
                refreshTipView.setHeight(0);
                refreshTipView.setTextSize(13);
                refreshTipView.setTextColor(activity.getResources().getColor(R.color.color_587cc1));
                refreshTipView.setBackgroundColor(Color.argb(51, 88, 124, 193));
                refreshTipView.setGravity(Gravity.CENTER);
                holder = new RefreshTipViewHolder(refreshTipView);
                break;
            case 26:
                // Existing RecyclerView layout params are widened to the screen width, otherwise
                // new ones with screen width and wrap-content height are installed; the pending
                // loadingStatus is then applied so a status set before creation is not lost.
                loadingView = new LoadingViewBottom(activity);
                RecyclerView.LayoutParams loadingParams = (RecyclerView.LayoutParams) loadingView.getLayoutParams();
                if (null != loadingParams) {
                    loadingParams.width = ThemeColors.screenWidth;
                } else {
                    RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ThemeColors.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    loadingView.setLayoutParams(params);
                }
                loadingView.setLoadingVisibility(loadingStatus);
                holder = new LoadingViewHolder(loadingView);
                break;
            case 22:
                // pageType 1 builds an almanac for the date in the activity intent, 3 builds the
                // astro header and resumes its meteor, and any other value builds a
                // YunShiDetailView with the fragment.
                if (pageType == 1) {
                    almanacView = new cn.ralvitor.ecalendar.tools.almanac.AlmanacView(activity);
                    int year = activity.getIntent().getIntExtra("year", 0);
                    int month = activity.getIntent().getIntExtra("month", 0);
                    int date = activity.getIntent().getIntExtra("date", 0);
                    // A missing year extra (0) falls back to today; Calendar.MONTH is zero-based,
                    // so the third calendar month reads as 2 and becomes month 3.
                    if (year == 0) {
                        Calendar calendar = Calendar.getInstance();
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH) + 1;
                        date = calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    almanacView.setDate(year, month, date);
                    holder = new CalendarViewHolder(almanacView);
                } else if (pageType == 3) {
                    astroView = new cn.ralvitor.ecalendar.tools.astro.AstroHeaderView(activity, -1);
                    holder = new CalendarViewHolder(astroView.getView());
                    astroView.resumeMeteor();
                } else {
                    almanacCardView = new YunShiDetailView(activity, fragment, true);
                    holder = new CalendarViewHolder(almanacCardView.getView());
                }
                break;
            case 23:
                // The video card is itself the row view and its own tag, so bind and recycle read
                // it back through getTag like the other helpers.
                LifeRecVideoCard lifeRecVideoCard = new LifeRecVideoCard(activity,fromType);
                lifeRecVideoCard.setTag(lifeRecVideoCard);
                holder = new VideoViewHolder(lifeRecVideoCard);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Adapter position to list index: with headerCount 1, position 1 binds items.get(0).
        // Header and footer positions yield -1 and items.size(), but their holders never read the
        // list.
        int index = pos - headerCount;
        // 设置各个实体的填充数据
        if (holder instanceof LifeHolderL) {
            // Each item branch takes the helper from the tag, casts the item's data to
            // LifeItemBean, then passes sourceUrl, the in-list flag, categoryId, the data with
            // itemHeight, tab settings when isTabMode, and event data; data that is not a
            // LifeItemBean fails the cast.
            LifeAdItemView view = (LifeAdItemView) ((LifeHolderL) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            view.setData(lifeBean, index, itemHeight);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            // Position id example: idPrefix "-3.1." and index 4 give "-3.1.5", sent with the
            // item's itemId and requestParams.
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
        } else if (holder instanceof LifeHolderH) {
            LifeAdCardView view = (LifeAdCardView) ((LifeHolderH) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            view.setData(lifeBean, index, itemHeight);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
        } else if (holder instanceof LifeHolderJ) {
            CardItemView view = (CardItemView) ((LifeHolderJ) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            view.setData(lifeBean, index, itemHeight);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
        } else if (holder instanceof LifeHolderC) {
            CardItemView view = (CardItemView) ((LifeHolderC) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            view.setData(lifeBean, index, itemHeight);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
        } else if (holder instanceof LifeHolderB) {
            CardItemView view = (CardItemView) ((LifeHolderB) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            view.setData(lifeBean, index, itemHeight);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
        } else if (holder instanceof LifeHolderK) {
            CardItemView view = (CardItemView) ((LifeHolderK) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            try {
                // Year style is 1 when the item's time falls in currentYear and 2 otherwise; any
                // exception here, such as a missing timeInfo, is printed and setYearStyle is
                // skipped for this bind.
                calendar.setTimeInMillis(lifeBean.timeInfo.timeMillis);
                int year = calendar.get(Calendar.YEAR);
                view.setYearStyle(year == currentYear ? 1 : 2);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            view.setData(lifeBean, index, itemHeight);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
        } else if (holder instanceof LifeHolderI) {
            LifeAdItemView view = (LifeAdItemView) ((LifeHolderI) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            view.setData(lifeBean, index, itemHeight);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
        } else if (holder instanceof LifeHolderP) {
            LifeFooterHolder view = (LifeFooterHolder) ((LifeHolderP) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            // Here and in the M, zodiac and share branches, event data is set before setData,
            // while the earlier branches set it after.
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
            view.setData(lifeBean, index, itemHeight);
        } else if (holder instanceof LifeHolderM) {
            LifeAdItemView view = (LifeAdItemView) ((LifeHolderM) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
            view.setData(lifeBean, index, itemHeight);
        } else if (holder instanceof ZodiacViewHolder) {
            LifeFunnyCardView view = (LifeFunnyCardView) ((ZodiacViewHolder) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            // Writes 18 into the bean's viewType before binding, changing the LifeItemBean that
            // the list itself keeps.
            lifeBean.viewType = 18;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
            view.setData(lifeBean, index, itemHeight);
        } else if (holder instanceof EmptyViewHolder) {

        } else if (holder instanceof RefreshTipViewHolder) {

        } else if (holder instanceof CalendarViewHolder) {

        } else if (holder instanceof LoadingViewHolder) {

        } else if (holder instanceof ShareViewHolder) {
            LifeFooterHolder view = (LifeFooterHolder) ((ShareViewHolder) holder).itemView.getTag();
            LifeItemBean lifeBean = (LifeItemBean) items.get(index).data;
            view.setSourceUrl(sourceUrl);
            view.setInList(true);
            view.setCategoryId(categoryId);
            if (isTabMode) {
                view.setTabValue(100);
                view.setTabMode(true);
            }
            view.setEventData(lifeBean.itemId, idPrefix + (index + 1), requestParams);
            view.setData(lifeBean, index, itemHeight);
        } else if (holder instanceof VideoViewHolder) {
            // Video rows get only setBindData; sourceUrl, category, tab settings and event ids are
            // not passed to the card.
            LifeRecVideoCard lifeRecVideoCard = (LifeRecVideoCard) ((VideoViewHolder) holder).itemView.getTag();
            LifeItemBean lifeItemBean = (LifeItemBean) items.get(index).data;
            lifeRecVideoCard.setBindData(lifeItemBean);
        }
    }


    /**
     * Example with 3 items: position 0 returns 25, positions 1 to 3 return the types of items 0 to
     * 2, and position 4 returns 26. Item types are returned as stored; adjustMonth is applied only
     * in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < headerCount) {
            return headerType;
        } else if (position >= headerCount && position < headerCount + items.size()) {
            return items.get(position - headerCount).type;
        } else {
            return footerType;
        }
    }

    /**
     * Each item helper clears its state through recycle before its holder is reused; the video
     * card is paused instead, and header, footer and calendar holders need nothing.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof LifeHolderL) {
            LifeAdItemView view = (LifeAdItemView) ((LifeHolderL) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderH) {
            LifeAdCardView view = (LifeAdCardView) ((LifeHolderH) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderJ) {
            CardItemView view = (CardItemView) ((LifeHolderJ) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderC) {
            CardItemView view = (CardItemView) ((LifeHolderC) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderB) {
            CardItemView view = (CardItemView) ((LifeHolderB) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderK) {
            CardItemView view = (CardItemView) ((LifeHolderK) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderI) {
            LifeAdItemView view = (LifeAdItemView) ((LifeHolderI) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderP) {
            LifeFooterHolder view = (LifeFooterHolder) ((LifeHolderP) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof LifeHolderM) {
            LifeAdItemView view = (LifeAdItemView) ((LifeHolderM) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof ZodiacViewHolder) {
            LifeFunnyCardView view = (LifeFunnyCardView) ((ZodiacViewHolder) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof EmptyViewHolder) {

        } else if (holder instanceof RefreshTipViewHolder) {

        } else if (holder instanceof CalendarViewHolder) {

        } else if (holder instanceof LoadingViewHolder) {

        } else if (holder instanceof ShareViewHolder) {
            LifeFooterHolder view = (LifeFooterHolder) ((ShareViewHolder) holder).itemView.getTag();
            view.recycle();
        } else if (holder instanceof VideoViewHolder) {
            LifeRecVideoCard lifeRecVideoCard = (LifeRecVideoCard) ((VideoViewHolder) holder).itemView.getTag();
            lifeRecVideoCard.pause();
        }
    }

    /**
     * Acts only on the almanac header, which exists only after a type 22 row was created with
     * pageType 1.
     */
    public void release() {
        if (almanacView != null) {
            almanacView.reapplyTheme();
        }
    }

    /**
     * @param count <=0 显示无刷新
     */
    public void setRefreshCount(int count) {
        // Has no effect until the header holder exists. Setting the height to refreshHeight
        // reveals the row; animateTipHide collapses it again.
        if (null != refreshTipView) {
            if (count > 0) {
                refreshTipView.setText(activity.getResources().getString(R.string.str_refresh_num, count));
            } else {
                refreshTipView.setText(R.string.zan_wu_rest);
            }
            refreshTipView.setHeight(refreshHeight);
        }
    }

    /**
     * Shrinks the tip from refreshHeight to 0 over 100 ms on an accelerating curve, setting the
     * height each frame; it starts from refreshHeight even if the tip is already collapsed.
     */
    public void animateTipHide() {
        if (refreshTipView != null) {
            ValueAnimator animator = ValueAnimator.ofInt(refreshHeight, 0);
            animator.setDuration(100);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (Integer) animation.getAnimatedValue();
                    refreshTipView.setHeight(padding);
                }
            });
            animator.start();
        }
    }

    /**
     * Redeclares itemView, shadowing RecyclerView.ViewHolder.itemView with the same reference; the
     * subclasses below add nothing and exist so onBindViewHolder and onViewRecycled can tell
     * helper types apart with instanceof.
     */
    private class BaseLifeViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public BaseLifeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private class LifeHolderL extends BaseLifeViewHolder {
        public LifeHolderL(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderH extends BaseLifeViewHolder {
        public LifeHolderH(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderJ extends BaseLifeViewHolder {
        public LifeHolderJ(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderC extends BaseLifeViewHolder {
        public LifeHolderC(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderB extends BaseLifeViewHolder {
        public LifeHolderB(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderK extends BaseLifeViewHolder {
        public LifeHolderK(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderI extends BaseLifeViewHolder {
        public LifeHolderI(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderP extends BaseLifeViewHolder {
        public LifeHolderP(View itemView) {
            super(itemView);
        }
    }

    private class LifeHolderM extends BaseLifeViewHolder {
        public LifeHolderM(View itemView) {
            super(itemView);
        }
    }

    private class ZodiacViewHolder extends BaseLifeViewHolder {
        public ZodiacViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class EmptyViewHolder extends BaseLifeViewHolder {
        protected EmptyViewHolder() {
            super(null);
        }
    }


    /**
     * Plain holders for the tip, calendar header and loading rows; their views are set up at
     * creation or through the adapter's public methods, never in onBindViewHolder.
     */
    private class RefreshTipViewHolder extends RecyclerView.ViewHolder {
        public RefreshTipViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class CalendarViewHolder extends RecyclerView.ViewHolder {

        public CalendarViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 设置底部加载状态代码
     */
    public void setLoadingStatus(int status) {
        // Stored first so a loading view created later starts with this status; applied at once
        // when the footer view already exists.
        loadingStatus = status;
        if (null != loadingView) {
            loadingView.setLoadingVisibility(status);
        }
    }

    /**
     * Changes the almanac header's date only for pageType 1 and once it exists; any exception is
     * printed and swallowed.
     */
    public void updateAlmanac(int year, int month, int date) {
        try {
            if (pageType == 1 && almanacView != null) {
                almanacView.setDate(year, month, date);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Passes index with false to the astro header, only for pageType 3 and once it exists.
     */
    public void updateAstro(int index) {
        try {
            if (pageType == 3 && astroView != null) {
                astroView.setAstroIndex(index, false);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Calls pauseMeteor on the astro header, only for pageType 3; onCreateViewHolder calls
     * resumeMeteor when the header is built.
     */
    public void startAstro() {
        try {
            if (pageType == 3 && astroView != null) {
                astroView.pauseMeteor();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Forwards only for pageType 4, although the YunShiDetailView header is also built for
     * pageType 0 and any value besides 1 and 3.
     */
    public void updateAlmanacDate(int year, int month) {
        try {
            if (pageType == 4 && almanacCardView != null) {
                almanacCardView.onActivityResult(year, month);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Calls refreshAdViews on the astro header and reapplies the current ThemeColors.screenWidth
     * to the refresh tip; each step is skipped if its view was never created.
     */
    public void releaseViews() {
        if (null != astroView) {
            astroView.refreshAdViews();
        }
        if (null != refreshTipView) {
            refreshTipView.setWidth(ThemeColors.screenWidth);
        }
    }

    /**
     * Sends a page_view event whose arguments depend on pageType 1, 3 or 4; other page types send
     * nothing, and exceptions from tracking are printed and ignored.
     */
    public void trackPageView() {
        try {
            if (pageType == 1) {
                AdEventTracker.trackEvent("page_view", -1, 4, 0, "", "");
            } else if (pageType == 3) {
                AdEventTracker.trackEvent("page_view", -1, 5, 0, "", "");
            } else if (pageType == 4) {
                AdEventTracker.trackEvent("page_view", -2, 4, 0, "", "");
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Wraps the LifeFooterHolder built with a true flag in case 20, keeping it apart from
     * LifeHolderP in bind and recycle.
     */
    private class ShareViewHolder extends BaseLifeViewHolder {
        public ShareViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Wraps LifeRecVideoCard rows; binding calls setBindData and recycling pauses the card.
     */
    private class VideoViewHolder extends BaseLifeViewHolder {
        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
