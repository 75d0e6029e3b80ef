/*
 * Shows a headline list card that is filled either from a CalendarCardBean passed to setBindData
 * or from the headlines endpoint, which is queried when no bean is given or the change button is
 * tapped. Both paths end in setViewData, which rebuilds one inflated row per headline and wires
 * each row to open LifeDetailsActivity. hideNewsCard and showNewsCard share the saved width,
 * height and top margin plus the newsCardHidden flag, so a collapsed card can be brought back to
 * its first size. The refresh icon spins from the start of loadNews until a result or an error
 * arrives.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardNewsBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.LifeDetailsActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import rx.Observable;
import rx.Subscriber;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:资讯卡片
 */
public class CalendarNewsCard extends ETADLayout {
    /**
     * Kept from the constructor; setViewData and onViewClicked do nothing while it is null.
     */
    private Context mContext;
    @BindView(R.id.calendar_news_title_img)
    View calendarNewsTitleImg;
    @BindView(R.id.news_refresh_img)
    ImageView newsRefreshImg;
    @BindView(R.id.calendar_news_content_list)
    LinearLayout mCalendarNewsContentList;
    @BindView(R.id.calendar_more_tv)
    TextView mCalendarMoreTv;
    @BindView(R.id.calendar_news_parent)
    ConstraintLayout mCalendarNewsParent;
    @BindView(R.id.calendar_news_title_tv)
    TextView mCalendarNewsTitleTv;
    /**
     * Loaded on the first refresh and reused for every later one.
     */
    private Animation refreshAnimation;
    private CalendarCardBean cardBean;
    /**
     * True while the card is collapsed; it stops hideNewsCard from overwriting the saved size with
     * the collapsed values.
     */
    private boolean newsCardHidden;
    /**
     * Size and margin of mCalendarNewsParent saved on the first collapse and put back by
     * showNewsCard.
     */
    private int parentWidth;
    private int parentHeight;
    private int parentTopMargin;
    public CalendarNewsCard(Context context) {
        this(context, null);
    }

