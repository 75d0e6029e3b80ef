/*
 * Feeds a ListView of calendar cards: each CalendarCardBean's module_type string is mapped to one
 * of 19 view types, and getView builds or recycles the matching card widget and binds the bean to
 * it. While binding, the adapter keeps the most recent card of each kind in a field, and keeps
 * tools cards in a list. The later calls recycleCards, onListScroll and the refresh and set
 * methods reach those cards directly. When a kind of card has not been bound yet, the refresh
 * methods write fresh data into the matching bean, so the next bind picks it up.
 */
package cn.ralvitor.ecalendar.module.calendar.component.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.OuterListView;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardAdBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.event.ItemBeanHolder;
import cn.ralvitor.ecalendar.module.calendar.component.card.CalendarCardLoader;
import cn.ralvitor.ecalendar.module.calendar.component.model.CardLabel;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarActivityRemindCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarAdCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarAstroCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarBigAdCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarDataRemindCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarEditCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarFestivalCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarHistoryTodayCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarNewsCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarNovelCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarSignCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarSunMoonCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarTimeYiJiCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarToolsCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarTopicCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarTrafficLimitCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarVideoCard;
import cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard.CalendarWeatherTrendCard;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * getItemViewType and getView share one numbering of view types, so a new card kind needs a new
 * number in both and a higher getViewTypeCount.
 */
