/*
 * Shows a tools card made of an optional ad banner and a grid of tool entries taken from a
 * CalendarCardToolsBean. setBindData hides the card when there is no data; otherwise it sets the
 * title and, once per bean, fills the views through setViewData, which also reports the show
 * event. Banner and grid clicks go through openTarget, which turns a return type, an inner type
 * and a URL into an Intent for an in-app screen or a web page. After the grid adapter is set,
 * reportExposure runs after a short delay and reports the banner and each grid child that is on
 * screen.
 */
package cn.ralvitor.ecalendar.module.calendar.component.widget.calendarcard;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardBean;
import cn.ralvitor.ecalendar.bean.net.calendar.CalendarCardToolsBean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.customviews.GridViewInScrollView;
import cn.ralvitor.ecalendar.common.customviews.roundimageview.RoundedImageView;
import cn.ralvitor.ecalendar.common.helper.glide.ImageLoader;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.module.calendar.component.adapter.CalendarToolsAdapter;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.CustomCalendarSettingActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.tools.almanac.QueryYiJiActivity;
import cn.ralvitor.ecalendar.tools.calculate.CalculateActivity;
import cn.ralvitor.ecalendar.tools.dream.DreamActivity;
import cn.ralvitor.ecalendar.tools.life.AdLayoutUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.mc.MCActivity;
import cn.ralvitor.ecalendar.tools.mc.MCResult;
import cn.ralvitor.ecalendar.tools.todo.TodoActivity;
import cn.ralvitor.ecalendar.tools.wongtaisin.WongTaiSinActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarToolsCard extends ETADLayout {

    @BindView(R.id.img_title)
    View imgTitle;

    @BindView(R.id.poff_ad_title_tv)
    TextView poffAdTitleTv;

    @BindView(R.id.poff_ad_banner_view)
    RoundedImageView poffAdBannerView;

    @BindView(R.id.poff_ad_grid_view)
    GridViewInScrollView poffAdGridView;

    /**
     * Root of the card; hidden when no data is bound.
     */
    @BindView(R.id.layout_huangliandyunshi_parent)
    ConstraintLayout layout_huangliandyunshi_parent;

    /**
     * Wraps the banner image and carries its ad tracking parameters; hidden when the payload has
     * no banner.
     */
    @BindView(R.id.et_adlayout)
    ETADLayout mETADLayout;

    private Context context;
    /**
     * Replaced with a new adapter on every bind; reportCardView refreshes it when one exists.
     */
    private CalendarToolsAdapter adapter;
    private CalendarCardBean cardBean;

    public CalendarToolsCard(Context context) {
        this(context, null);
    }

    public CalendarToolsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarToolsCard(
        Context context,
        AttributeSet attrs,
        int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_calendar_tools_card, this, true);
        ButterKnife.bind(this, view);
        // Must be set before reportCardView runs, because that method reads resources through it.
        this.context = context;
        reportCardView();
    }

    public void reportCardView() {
        CalendarUtils.setRoundBackground(imgTitle, context.getResources().getDimensionPixelSize(R.dimen.common_len_3px));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The visibility change and the stored bean apply on every call, but the title and content are
     * filled only while hasBindData is false.
     */
    public void setBindData(CalendarCardBean bindData) {
        if (bindData == null || bindData.data == null) {
            layout_huangliandyunshi_parent.setVisibility(View.GONE);
            return;
        }
        cardBean = bindData;
        layout_huangliandyunshi_parent.setVisibility(View.VISIBLE);
        if (!bindData.hasBindData) {
            if (!StringUtils.isEmptyOrNull(bindData.module_name)) {
                poffAdTitleTv.setText(bindData.module_name);
            }
            setViewData(bindData.data);
            bindData.hasBindData = true;
        }
    }

    /**
     * Tags the show event with the card's module_type when a bean is stored; with no bean the
     * untagged variant is reported.
     */
    private void reportShow() {
        JSONObject args = null;
        try {
            if (cardBean != null) {
                args = new JSONObject();
                args.put("task", cardBean.module_type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (args != null) {
            setEventParamsWithArgs(-1L, 88, 0, args.toString());
        } else {
            setEventParams(-1L, 88, 0);
        }
    }
    /**
     * Reports the banner and each grid cell that lies between 0 and the screen height. Any
     * exception, such as a grid child that is not a ViewGroup, is logged and ends the loop.
     */
    public void reportExposure() {

        try {
            if (cardBean == null || cardBean.data == null) return;
            AdLayoutUtils.reportIfVisible(mETADLayout, 0, ThemeColors.screenHeight);
            int count = poffAdGridView.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    View child = poffAdGridView.getChildAt(i);
                    AdLayoutUtils.reportIfVisible((ViewGroup) child, 0, ThemeColors.screenHeight);
                }
            }

        } catch (Exception ex) {
            Logger.log(ex.getMessage());
        }
    }
    /**
     * Returns without reporting when context is null; data that is not a CalendarCardToolsBean
     * only reports the show event.
     */
    private void setViewData(Object data) {
        if (context == null) {
            return;
        }
        reportShow();

        if (data instanceof CalendarCardToolsBean) {
            layout_huangliandyunshi_parent.setVisibility(View.VISIBLE);
            // This local shadows the field cardBean, so inside the block the name means the tools
            // payload, not the card bean.
            CalendarCardToolsBean cardBean = (CalendarCardToolsBean) data;
            if (cardBean.getBanner() != null) {
                mETADLayout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(context, poffAdBannerView, cardBean.getBanner().getImg_url());
                // Banner exposures and clicks are reported with the banner's ad id and code 99.
                mETADLayout.setEventParams(cardBean.getBanner().getAd_id(), 99, 0);
                mETADLayout.setOnClickListener((v)->{
                    // The banner is read again at click time from the captured payload.
                    openTarget(cardBean.getBanner().getReturnType(), cardBean.getBanner().getInnerType(), cardBean.getBanner().getJump_url());
                    mETADLayout.reportClick();
                });
            } else {
                mETADLayout.setVisibility(GONE);
            }
            // A fresh adapter on each bind drops the items and listener left from earlier data.
            adapter = new CalendarToolsAdapter(context);
            adapter.setItems(cardBean.getItems());
            adapter.setListener((itemBean)->{
                // A click that delivers a null item is ignored.
                if(itemBean!=null)
                openTarget(itemBean.getReturnType(), itemBean.getInnerType(), itemBean.getJump_url());
            });
            poffAdGridView.setAdapter(adapter);
            // Delayed by 200 ms so the grid has laid out its children before they are counted; a
            // direct call could find a child count of 0.
            poffAdGridView.postDelayed(this::reportExposure,200L);
        }
    }
    /**
     * An "inner" returnType picks a screen by innerType, and an unknown innerType leaves intent
     * null, so nothing opens. Any other returnType first lets resolveActionUrl fill the intent
     * from the URL. If that fails and the URL is empty the method returns, otherwise the URL opens
     * in WebViewActivity. Exceptions from building or starting the intent are printed and
     * swallowed.
     */
    private void openTarget(String returnType,String innerType,String url){
        try {
            Intent intent = null;
            if ("inner".equals(returnType)) {
                if ("ETPersonalize".equals(innerType)) {
                    intent = new Intent(context, CustomCalendarSettingActivity.class);
                    intent.putExtra("personlize_num", "0");
                } else if ("ETStream".equals(innerType)) {
                    intent = new Intent(context, DreamActivity.class);
                } else if ("ETMeli".equals(innerType)) {
                    // Picks the result screen when the stored setting is non-empty and the entry
                    // screen otherwise.
                    boolean login = !TextUtils.isEmpty(AppSettings.getInstance(context).getSettingThirtySix());
                    if (login) {
                        intent = new Intent(context, MCResult.class);
                    } else {
                        intent = new Intent(context, MCActivity.class);
                    }
                } else if ("ETConstellation".equals(innerType)) {
                    intent = new Intent();
                    CalendarUtils.setupConstellationIntent(context, intent, false);
                } else if ("ETHuangDaXian".equals(innerType)) {
                    intent = new Intent(context, WongTaiSinActivity.class);
                    intent.putExtra("title", "");
                } else if ("ETHuangLi".equals(innerType)) {
                    intent = new Intent();
                    CalendarUtils.setupAlmanacIntent(context, intent, false);
                } else if ("ETNaNianJinRi".equals(innerType)) {
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webTitle", context.getString(R.string.todayHistory));
                    // The page address carries the string from getNowDateStr and the platform name
                    // as query parameters.
                    String url1 = "http://history.calendar.example/re?date=" + getNowDateStr() + "&platform=android";
                    intent.putExtra("webUrl", url1);
                } else if ("ETGetDays".equals(innerType)) {
                    intent = new Intent(context, CalculateActivity.class);
                } else if ("ETZeRi".equals(innerType)) {
                    intent = new Intent(context, QueryYiJiActivity.class);
                } else if ("ETTodo".equals(innerType)) {
                    intent = new Intent(context, TodoActivity.class);
                } else if ("ETTheme".equals(innerType)) {
                    intent = new Intent(context, DiySkinActivity.class);
                    intent.putExtra("type", 0);
                }
            } else {
                intent = new Intent();
                // The return value of resolveActionUrl tells whether it filled the intent.
                if (!CalendarUtils.resolveActionUrl(context, url, intent)) {
                    if (TextUtils.isEmpty(url)) return;
                    intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("webUrl", url);
                }
            }
            if (intent != null) {
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