    public CalendarNewsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarNewsCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view and bound right away, so the @BindView fields are
        // usable for the rest of the constructor.
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.layout_calendar_news_card, this, true));
        mContext = context;
        reportCardView();
    }

    public void reportCardView() {
        // Rounds the title image with a radius equal to the common_len_3px dimension.
        CalendarUtils.setRoundBackground(calendarNewsTitleImg, (float) mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    /**
     * A non-null bean is rendered only once; its hasBindData flag makes later calls with the same
     * bean skip the work. A null bean fetches the data from the network instead.
     */
    public void setBindData(CalendarCardBean cardBean) {
        if (cardBean != null) {
            this.cardBean = cardBean;
            if (!cardBean.hasBindData) {
                // Labels are replaced only when the bean gives a value, so empty fields keep the
                // layout's default text.
                if (!StringUtils.isEmptyOrNull(cardBean.action_name))
                mCalendarMoreTv.setText(cardBean.action_name);
                if (!StringUtils.isEmptyOrNull(cardBean.module_name))
                mCalendarNewsTitleTv.setText(cardBean.module_name);
                setViewData(cardBean.data);
                cardBean.hasBindData = true;
            }
        } else {
            loadNews();
        }
    }

    /**
     * Runs the request on the io scheduler and delivers the parsed bean to the main thread, where
     * setViewData may touch views.
     */
    private void loadNews() {
        startRefreshAnimation();
        Observable.create(emitter -> {
            Hashtable<String, String> hashtable = new Hashtable<>();
            NetworkManager.addCommonParams(ApplicationManager.appContext, hashtable);
            // Common parameters are added to the query table before the GET to the headlines path
            // on the API host.
            String result = NetworkManager.getInstance().doGet(ApiUrls.apiHost + "/zhwnl/cal_module/headlines", hashtable);
            Logger.e("result=" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String data = jsonObject.optString("data");
                CalendarCardNewsBean cardNewsBean = new CalendarCardNewsBean();
                // The "data" member is handed to the bean as a string for it to parse; a response
                // that is not valid JSON only prints the stack trace and emits nothing.
                cardNewsBean.optData(data);
                emitter.onNext(cardNewsBean);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onNext(Object o) {
                // Rows are drawn before the spinner stops.
                setViewData(o);
                stopRefreshAnimation();
            }

            @Override
            public void onError(Throwable e) {
                // An error only stops the spinner; the rows already shown stay as they are.
                stopRefreshAnimation();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Nothing happens without a context or data, and an object of any type other than
     * CalendarCardNewsBean is ignored once exposure is reported. An empty or null headline list
     * leaves the old rows in place, because they are removed only when new ones exist.
     */
    private void setViewData(Object o) {
        if (mContext != null && o != null) {
            // Exposure is reported for any non-null data, before the type and content checks.
            reportExposure();
            if (o instanceof CalendarCardNewsBean) {
                final CalendarCardNewsBean data = (CalendarCardNewsBean) o;
                if (data.getHeadlines() != null && data.getHeadlines().size() > 0) {
                    mCalendarNewsContentList.removeAllViews();
                    mCalendarNewsParent.setVisibility(VISIBLE);
                    // The card is restored before the rows are built. A later headline with fewer
                    // than three images can collapse it again in the same pass.
                    showNewsCard();
                    for (int i = 0; i < data.getHeadlines().size(); i++) {
                        final CalendarCardNewsBean.HeadlinesBean headlinesBean = data.getHeadlines().get(i);
                        // A null headline ends the whole method, so the rows added before it stay
                        // and the rows after it are not built.
                        if (headlinesBean == null) {
                            return;
                        }
                        View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_calendar_news_item, mCalendarNewsParent, false);
                        TextView calendarNewsTitle = contentView.findViewById(R.id.calendar_news_title);
                        TextView calendarNewsContentTv = contentView.findViewById(R.id.calendar_content_tv);
                        RoundedImageView newsImg1 = contentView.findViewById(R.id.calendar_news_img1);
                        RoundedImageView newsImg2 = contentView.findViewById(R.id.calendar_news_img2);
                        RoundedImageView newsImg3 = contentView.findViewById(R.id.calendar_news_img3);
                        // Rows need exactly the first three image URLs. With fewer, the card is
                        // collapsed and hidden, but the row is still built and added without
                        // images.
                        if (headlinesBean.getImgs() == null || headlinesBean.getImgs().size() < 3) {
                            hideNewsCard();
                        } else {
                            ImageLoader.getInstance().loadImage(mContext, newsImg1, headlinesBean.getImgs().get(0));
                            ImageLoader.getInstance().loadImage(mContext, newsImg2, headlinesBean.getImgs().get(1));
                            ImageLoader.getInstance().loadImage(mContext, newsImg3, headlinesBean.getImgs().get(2));
                        }
                        calendarNewsTitle.setText(headlinesBean.getTitle());
                        // Builds the meta line from the source name and adds each count only when
                        // it is positive. For example, a source "S" with 120 views, 5 likes and 0
                        // comments gives "S  120人看过  5个赞".
                        StringBuilder stringBuilder = new StringBuilder().append(headlinesBean.getSourceName());
                        if (headlinesBean.getShow_num() > 0) {
                            stringBuilder.append("  ").append(headlinesBean.getShow_num()).append("人看过");
                        }
                        if (headlinesBean.getStats() != null && headlinesBean.getStats().getPraise() > 0) {
                            stringBuilder.append("  ").append(headlinesBean.getStats().getPraise()).append("个赞");
                        }
                        if (headlinesBean.getStats() != null && headlinesBean.getStats().getComments() > 0) {
                            stringBuilder.append("  ").append(headlinesBean.getStats().getComments()).append("个评论");
                        }
                        // Only the last row loses its divider.
                        if (i == data.getHeadlines().size() - 1) {
                            contentView.findViewById(R.id.view_divider).setVisibility(GONE);
                        }
                        calendarNewsContentTv.setText(stringBuilder.toString());
                        // The captured headline bean supplies the post id, as a string, plus the
                        // item id and title for the details screen.
                        contentView.setOnClickListener(v -> {
                            Intent intent = new Intent(mContext, LifeDetailsActivity.class);
                            intent.putExtra("md", 28);
                            intent.putExtra("tid", headlinesBean.getPost_id() + "");
                            intent.putExtra("ad_item_id",headlinesBean.getItem_id());
                            intent.putExtra("title",headlinesBean.getTitle());
                            mContext.startActivity(intent);
                        });

                        mCalendarNewsContentList.addView(contentView);
                    }

                }
            }
        }
    }

    /**
     * The parent's layout params must be RelativeLayout.LayoutParams, or the cast throws. Example:
     * with a saved height of 200 and a top margin of 12, a second call keeps those values instead
     * of storing 0, so showNewsCard can still restore 200 and 12.
     */
    private void hideNewsCard() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCalendarNewsParent.getLayoutParams();
        if (!newsCardHidden) {
            parentWidth = layoutParams.width;
            parentHeight = layoutParams.height;
            parentTopMargin = layoutParams.topMargin;
            newsCardHidden = true;
        }
        // A height of 0 and no margin keep the collapsed card from taking up space, and the whole
        // view is also set to GONE.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = 0;
        layoutParams.topMargin = 0;
        mCalendarNewsParent.setLayoutParams(layoutParams);
        CalendarNewsCard.this.setVisibility(View.GONE);
    }

    /**
     * This does nothing unless hideNewsCard ran first, so the layout's own size is never
     * overwritten by the unset fields.
     */
    private void showNewsCard() {
        if (newsCardHidden) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCalendarNewsParent.getLayoutParams();
            layoutParams.width = parentWidth;
            layoutParams.height = parentHeight;
            layoutParams.topMargin = parentTopMargin;
            mCalendarNewsParent.setLayoutParams(layoutParams);
            newsCardHidden = false;
            CalendarNewsCard.this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When a bean has been bound, its module_type is sent under the "task" key with the exposure
     * event. Otherwise the event is sent without arguments.
     */
    private void reportExposure() {
        JSONObject jsonObject = null;
        try {
            if (cardBean != null) {
                jsonObject = new JSONObject();
                jsonObject.put("task", cardBean.module_type);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (jsonObject != null) {
            setEventParamsWithArgs(-1L, 88, 0, jsonObject.toString());
        } else {
            setEventParams(-1L, 88, 0);
        }
    }

    private void startRefreshAnimation() {
        if (refreshAnimation == null) {
            refreshAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_anim);
        }
        newsRefreshImg.startAnimation(refreshAnimation);
    }

    private void stopRefreshAnimation() {
        newsRefreshImg.clearAnimation();
    }

    /**
     * Both ids are wired by the generated binding through a debouncing click listener.
     */
    @OnClick({R.id.calendar_more_tv, R.id.news_change_layout})
    public void onViewClicked(View view) {
        if (mContext == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.calendar_more_tv:
                AdEventTracker.trackEvent("click", -106L, 88, 0, "", "");
                // Opens the life screen with an empty intent after tracking the click.
                CalendarUtils.startLifeActivity(mContext, new Intent());
                break;
            case R.id.news_change_layout:
                AdEventTracker.trackEvent("click", -107L, 88, 0, "", "");
                // Refreshes from the network even when the card was first filled from a bean.
                loadNews();
                break;
        }
    }
}