public class CalendarMainPageCardAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The adapter's own list. setData copies entries into it, and the refresh methods overwrite
     * the data field of its beans in place.
     */
    private List<CalendarCardBean> cardBeans = new ArrayList<>();
    private CalendarEditCard editCard;
    private CalendarVideoCard videoCard;
    private CalendarSunMoonCard sunMoonCard;
    /**
     * Unlike the single-card fields, this keeps every distinct tools card instance that getView
     * has bound, so recycleCards reports all of them; entries are never removed.
     */
    private ArrayList<CalendarToolsCard> toolsCards = new ArrayList<>();
    private CalendarTimeYiJiCard timeYiJiCard;
    private CalendarTrafficLimitCard trafficLimitCard;
    /**
     * The last astro card bound. It is public, unlike the other card fields, so code outside the
     * adapter can read it.
     */
    public CalendarAstroCard astroCard;
    private CalendarFestivalCard festivalCard;
    private CalendarHistoryTodayCard historyTodayCard;
    private CalendarNewsCard newsCard;
    private CalendarNovelCard novelCard;
    private CalendarActivityRemindCard activityRemindCard;
    private CalendarSignCard signCard;
    private CalendarTopicCard topicCard;
    private CalendarWeatherTrendCard weatherTrendCard;
    private CalendarDataRemindCard dataRemindCard;
    /**
     * Used only by onListScroll to walk the attached child views. It may be null, which skips that
     * scan.
     */
    private OuterListView listView;

    /**
     * The activity is the context for every card that getView creates.
     */
    public CalendarMainPageCardAdapter(Activity act, OuterListView listView) {
        activity = act;
        this.listView = listView;
    }

    /**
     * list must be non-null, since addAll throws on null. Entries are copied into the adapter's
     * own list, so later edits to the caller's list are not seen. The beans themselves are shared,
     * so refresh methods that write card.data also change the caller's beans.
     */
    public void setData(List<CalendarCardBean> list) {
        if (cardBeans == null) cardBeans = new ArrayList<>();
        cardBeans.clear();
        cardBeans.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cardBeans == null ? 0 : cardBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check; an out-of-range position throws IndexOutOfBoundsException from
        // the list.
        return cardBeans.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id is not tied to a bean across setData calls.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one above the highest value getItemViewType returns (18), because ListView
        // keeps one recycle bin per type index.
        return 19;
    }

    /**
     * An empty or null list gives type 0 for any position.
     */
    @Override
    public int getItemViewType(int position) {
        if (cardBeans != null && !cardBeans.isEmpty()) {
            // Unknown module types fall to type 0, which getView renders as an empty zero-height
            // TextView. A null module_type would make the string switch throw
            // NullPointerException.
            switch (cardBeans.get(position).module_type) {
                case "local_edit": {
                    return 14;
                }
                case "dt_ad": {
                    // Chooses between the small ad card (12) and the big one (13). Layout 100
                    // always gives 13; otherwise 13 needs both a non-empty title and a non-empty
                    // banner. For example, a title with an empty banner gives 12. A bean whose
                    // data is not a CalendarCardAdBean, or whose ad is null, also gives 12.
                    if (cardBeans.get(position).data != null && cardBeans.get(position).data instanceof CalendarCardAdBean) {
                        CalendarCardAdBean adBean = (CalendarCardAdBean) cardBeans.get(position).data;
                        if (adBean.ad != null) {
                            if (adBean.ad.layout == 100) {
                                return 13;
                            }
                            boolean hasName = !StringUtils.isEmptyOrNull(adBean.ad.title);
                            boolean hasImg = !StringUtils.isEmptyOrNull(adBean.ad.banner);
                            if (hasName && hasImg) {
                                return 13;
                            } else {
                                return 12;
                            }
                        }
                        return 12;
                    }
                    return 12;
                }
                case "dt_dex": {
                    return 1;
                }
                case "should": {
                    return 2;
                }
                case "sun_moon": {
                    return 3;
                }
                case "date_reminder": {
                    return 18;
                }
                case "limit_line": {
                    return 4;
                }
                case "festival": {
                    return 5;
                }
                case "horoscope": {
                    return 6;
                }
                case "small_videos": {
                    return 7;
                }
                case "news": {
                    return 8;
                }
                case "novel": {
                    return 9;
                }
                case "today_history": {
                    return 10;
                }
                case "activity": {
                    return 11;
                }
                case "god_lot": {
                    return 15;
                }
                case "topic": {
                    return 16;
                }
                case "day5_weather_trend": {
                    return 17;
                }
                default: {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of the data gets the recycled view back unchanged, and that view
        // may be null.
        if (cardBeans == null || position >= cardBeans.size()) {
            return convertView;
        }

        try {
            // Any exception while building or binding a row is passed to
            // ThrowableExtension.printStackTrace and the method then returns convertView. A failing
            // card yields the recycled view or null instead of crashing the list.
            switch (getItemViewType(position)) {
                // ListView hands back only views of the same type, so convertView here was built
                // by this same case. Its tag, set to the card itself, casts back to the right
                // class.
                case 1: {
                    CalendarToolsCard toolsCard;
                    if (convertView == null) {
                        toolsCard = new CalendarToolsCard(activity);
                        convertView = toolsCard;
                        toolsCard.setTag(toolsCard);
                    } else {
                        toolsCard = (CalendarToolsCard) convertView.getTag();
                    }
                    // Tools cards are rebound on every call. contains compares instances, so a
                    // recycled card is added to toolsCards only once.
                    toolsCard.setBindData(cardBeans.get(position));
                    if (!toolsCards.contains(toolsCard)) {
                        toolsCards.add(toolsCard);
                    }
                    return convertView;
                }
                // Here, and in cases 16, 15, 11, 4, 5, 6, 8, 9 and 10, setBindData runs only when
                // a new card is created. A recycled card is returned with the data from its first
                // bind, and only the field holding the latest card is updated.
                case 2: {
                    CalendarTimeYiJiCard yiJiCard;
                    if (convertView == null) {
                        yiJiCard = new CalendarTimeYiJiCard(activity);
                        convertView = yiJiCard;
                        yiJiCard.setTag(yiJiCard);
                        yiJiCard.setBindData(cardBeans.get(position));
                    } else {
                        yiJiCard = (CalendarTimeYiJiCard) convertView.getTag();
                    }
                    // refreshShouldData calls reloadData on this card instead of changing the
                    // bean.
                    timeYiJiCard = yiJiCard;
                    return convertView;
                }
                case 3: {
                    CalendarSunMoonCard sunMoonCard;
                    if (convertView == null) {
                        sunMoonCard = new CalendarSunMoonCard(activity);
                        convertView = sunMoonCard;
                        sunMoonCard.setTag(sunMoonCard);
                    } else {
                        sunMoonCard = (CalendarSunMoonCard) convertView.getTag();
                    }

                    // this. is needed because the local variable of the same name shadows the
                    // field. The field is what recycleCards and refreshSunMoon reach.
                    this.sunMoonCard = sunMoonCard;
                    sunMoonCard.bindData(cardBeans.get(position));

                    return convertView;
                }
                // Date reminder cards are rebound on every call. The field lets
                // refreshDateReminder push new notices straight to the card.
                case 18: {
                    CalendarDataRemindCard uncomingCard;
                    if (convertView == null) {
                        uncomingCard = new CalendarDataRemindCard(activity);
                        convertView = uncomingCard;
                        uncomingCard.setTag(uncomingCard);
                    } else {
                        uncomingCard = (CalendarDataRemindCard) convertView.getTag();
                    }
                    this.dataRemindCard = uncomingCard;
                    dataRemindCard.setBindData(cardBeans.get(position));
                    return convertView;
                }
                // Rebound on every call. refreshSunMoon uses the field, and recycleCards calls
                // setTitleCorner on it rather than reportCardView.
                case 17: {
                    CalendarWeatherTrendCard trendCard;
                    if (convertView == null) {
                        trendCard = new CalendarWeatherTrendCard(activity);
                        convertView = trendCard;
                        trendCard.setTag(trendCard);
                    } else {
                        trendCard = (CalendarWeatherTrendCard) convertView.getTag();
                    }
                    this.weatherTrendCard = trendCard;
                    weatherTrendCard.bindData(cardBeans.get(position));
                    return convertView;
                }
                case 16: {
                    CalendarTopicCard topicCard;
                    if (convertView == null) {
                        topicCard = new CalendarTopicCard(activity);
                        convertView = topicCard;
                        topicCard.setTag(topicCard);
                        topicCard.setBindData(cardBeans.get(position));
                    } else {
                        topicCard = (CalendarTopicCard) convertView.getTag();
                    }
                    // setTopicData forwards comment updates to this card.
                    this.topicCard = topicCard;
                    return convertView;
                }
                case 15: {
                    CalendarSignCard signCard;
                    if (convertView == null) {
                        signCard = new CalendarSignCard(activity);
                        convertView = signCard;
                        signCard.setTag(signCard);
                        signCard.setBindData(cardBeans.get(position));
                    } else {
                        signCard = (CalendarSignCard) convertView.getTag();
                    }
                    // setSignData forwards sign updates to this card.
                    this.signCard = signCard;
                    return convertView;
                }
                case 11: {
                    CalendarActivityRemindCard remindCard;
                    if (convertView == null) {
                        remindCard = new CalendarActivityRemindCard(activity);
                        convertView = remindCard;
                        remindCard.setTag(remindCard);
                        remindCard.setBindData(cardBeans.get(position));
                    } else {
                        remindCard = (CalendarActivityRemindCard) convertView.getTag();
                    }
                    this.activityRemindCard = remindCard;
                    return convertView;
                }
                case 4: {
                    CalendarTrafficLimitCard limitCard;
                    if (convertView == null) {
                        limitCard = new CalendarTrafficLimitCard(activity);
                        convertView = limitCard;
                        limitCard.setTag(limitCard);
                        limitCard.setBindData(cardBeans.get(position));
                    } else {
                        limitCard = (CalendarTrafficLimitCard) convertView.getTag();
                    }
                    // Only recycleCards reads this field.
                    trafficLimitCard = limitCard;
                    return convertView;
                }
                case 5: {
                    CalendarFestivalCard festivalCard;
                    if (convertView == null) {
                        festivalCard = new CalendarFestivalCard(activity);
                        convertView = festivalCard;
                        festivalCard.setTag(festivalCard);
                        festivalCard.setBindData(cardBeans.get(position));
                    } else {
                        festivalCard = (CalendarFestivalCard) convertView.getTag();
                    }
                    this.festivalCard = festivalCard;
                    return convertView;
                }
                case 6: {
                    CalendarAstroCard astroCard;
                    if (convertView == null) {
                        astroCard = new CalendarAstroCard(activity);
                        convertView = astroCard;
                        astroCard.setTag(astroCard);
                        astroCard.setBindData(cardBeans.get(position));
                    } else {
                        astroCard = (CalendarAstroCard) convertView.getTag();
                    }

                    this.astroCard = astroCard;
                    return convertView;
                }
                case 7: {
                    CalendarVideoCard videoCard;
                    if (convertView == null) {
                        videoCard = new CalendarVideoCard(activity, 0);
                        convertView = videoCard;
                        videoCard.setTag(videoCard);
                    } else {
                        videoCard = (CalendarVideoCard) convertView.getTag();
                    }

                    // Video cards are rebound on every call and, unlike the others, also get the
                    // row position. onListScroll later passes the visible range to the last one
                    // bound.
                    this.videoCard = videoCard;
                    videoCard.bindData(cardBeans.get(position), position);

                    return convertView;
                }
                case 8: {
                    CalendarNewsCard newsCard;
                    if (convertView == null) {
                        newsCard = new CalendarNewsCard(activity);
                        convertView = newsCard;
                        newsCard.setTag(newsCard);
                        newsCard.setBindData(cardBeans.get(position));
                    } else {
                        newsCard = (CalendarNewsCard) convertView.getTag();
                    }

                    this.newsCard = newsCard;
                    return convertView;
                }
                case 9: {
                    CalendarNovelCard novelCard;
                    if (convertView == null) {
                        novelCard = new CalendarNovelCard(activity);
                        convertView = novelCard;
                        novelCard.setTag(novelCard);
                        novelCard.setBindData(cardBeans.get(position));
                    } else {
                        novelCard = (CalendarNovelCard) convertView.getTag();
                    }

                    this.novelCard = novelCard;

                    return convertView;
                }
                case 10: {
                    CalendarHistoryTodayCard historyTodayCard;
                    if (convertView == null) {
                        historyTodayCard = new CalendarHistoryTodayCard(activity);
                        convertView = historyTodayCard;
                        historyTodayCard.setTag(historyTodayCard);
                        historyTodayCard.setBindData(cardBeans.get(position));
                    } else {
                        historyTodayCard = (CalendarHistoryTodayCard) convertView.getTag();
                    }

                    this.historyTodayCard = historyTodayCard;
                    return convertView;
                }
                // Ad cards (types 12 and 13) are rebound on every call but are not kept in fields.
                // onListScroll reports their exposure by walking the list's children instead.
                case 12: {
                    CalendarAdCard adCard;
                    if (convertView == null) {
                        adCard = new CalendarAdCard(activity);
                        convertView = adCard;
                        adCard.setTag(adCard);
                    } else {
                        adCard = (CalendarAdCard) convertView.getTag();
                    }

                    adCard.bindData(cardBeans.get(position));

                    return convertView;
                }
                case 13: {
                    CalendarBigAdCard adCard;
                    if (convertView == null) {
                        adCard = new CalendarBigAdCard(activity);
                        convertView = adCard;
                        adCard.setTag(adCard);
                    } else {
                        adCard = (CalendarBigAdCard) convertView.getTag();
                    }

                    // The big ad card binds through bindCard rather than bindData.
                    adCard.bindCard(cardBeans.get(position));

                    return convertView;
                }
                case 14: {
                    CalendarEditCard editCard;
                    if (convertView == null) {
                        editCard = new CalendarEditCard(activity);
                        convertView = editCard;
                        // The tag is set through convertView, which is the same object as
                        // editCard, so the cast on reuse still works. The edit card is never given
                        // bean data.
                        convertView.setTag(convertView);
                    } else {
                        editCard = (CalendarEditCard) convertView.getTag();
                    }

                    this.editCard = editCard;

                    return convertView;
                }
                // Type 0 is used for unknown module types. It renders as a TextView of height 0,
                // so the row takes no visible space.
                default: {
                    if (convertView == null) {
                        TextView view = new TextView(activity);
                        view.setHeight(0);
                        convertView = view;
                    }

                    return convertView;
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        return convertView;
    }

    /**
     * Calls reportCardView on the last bound card of each kind kept in a field and on every stored
     * tools card. Ad cards are not covered here. Kinds that were never bound are skipped by the
     * null checks.
     */
    public void recycleCards() {

        if (this.editCard != null) {
            editCard.reportCardView();
        }
        if (videoCard != null) {
            videoCard.reportCardView();
        }
        if (sunMoonCard != null) {
            sunMoonCard.reportCardView();
        }

        if (toolsCards != null) {
            for (int i = 0; i < toolsCards.size(); i++) {
                CalendarToolsCard toolsCard = toolsCards.get(i);
                if (toolsCard != null) {
                    toolsCard.reportCardView();
                }
            }
        }

        if (timeYiJiCard != null) {
            timeYiJiCard.reportCardView();
        }

        if (astroCard != null) {
            astroCard.reportCardView();
        }

        if (trafficLimitCard != null) {
            trafficLimitCard.reportCardView();
        }

        if (festivalCard != null) {
            festivalCard.reportCardView();
        }

        if (historyTodayCard != null) {
            historyTodayCard.reportCardView();
        }

        if (newsCard != null) {
            newsCard.reportCardView();
        }

        if (novelCard != null) {
            novelCard.reportCardView();
        }

        if (activityRemindCard != null) {
            activityRemindCard.reportCardView();
        }

        if (signCard != null) {
            signCard.reportCardView();
        }
        if (topicCard != null) {
            topicCard.reportCardView();
        }

        // The weather trend card gets setTitleCorner here, not reportCardView like the others.
        if (weatherTrendCard != null) {
            weatherTrendCard.setTitleCorner();
        }

        if (dataRemindCard != null) {
            dataRemindCard.reportCardView();
        }


    }

    /**
     * The visible range goes straight to the last bound video card, which decides from it whether
     * to play. The attached children are scanned only when stopScroll is true.
     */
    public void onListScroll(int firstVisibleItem, int lastVisibleItem, boolean stopScroll) {
        if (videoCard != null) {
            videoCard.playVideoIfVisible(firstVisibleItem, lastVisibleItem);
        }

        try {
            if (stopScroll && listView != null) {
                // getChildCount covers only attached views, so only rows laid out on screen are
                // reported. Small and big ad cards get reportCardView and tools cards get
                // reportExposure; other children are skipped.
                int count = listView.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        if (listView.getChildAt(i) instanceof CalendarAdCard) {
                            ((CalendarAdCard) listView.getChildAt(i)).reportCardView();
                        } else if (listView.getChildAt(i) instanceof CalendarBigAdCard) {
                            ((CalendarBigAdCard) listView.getChildAt(i)).reportCardView();
                        } else if (listView.getChildAt(i) instanceof CalendarToolsCard) {
                            ((CalendarToolsCard) listView.getChildAt(i)).reportExposure();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the scan is logged by its message only. The video check above has
            // already run by then.
            Logger.log(e.getMessage());
        }
    }

    /**
     * If the almanac card has been bound, it reloads itself. Otherwise the first bean with
     * module_type "should" gets fresh almanac data. No notifyDataSetChanged is sent, so the new
     * data appears on the next bind that creates the card.
     */
    public void refreshShouldData() {
        if (timeYiJiCard != null) {
            timeYiJiCard.reloadData();
        } else if (cardBeans != null && !cardBeans.isEmpty()) {
            for (CalendarCardBean card : cardBeans) {
                if (StringUtils.isEqual(card.module_type, "should")) {
                    card.data = CalendarCardLoader.getDailyAlmanac();
                    break;
                }
            }
        }
    }

    /**
     * A null topic, or no topic card bound yet, makes this a no-op; nothing is stored for later.
     */
    public void setTopicData(CardLabel topic) {
        if (topicCard != null && topic != null) {
            topicCard.onCommentUpdated(topic);
        }
    }

    /**
     * A null item, or no sign card bound yet, makes this a no-op; nothing is stored for later.
     */
    public void setSignData(ItemBeanHolder signItem) {
        if (signCard != null && signItem != null) {
            signCard.onSignUpdate(signItem);
        }
    }

    /**
     * With a bound card, notices load on an io thread and reach the card on the main thread
     * through setViewData. The bean is also updated on that io thread, so a later rebind shows the
     * same list. Without a card, the notices load on the calling thread and go into the bean, and
     * notifyDataSetChanged makes the list rebind.
     */
    public void refreshDateReminder() {
        if (dataRemindCard != null) {
            // load the reminders off the main thread, then hand them to the card
            Observable.create(emitter -> {
                ArrayList upComingList = CalendarCardLoader.getUpcomingNotices();
                if (cardBeans != null) {
                    for (int i = 0; i < cardBeans.size(); i++) {
                        final CalendarCardBean card = cardBeans.get(i);
                        if (StringUtils.isEqual(card.module_type, "date_reminder")) {
                            card.data = upComingList;
                            break;
                        }
                    }
                }
                // Only onNext is emitted and onCompleted is never called. A failure while loading
                // goes to the empty onError and is dropped.
                emitter.onNext(upComingList);

            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object upComingBeans) {
                            // Runs on the main thread because of observeOn, so the card can update
                            // its views.
                            dataRemindCard.setViewData((ArrayList) upComingBeans);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } else {
            // Only the first date_reminder bean is updated, and the loop stops there.
            if (cardBeans != null) {
                for (int i = 0; i < cardBeans.size(); i++) {
                    final CalendarCardBean card = cardBeans.get(i);
                    if (StringUtils.isEqual(card.module_type, "date_reminder")) {
                        card.data = CalendarCardLoader.getUpcomingNotices();
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Runs two independent steps, first sun_moon and then day5_weather_trend. For each one, a
     * bound card is handled directly; otherwise the first matching bean gets new data for the next
     * bind, and no notifyDataSetChanged is sent.
     */
    public void refreshSunMoon() {
        if (sunMoonCard != null) {
            sunMoonCard.refresh();
        } else if (cardBeans != null && !cardBeans.isEmpty()) {
            for (CalendarCardBean card : cardBeans) {
                if (StringUtils.isEqual(card.module_type, "sun_moon")) {
                    card.data = CalendarCardLoader.getWeatherCard();
                    break;
                }
            }
        }

        if (weatherTrendCard != null) {
            // A bound trend card is only asked to reportCardView here; this method does not reload
            // its data.
            weatherTrendCard.reportCardView();
        } else if (cardBeans != null && !cardBeans.isEmpty()) {
            for (CalendarCardBean card : cardBeans) {
                if (StringUtils.isEqual(card.module_type, "day5_weather_trend")) {
                    card.data = CalendarCardLoader.getWeatherTrend();
                    break;
                }
            }
        }
    }

    /**
     * Stops video playback, then clears mAdsBean on every dt_ad bean whose ad is null or lacks a
     * title or a banner. For example, an ad with a title but an empty banner loses mAdsBean even
     * when its layout is 100, which getItemViewType would still show as the big card. An ad with
     * both title and banner keeps it. No notifyDataSetChanged is sent.
     */
    public void clearAdData() {
        if (videoCard != null) {
            videoCard.stopPlayback();
        }

        if (cardBeans != null && !cardBeans.isEmpty()) {
            for (CalendarCardBean card : cardBeans) {
                if (StringUtils.isEqual(card.module_type, "dt_ad") && card.data instanceof CalendarCardAdBean) {
                    CalendarCardAdBean data = (CalendarCardAdBean) card.data;
                    if (data.ad == null || (StringUtils.isEmptyOrNull(data.ad.title) || StringUtils.isEmptyOrNull(data.ad.banner))) {
                        data.mAdsBean = null;
                    }
                }
            }
        }
    }

    /**
     * With no beans there is nothing to redraw, so the notification is skipped.
     */
    public void refresh() {
        if (cardBeans != null && !cardBeans.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Null observers are ignored, because passing null to BaseAdapter's DataSetObservable would
     * throw IllegalArgumentException.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }
}
