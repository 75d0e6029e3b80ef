/*
 * Shows a group of tools as a card with a themed title and a banner of pages that can be swiped
 * and plays on its own, each page being a FindAdCardView. bindCard splits the group's items into
 * pages of spanCount items and adds one indicator dot per page. Binding the same ToolGroup
 * instance again only recolours the existing pages and dots. Each page change recolours the dots
 * and, after a 500ms debounce through autoScrollHandler, checks which ad layouts in the banner are
 * visible.
 */
package cn.ralvitor.ecalendar.tools.find;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.ecalendar.common.CustomCircleView;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.ETBannerView;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.ChannelManager;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class ScrollAdCard extends FindCardBase implements ChannelManager.HandlerCallback {
    private Activity activity2;
    private View rootView;
    private ListView parentList;
    /**
     * Delivers message 1000 back to handlerMessage; it is used as a debounce timer for the ad
     * visibility check.
     */
    private ChannelManager.ChannelHandler autoScrollHandler;
    private ETNetworkImageView titleImage;
    private LinearLayout headLayout;
    private TextView titleView;
    private LinearLayout contentLayout;
    private ImageView headerLine;
    private LinearLayout indicatorLayout;
    private ETBannerView bannerView;
    /**
     * The group the banner was last built from; it is compared by identity to skip rebuilding.
     */
    private ToolGroup currentCard;

    public ScrollAdCard(Activity activity, ListView listView) {
        super(activity);
        this.activity2 = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.find_scroll_ad_card, null);
        parentList = listView;
        initViews();
        applyBackground();
    }

    private void applyBackground() {
        rootView.setBackgroundColor(ActivityCompat.getColor(activity, R.color.white));
    }


    private void initViews() {
        autoScrollHandler = new ChannelManager.ChannelHandler(this);
        titleImage = (ETNetworkImageView) rootView.findViewById(R.id.img_title);
        headLayout = (LinearLayout) rootView.findViewById(R.id.ll_head);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        headerLine = (ImageView) rootView.findViewById(R.id.header_line);
        bannerView = (ETBannerView) rootView.findViewById(R.id.bannerView);
        bannerView.setAutoPlay(true);
        bannerView.setScrollParents(null, parentList);
        bannerView.setIndicatorListener(new ETBannerView.BannerPageListener() {

            @Override
            public void onPageScrolled(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                try {
                    int i = 0;
                    // Only recolours while the indicator is visible; the selected page's dot takes
                    // the theme colour and the rest are grey.
                    while (indicatorLayout.getVisibility() == View.VISIBLE && i < indicatorLayout.getChildCount()) {
                        ((CustomCircleView) indicatorLayout.getChildAt(i)).setRoundColor(i == arg0 ? ThemeColors.themeColor : activity.getResources().getColor(R.color.color_BABABA));
                        i++;
                    }
                    // Removing any pending 1000 first means quick page changes lead to one check
                    // 500ms after the last change.
                    autoScrollHandler.removeMessages(1000);
                    autoScrollHandler.sendEmptyMessageDelayed(1000, 500);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
        indicatorLayout = (LinearLayout) rootView.findViewById(R.id.ll_pager_indicator);
    }

    @Override
    public void bindCard(ToolGroup toolGroup, int parentWidth) {
        try {
            if (toolGroup != null && toolGroup.items.size() > 0) {
                //刷新标题栏背景颜色
                titleImage.setBackgroundColor(ThemeColors.themeColor);
                CalendarUtils.setRoundBackground(titleImage, activity2.getResources().getDimensionPixelSize(R.dimen.common_len_8px));

                //已有的广告条不需要刷新数据
                if (currentCard == toolGroup) {
                    int currentScreen = bannerView.getmCurrentScreen();
                    // Guards against a current page index with no dot, such as when the indicator
                    // was left empty before initialization.
                    if (currentScreen < indicatorLayout.getChildCount()) {
                        CustomCircleView dotView = (CustomCircleView) indicatorLayout.getChildAt(currentScreen);
                        if (dotView != null) {
                            dotView.setRoundColor(ThemeColors.themeColor);
                        }
                    }
                    for (int i = 0, len = bannerView.getChildCount(); i < len; i++) {
                        View cardView = bannerView.getChildAt(i);
                        if (cardView != null && cardView instanceof FindAdCardView) {
                            ((FindAdCardView) cardView).refreshTheme();
                        }
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    return;//直接返回
                }
                currentCard = toolGroup;
                //每页展示数量不超过条目总数
                if (currentCard.spanCount > currentCard.items.size()) {
                    currentCard.spanCount = currentCard.items.size();
                }
                titleView.setText(toolGroup.title);
                contentLayout.setVisibility(View.VISIBLE);

                bannerView.removeAllViews();
                indicatorLayout.removeAllViews();

                ArrayList<View> adViews = new ArrayList<>();
                // Before initialization, all items go on a single page (pageSize equals the item
                // count) and no indicator is shown.
                if (!ToolFlags.initialized) {//未初始化
                    FindAdCardView cardView = new FindAdCardView(activity);
                    cardView.setData(currentCard.items, parentWidth,
                            currentCard.items.size(), currentCard.key, 0);
                    adViews.add(cardView.getCardView());
                    indicatorLayout.setVisibility(View.GONE);
                } else {//初始化后
                    // The page count is rounded up: 10 items with spanCount 4 give 10/4 = 2 plus 1
                    // for the remainder, so 3 pages covering [0,4), [4,8) and [8,10).
                    int totalCount = currentCard.items.size();
                    int pageCount = totalCount / currentCard.spanCount;
                    if (totalCount % currentCard.spanCount != 0) {
                        pageCount += 1;
                    }
                    for (int i = 0; i < pageCount; i++) {
                        FindAdCardView cardView = new FindAdCardView(activity);
                        int startIndex = i * currentCard.spanCount;
                        int endIndex = (i + 1) * currentCard.spanCount;
                        if (endIndex > totalCount) {
                            endIndex = totalCount;
                        }
                        // Each page gets a new list, so setData's same-instance check never skips
                        // a fresh page.
                        cardView.setData(new ArrayList<FindToolItem>(currentCard.items.subList(startIndex, endIndex)),
                                parentWidth, currentCard.spanCount, currentCard.key, i);
                        adViews.add(cardView.getCardView());
                        indicatorLayout.addView(createIndicatorDot(i));
                    }
                    // The indicator is shown only when there are two or more pages.
                    indicatorLayout.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
                }
                bannerView.setADCustomView(adViews);
            } else {
                // An empty or null group hides the card's content, and so does any exception
                // during binding.
                contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            contentLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getCardView() {
        // The tag lets code that holds only the root view get back to this card.
        rootView.setTag(this);
        return rootView;
    }

    private View createIndicatorDot(int i) {
        // A 6dp dot with an 8dp left gap; only the first dot starts in the theme colour, to match
        // the first page shown.
        CustomCircleView view = new CustomCircleView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CalendarUtils.dipToPx(activity, 6),
                CalendarUtils.dipToPx(activity, 6));
        params.leftMargin = CalendarUtils.dipToPx(activity, 8);
        view.setLayoutParams(params);
        view.setRoundColor(i == 0 ? ThemeColors.themeColor : activity.getResources().getColor(R.color.color_BABABA));
        return view;
    }

    public void adjustBannerHeight() {
        try {
            int top = CalendarUtils.getStatusBarHeight(activity) + CalendarUtils.dipToPx(activity, 46);
            AdLayoutUtils.checkVisibleAds(bannerView, top, ThemeColors.screenHeight);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                adjustBannerHeight();
                break;
        }
    }
}
