/*
 * Shows a traffic-limit calendar card for a chosen city, with entry panels for today and tomorrow,
 * a city picker and a link from each entry. setBindData fills the header once per bean and hands
 * bean.data to bindLimitData. bindLimitData shows a no-city panel when there are no limit entries;
 * otherwise it fills up to two entry panels and titles the card with the city. Choosing a city in
 * SelectCityDialog stores its key in AppPreferences and fetches fresh data for that key on an IO
 * thread. The result is rebound on the main thread and replaces cardBean.data. The click handlers
 * read cardBean.data, so they depend on setBindData having stored a bean first.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardLimitBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.util.GsonUtils;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.calendar.component.widget.dialog.SelectCityDialog;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarTrafficLimitCard extends ETADLayout implements SelectCityDialog.CitySelectListener {
    @BindView(R.id.calendar_trafficlimit_title_img)
    View mCalendarTrafficlimitTitleImg;
    @BindView(R.id.calendar_trafficLimit_title_tv)
    TextView mCalendarTrafficLimitTitleTv;
    @BindView(R.id.calendar_trafficLimit_setting_txt)
    TextView mCalendarTrafficlimitSettingTxt;
    @BindView(R.id.calendar_card_loadingView)
    LoadingView mCalendarCardLoadingView;
    @BindView(R.id.calendar_trafficlimit_today_txt)
    TextView mCalendarTrafficlimitTodayTxt;
    @BindView(R.id.calendar_trafficlimit_today_number_txt)
    TextView mCalendarTrafficlimitTodayNumberTxt;
    @BindView(R.id.calendar_trafficlimit_today_status_txt)
    TextView mCalendarTrafficlimitTodayStatusTxt;
    @BindView(R.id.calendar_trafficlimit_today_parent)
    RelativeLayout mCalendarTrafficlimitTodayParent;
    @BindView(R.id.calendar_trafficlimit_tomorrow_txt)
    TextView mCalendarTrafficlimitTomorrowTxt;
    @BindView(R.id.calendar_trafficlimit_tomorrow_number_txt)
    TextView mCalendarTrafficlimitTomorrowNumberTxt;
    @BindView(R.id.calendar_trafficlimit_tomorrow_status_txt)
    TextView mCalendarTrafficlimitTomorrowStatusTxt;
    @BindView(R.id.calendar_trafficlimit_tomorrow_parent)
    RelativeLayout mCalendarTrafficlimitTomorrowParent;
    @BindView(R.id.calendar_trafficlimit_no_city)
    RelativeLayout mCalendarTrafficlimitNoCity;
    @BindView(R.id.calendar_trafficlimit_parent)
    ConstraintLayout mCalendarTrafficlimitParent;
    /**
     * Created on the first click on the settings text or the no-city panel, then reused.
     */
    private SelectCityDialog cityDialog;
    private Context context;
    /**
     * Its data is replaced by each successful fetch, so the city picker and entry clicks use the
     * latest response.
     */
    private CalendarCardBean cardBean;

    public CalendarTrafficLimitCard(Context context) {
        this(context, null);
    }

    public CalendarTrafficLimitCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarTrafficLimitCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View limitView = LayoutInflater.from(context).inflate(R.layout.layout_calendar_trafficlimit_card, this, true);
        ButterKnife.bind(this, limitView);
        // Only rounds the title image background, using the common_len_3px dimension; it reports
        // nothing.
        reportCardView();
    }

    @OnClick({R.id.calendar_trafficLimit_setting_txt, R.id.calendar_trafficlimit_no_city, R.id.calendar_trafficlimit_today_parent, R.id.calendar_trafficlimit_tomorrow_parent})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.calendar_trafficLimit_setting_txt:
            // The settings text and the no-city panel open the same picker. The picker is shown
            // only when the data is a CalendarCardLimitBean, but the click is tracked with -102L
            // either way.
            case R.id.calendar_trafficlimit_no_city:
                if (cityDialog == null) {
                    cityDialog = new SelectCityDialog(context);
                }

                if (cardBean != null && cardBean.data != null && cardBean.data instanceof CalendarCardLimitBean) {
                    CalendarCardLimitBean bean = (CalendarCardLimitBean) cardBean.data;
                    cityDialog.setCities(bean.getLimit_city_list());
                    // Before each show, the city list is reloaded from the current data and the
                    // listener is set again.
                    cityDialog.setCitySelectListener(this);
                    cityDialog.refreshTheme();
                    cityDialog.show();
                }
                AdEventTracker.trackEvent("click", -102L, 88, 0, "", "");
                break;

            case R.id.calendar_trafficlimit_today_parent:
                // Expects cardBean to be set and its data to be a CalendarCardLimitBean; the cast
                // is unchecked.
                CalendarCardLimitBean limitBean = (CalendarCardLimitBean) cardBean.data;
                // Today's entry is index 0, so at least one entry is needed; tomorrow's handler
                // needs at least two.
                if (limitBean == null || limitBean.getLimits() == null || limitBean.getLimits().size() < 1) {
                    return;
                }
                CalendarCardLimitBean.LimitsBean limits = limitBean.getLimits().get(0);
                if (limits != null && !StringUtils.isEmptyOrNull(limits.getClick_url())) {
                    // CalendarUtils.handleUrl is tried first; only when it returns false is the
                    // URL opened in WebViewActivity under "webUrl".
                    if (!CalendarUtils.handleUrl(context, limits.getClick_url())) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", limits.getClick_url());
                        context.startActivity(intent);
                    }
                }
                break;

            case R.id.calendar_trafficlimit_tomorrow_parent:
                CalendarCardLimitBean limitBean1 = (CalendarCardLimitBean) cardBean.data;
                if (limitBean1 == null || limitBean1.getLimits() == null || limitBean1.getLimits().size() < 2) {
                    return;
                }
                CalendarCardLimitBean.LimitsBean limits1 = limitBean1.getLimits().get(1);
                if (limits1 != null && !StringUtils.isEmptyOrNull(limits1.getClick_url())) {
                    if (!CalendarUtils.handleUrl(context, limits1.getClick_url())) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", limits1.getClick_url());
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Sends limit_city_key only when the key is non-empty, adds the common params and performs a
     * GET. It then parses only the response's "data" field into a CalendarCardLimitBean. The work
     * runs on Schedulers.io() and the result is delivered on the main thread. Network or parse
     * errors reach an empty onError, so the card keeps its previous content.
     */
    private void requestUrl(final String cityKey) {
        Observable.create(subscriber -> {
            try {
                Hashtable<String, String> hashtable = new Hashtable<>();
                if (!StringUtils.isEmptyOrNull(cityKey)) {
                    hashtable.put("limit_city_key", cityKey);
                }
                NetworkManager.addCommonParams(ApplicationManager.appContext, hashtable);
                String results = NetworkManager.getInstance().doGet(ApiUrls.BASE_URL + "/zhwnl/cal_module/limit_num/infos", hashtable);
                Logger.debug("result=" + results);

                JSONObject json = new JSONObject(results);
                String data = json.optString("data");
                CalendarCardLimitBean bean = GsonUtils.fromJson(data, CalendarCardLimitBean.class);
                subscriber.onNext(bean);
            } catch (Exception error) {
                subscriber.onError(error);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Object bean) {
                // The sub-module name is empty here, but onCitySelected has already stored the
                // city key. bindLimitData reads that key back and titles the card with the
                // matching city name instead.
                bindLimitData(bean,"");
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void reportCardView() {
        CalendarUtils.setRoundBackground(mCalendarTrafficlimitTitleImg, context.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
    }

    /**
     * If put throws, json is already a non-null empty object, so "{}" is sent with -1L, 88 and 0.
     */
    private void reportCardShow() {
        JSONObject json = null;
        try {
            if (cardBean!=null) {
                json = new JSONObject();
                json.put("task", cardBean.module_type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {
            setEventParamsWithArgs(-1L, 88, 0, json.toString());
        } else {
            setEventParams(-1L, 88, 0);
        }
    }

    /**
     * A null bean or null data returns without touching the views and does not hide the card.
     * hasBindData is set only after binding, so each bean is bound once.
     */
    public void setBindData(CalendarCardBean bean) {
        if (bean == null || bean.data == null) return;
        cardBean = bean;
        if (!cardBean.hasBindData){
            if (!StringUtils.isEmptyOrNull(cardBean.action_name)) {
                mCalendarTrafficlimitSettingTxt.setText(cardBean.action_name);
            }
            if (!StringUtils.isEmptyOrNull(cardBean.module_name)) {
                mCalendarTrafficLimitTitleTv.setText(cardBean.module_name);
            }
            // sub_module_name is used as the city label only when no city key is stored.
            bindLimitData(cardBean.data,cardBean.sub_module_name);
            cardBean.hasBindData = true;
        }
    }

    private void bindLimitData(Object data,String subModuleName) {
        if (context == null) return;
        // The show event is reported on every bind, including fetch results and data that is not a
        // CalendarCardLimitBean.
        reportCardShow();
        if (data instanceof CalendarCardLimitBean) {
            // Writes the data back so later clicks and the picker use it; on the first bind this
            // is the same object already held.
            cardBean.data = data;
            mCalendarTrafficlimitParent.setVisibility(View.VISIBLE);
            CalendarCardLimitBean bean = (CalendarCardLimitBean) data;
            if (bean.getLimits() == null || bean.getLimits().size() == 0) { // 未设置城市
                mCalendarTrafficlimitTodayParent.setVisibility(View.GONE);
                mCalendarTrafficlimitTomorrowParent.setVisibility(View.GONE);
                mCalendarTrafficlimitNoCity.setVisibility(View.VISIBLE);
                return;
            }

            // Matches the stored key against the city list. For example, a key equal to the second
            // entry's city_key gives the title traffic_limit_str, two spaces, then that city's
            // name. If no entry matches, the title keeps its previous text.
            String cityKey = AppPreferences.getInstance(ApplicationManager.appContext).getTrafficLimitCity();
            if (!StringUtils.isEmptyOrNull(cityKey)) {
                for (int i =0; i<bean.getLimit_city_list().size(); i++) {
                    CalendarCardLimitBean.LimitCityListBean limitCityListBean = bean.getLimit_city_list().get(i);
                    if (limitCityListBean != null && StringUtils.isEqual(cityKey,limitCityListBean.getCity_key())) {
                        String cityName = limitCityListBean.getCity_name();
                        mCalendarTrafficLimitTitleTv.setText(context.getResources().getString(R.string.traffic_limit_str)+"  "+cityName);
                        break;
                    }
                }
            } else {
                mCalendarTrafficLimitTitleTv.setText(context.getResources().getString(R.string.traffic_limit_str)+"  "+subModuleName);
            }
            mCalendarTrafficlimitNoCity.setVisibility(View.GONE);

            // Tomorrow's panel is set INVISIBLE first, so with a single entry it keeps its space
            // but shows nothing. The next block makes it visible when a second entry exists, and
            // entries beyond two are ignored.
            if (bean.getLimits().size() > 0) {
                CalendarCardLimitBean.LimitsBean limitsBean = bean.getLimits().get(0);
                mCalendarTrafficlimitTodayTxt.setText(limitsBean.getDate_desc());
                mCalendarTrafficlimitTodayNumberTxt.setText(limitsBean.getDate());
                mCalendarTrafficlimitTodayStatusTxt.setText(limitsBean.getLimit());
                mCalendarTrafficlimitTomorrowParent.setVisibility(View.INVISIBLE);
                mCalendarTrafficlimitTodayParent.setVisibility(View.VISIBLE);
                // An is_limit of 0 selects one background, and any other value selects the other.
                if (limitsBean.getIs_limit() == 0) { // 不限行
                    mCalendarTrafficlimitTodayParent.setBackgroundResource(R.drawable.home_img_buxianx);
                } else {
                    mCalendarTrafficlimitTodayParent.setBackgroundResource(R.drawable.home_img_buxianxing);
                }
            }
            if (bean.getLimits().size() > 1) {
                CalendarCardLimitBean.LimitsBean limitsBean = bean.getLimits().get(1);
                mCalendarTrafficlimitTomorrowTxt.setText(limitsBean.getDate_desc());
                mCalendarTrafficlimitTomorrowNumberTxt.setText(limitsBean.getDate());
                mCalendarTrafficlimitTomorrowStatusTxt.setText(limitsBean.getLimit());
                mCalendarTrafficlimitTomorrowParent.setVisibility(View.VISIBLE);
                mCalendarTrafficlimitTodayParent.setVisibility(View.VISIBLE);
                if (limitsBean.getIs_limit() == 0) { // 不限行
                    mCalendarTrafficlimitTomorrowParent.setBackgroundResource(R.drawable.home_img_buxianx);
                } else {
                    mCalendarTrafficlimitTomorrowParent.setBackgroundResource(R.drawable.home_img_buxianxing);
                }
            }
        }
    }

    @Override
    public void onCitySelected(CalendarCardLimitBean.LimitCityListBean city) {
        if (city != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("city", city.getCity_name());
                // Tracking sits inside the try, so a JSONException skips only the event; the key
                // is still saved and the request still sent.
                AdEventTracker.trackEvent("click", -103L, 88, 0, "", json.toString());
            } catch (JSONException e) {
            }

            // The key is saved before the request so that bindLimitData can find it when the
            // response arrives.
            AppPreferences.getInstance(ApplicationManager.appContext).setTrafficLimitCity(city.getCity_key());
            requestUrl(city.getCity_key());
        }
    }

}
