/*
 * Shows the daily horoscope for one star sign, with a score bar, matching sign, lucky colour and
 * number, and a hint text. Data arrives either from the card feed through setBindData or from the
 * horoscope API after the user picks a sign in AstroDialog. Both paths meet in setViewData, which
 * derives starIndex from the response's star_sign and fills the views. starIndex is shared state:
 * the dialog opens on it, loadHoroscope skips a request for it, and it chooses the icons. The
 * share button posts the card on the EventBus for another component to handle.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardStarBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.calendar.component.model.CalendarCardItem;
import cn.ralvitor.ecalendar.module.main.component.model.GridPosition;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.almanac.AlmanacUtils;
import cn.ralvitor.ecalendar.tools.astro.AstroDialog;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAstroCard extends ETADLayout {
    @BindView(R.id.calendar_astro_date_txt)
    TextView mCalendarAstroDateTxt;
    @BindView(R.id.calendar_astro_type_img)
    RoundedImageView mCalendarAstroTypeImg;
    @BindView(R.id.calendar_astro_yearli_title_txt)
    TextView mCalendarAstroYsTitleTxt;
    @BindView(R.id.calendar_astro_ys_bar)
    RatingBar mCalendarAstroYsBar;
    @BindView(R.id.calendar_astro_match_title_txt)
    TextView mCalendarAstroMatchTitleTxt;
    @BindView(R.id.calendar_astro_match_content_txt)
    TextView mCalendarAstroMatchContentTxt;
    @BindView(R.id.calendar_astro_color_title_txt)
    TextView mCalendarAstroColorTitleTxt;
    @BindView(R.id.calendar_astro_color_txt)
    TextView mCalendarAstroColorTxt;
    @BindView(R.id.calendar_astro_num_title_txt)
    TextView mCalendarAstroNumTitleTxt;
    @BindView(R.id.calendar_astro_num_txt)
    TextView mCalendarAstroNumTxt;
    @BindView(R.id.calendar_astro_love_hint_txt)
    TextView mCalendarAstroLoveHintTxt;
    @BindView(R.id.calendar_astro_img)
    ImageView mCalendarAstroImg;
    @BindView(R.id.calendar_astro_change_img)
    ImageView mCalendarAstroChangeImg;
    @BindView(R.id.calendar_astro_empty_txt)
    TextView mCalendarAstroEmptyTxt;
    @BindView(R.id.calendar_astro_title_img)
    View mCalendarAstroTitleImg;
    @BindView(R.id.calendar_astro_title_tv)
    TextView mCalendarAstroTitleTv;
    @BindView(R.id.life_almanac_layout)
    ConstraintLayout lifeAlmanacLayout;

    private Context mContext;
    /**
     * Created on the first tap on the sign picker and reused; its selection callback feeds
     * loadHoroscope.
     */
    AstroDialog astroDialog;
    CalendarCardBean cardBean;
    /**
     * Index into starNames and starIcons. It defaults to 0 and is reset from each applied bean.
     */
    private int starIndex;
    private String[] starNames;
    private int[] starIcons;
    /**
     * Last bean applied by setViewData and returned by getCalendarCardStarBean; it is null until
     * data is shown.
     */
    private CalendarCardStarBean starBean;

    public CalendarAstroCard(Context context) {
        this(context, null);
    }

    public CalendarAstroCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarAstroCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_calendar_astro_card, this, true);
        ButterKnife.bind(this, view);
        // mContext must be set before initViews because reportCardView reads resources through it.
        mContext = context;
        initViews();
    }

    private void initViews() {
        reportCardView();
        starNames = mContext.getResources().getStringArray(R.array.astro_key);
        // Twelve icons in the same order as the astro_key names, so one index selects both a
        // sign's name and its icon.
        starIcons = new int[]{R.drawable.arie, R.drawable.taurus, R.drawable.gemini, R.drawable.cancer, R.drawable.leo, R.drawable.virgo,
                R.drawable.libra, R.drawable.scoprio, R.drawable.sagittarius, R.drawable.capricorn, R.drawable.aquarius, R.drawable.pisces};
    }

    /**
     * The hasBindData flag makes a bean fill the views only once, so rebinding the same bean does
     * not redraw it or report another show. Data of any other type is stored but ignored.
     */
    public void setBindData(CalendarCardBean cardBean) {
        if (cardBean != null) {
            this.cardBean = cardBean;
            if (cardBean.data instanceof CalendarCardStarBean && !cardBean.hasBindData) {
                CalendarCardStarBean bean = (CalendarCardStarBean) cardBean.data;

                if (!StringUtils.isEmptyOrNull(cardBean.module_name)) {
                    mCalendarAstroTitleTv.setText(cardBean.module_name);
                }
                setViewData(bean);
                this.cardBean.hasBindData = true;
            }
        } else {
            // A null bean leads to loadHoroscope with the current index, which returns at once
            // because the index equals starIndex.
            loadHoroscope(starIndex);
        }
    }

    /**
     * Missing data or missing horoscope_info hides the whole card instead of showing empty fields.
     */
    private void setViewData(CalendarCardStarBean bean) {
        if (bean != null && bean.getHoroscope_info() != null) {
            reportShow();
            starBean = bean;
            lifeAlmanacLayout.setVisibility(VISIBLE);
            starIndex = 0;
            String star_sign = bean.getHoroscope_info().getStar_sign();
            // Matches star_sign against each lowercased name. For example, a star_sign equal to
            // the lowercase of starNames[3] selects index 3 and starIcons[3]; with no match the
            // index stays 0.
            for (int i = 0; i < starNames.length; i++) {
                if (StringUtils.isEqual(star_sign, starNames[i].toLowerCase())) {
                    starIndex = i;
                    break;
                }
            }
            if (starIndex < starIcons.length) {
                mCalendarAstroTypeImg.setImageResource(starIcons[starIndex]);
            }
            mCalendarAstroImg.setImageResource(AlmanacUtils.zodiacIcons[starIndex]);
            // The score is doubled before it goes to the bar; an index_total of 3 becomes a
            // progress of 6.
            mCalendarAstroYsBar.setProgress(bean.getHoroscope_info().getIndex_total() * 2);
            mCalendarAstroMatchContentTxt.setText(bean.getHoroscope_info().getMatch_star_sign_name());
            mCalendarAstroColorTxt.setText(bean.getHoroscope_info().getLuck_color());
            mCalendarAstroNumTxt.setText(bean.getHoroscope_info().getLuck_num());
            mCalendarAstroLoveHintTxt.setText(bean.getHoroscope_info().getIndex_desc());
            mCalendarAstroDateTxt.setText(CalendarUtils.getAstroName(starIndex));
        } else {
            setVisibility(GONE);
        }
    }

    public CalendarCardStarBean getCalendarCardStarBean() {
        return starBean;
    }

    /**
     * Records a show event carrying the card's module_type as "task" when a card is bound, and
     * plain event params otherwise.
     */
    private void reportShow() {
        JSONObject params = getArgs();
        if (params != null) {
            setEventParamsWithArgs(-1L, 88, 0, params.toString());
        } else {
            setEventParams(-1L, 88, 0);
        }
    }

    /**
     * Returns null when no card is bound; a put failure is swallowed, leaving an object without
     * "task".
     */
    private JSONObject getArgs() {
        JSONObject params = null;
        try {
            if (cardBean != null) {
                params = new JSONObject();
                params.put("task", cardBean.module_type);
            }
        } catch (JSONException e) {
        }
        return params;
    }

    /**
     * Picking the sign that is already shown does nothing. Otherwise the choice is saved in
     * AppSettings as text and announced as a GridPosition before the request starts.
     */
    private void loadHoroscope(int index) {
        if (index == starIndex) {
            return;
        }
        AppSettings.getInstance(mContext).setThirdCustomText(String.valueOf(index));
        EventBus.getDefault().post(new GridPosition(index, 2));
        // Request the selected sign's horoscope on an io thread, apply it on the main thread
        Observable.create(emitter -> {
            Hashtable<String, String> hash = new Hashtable<>();
            hash.put("app_key", "<APP_KEY>");
            Date curDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String dateStr = dateFormat.format(curDate);
            hash.put("day", dateStr);
            // An index past the names ends the job without emitting, so the views keep their old
            // data.
            if (index >= starNames.length)
                return;
            hash.put("type", starNames[index].toLowerCase());
            NetworkManager.signParams(ApplicationManager.appContext, hash);
            String result = NetworkManager.getInstance().doGet(ApiUrls.baseUrl + "/Ecalender/api/horoscope/info", hash);
            Logger.debug("result=" + result);
            // The "data" field of the response is parsed into a new bean. A JSON error only prints
            // a trace and emits nothing, so the card stays as it was.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String data = jsonObject.optString("data");
                CalendarCardStarBean starBean = new CalendarCardStarBean();
                starBean.optData(data);
                emitter.onNext(starBean);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                onStarLoaded((CalendarCardStarBean) o);
            }

            // Routes the result through setViewData, so starIndex changes only when the response's
            // star_sign is applied.
            public void onStarLoaded(CalendarCardStarBean data) {
                setViewData(data);
            }
        });
    }

    public void reportCardView() {
        // Rounds the title view's background with a radius of the common_len_3px dimension.
        CalendarUtils.setRoundBackground(mCalendarAstroTitleImg, (float) mContext.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    @OnClick({R.id.calendar_astro_change_img, R.id.img_share, R.id.calendar_astro_img, R.id.life_almanac_layout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.calendar_astro_img:
            case R.id.calendar_astro_change_img:
                // The dialog opens on the current starIndex, and each choice made in it runs
                // loadHoroscope.
                if (astroDialog == null) {
                    astroDialog = new AstroDialog((EFragmentActivity) mContext, position -> loadHoroscope(position));
                }
                astroDialog.setSelectedIndex(starIndex);
                astroDialog.show();
                break;
            case R.id.img_share:
                JSONObject params = getArgs();
                String args;
                // With no card bound the share event carries an empty argument string.
                if (params == null) {
                    args = "";
                } else {
                    args = params.toString();
                }
                AdEventTracker.trackEvent("share", -3L, 88, 0, "", args);
                // Posts the card wrapped in a CalendarCardItem with type 4 for an EventBus
                // subscriber to share.
                EventBus.getDefault().post(new CalendarCardItem(4, cardBean));
                break;
            case R.id.life_almanac_layout:
                // Tapping the body hands an empty Intent to CalendarUtils.startIntent.
                CalendarUtils.startIntent(mContext, new Intent());
                break;
        }
    }
}
