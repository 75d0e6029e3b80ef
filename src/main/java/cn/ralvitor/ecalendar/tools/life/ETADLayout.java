/*
 * Wraps an ad or content item in a RelativeLayout that sends view and click statistics for it, can
 * clip its children to a rounded rectangle, and opens the item's target screen when tapped.
 * Callers first set event parameters through setEventParams and its variants, setPosInfo,
 * setTongjiParams, setThirdStats and setCardParams, which fill the fields copied into each
 * ADEventBean handed to PeacockManager. A scrolling host passes visible bounds to
 * onWindowPosition, which checks visibility, suppresses repeats of the same key for 10 seconds
 * through maps from AdLayoutUtils, and reports ad and card views. The open methods report a click,
 * then build and start an Intent chosen from the bean's type fields. When adBean is set, its
 * exposure is also posted to the view's message queue and handed to the bean's onExposured.
 */
package cn.ralvitor.ecalendar.tools.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ralvitor.ecalendar.WebViewActivity;
import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.AppSettings;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.helper.PlaceholderHelper;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.manager.UrlParamBuilder;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.settings.AppsAndGameActivity;
import cn.ralvitor.ecalendar.settings.CustomCalendarSettingActivity;
import cn.ralvitor.ecalendar.settings.skin.DiySkinActivity;
import cn.ralvitor.ecalendar.tools.almanac.QueryYiJiActivity;
import cn.ralvitor.ecalendar.tools.calculate.CalculateActivity;
import cn.ralvitor.ecalendar.tools.dream.DreamActivity;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import cn.ralvitor.ecalendar.tools.life.floatlog.FloatLogWindow;
import cn.ralvitor.ecalendar.tools.mc.MCActivity;
import cn.ralvitor.ecalendar.tools.mc.MCResult;
import cn.ralvitor.ecalendar.tools.todo.TodoActivity;
import cn.ralvitor.ecalendar.tools.wongtaisin.WongTaiSinActivity;
import cn.psea.sdk.ADEventBean;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * 添加了广告埋点统计功能的RelativeLayout容器
 */
public class ETADLayout extends RelativeLayout {
    //广告Id
    private long adItemId = -1;
    //模块id
    private int md = 1;
    //是否锚点广告
    private int anchor = 0;
    //统计的模块名
    private String cMark = "";
    //统计的位置
    private String pos = "";
    //广告的透传参数
    private String args = "";
    //上报链接
    private String tongjiUrl = "";
    //上报链接上的type
    private int tongjiType = 0;
    /**
     * Only the value 100 is checked, in shouldReportExposure.
     */
    private int itemPvAddType = 0; //为100时同时记录item曝光
    // 第三方统计链接
    private String viewThirdStats = "";
    private String clickThirdStats = "";
    /**
     * Starts false, so no view or click event is sent until an event setter or
     * setIsNeedTongji(true) runs.
     */
    private boolean needTongji = false;

    //卡片id
    private int cardId = -1000;
    // 卡片位置信息
    private String cardPos = "";
    // 卡片透传信息
    private String cardArgs = "";
    private int storeType = 0;

    /**
     * When non-empty, replaces the card_view event name in reportCardView.
     */
    private String eventType;

    /**
     * Defaults used by reportAdEvent for views and clicks; only setEventParamsFull replaces them.
     */
    private String viewEventType = "view";
    private String clickEventType = "click";

    /**
     * When false, web pages opened from this layout get isNeedHideShareBtn set.
     */
    private boolean showShare = true;

    /**
     * Filled by setRoundLayoutRadius; roundPath and roundRect are both null when no rounding is
     * set, and onLayout and draw test for that.
     */
    private int roundRadius;
    private RectF roundRect;
    private Path roundPath;


    /**
     * These hold the two bounds passed to scheduleExposure, which are later checked again by
     * exposureRunnable, not touch coordinates.
     */
    private int touchX;
    private int touchY;

    private Context context;
    private View rootView;
    /**
     * Non-null only while a caller keeps it set; every event setter clears it, which stops
     * scheduleExposure.
     */
    public AdBean adBean;
    private PeacockManager peacockManager;
    /**
     * Held weakly so this view does not keep the listener alive; the caller must keep its own
     * reference.
     */
    private WeakReference<LifeListCallback> destroyListener;

    public ETADLayout(Context context) {
        super(context);
        init(context);
    }

    public ETADLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ETADLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each of the three constructors ends here, so peacockManager is obtained from the application
     * context rather than from an Activity.
     */
    private void init(Context context) {
        this.context = context;
        rootView = this;
        peacockManager = PeacockManager.getInstance(context.getApplicationContext(), ThemeColors.peacockKey);
    }

    /**
     * 设置埋点参数，并清空卡片参数
     *
     * @param cAdId      广告id
     * @param adMarked   模块id
     * @param isInsertAd 是否为锚点广告
     */
    public void setEventParams(long cAdId, int adMarked, int isInsertAd) {
        // Resets the card fields as well, so setCardParams must be called after this and not
        // before. cardArgs keeps its value.
        adItemId = cAdId;
        md = adMarked;
        anchor = isInsertAd;
        needTongji = true;
        adBean = null;
        //卡片参数清空
        cardId = -1000;
        cardPos = "";
    }

    /**
     * 设置埋点参数，并清空卡片参数
     *
     * @param cAdId      广告id
     * @param adMarked   模块id
     * @param isInsertAd 是否为锚点广告
     * @param argsStr    透传参数
     */
    public void setEventParamsWithArgs(long cAdId, int adMarked, int isInsertAd, String argsStr) {
        // args is also written by setPosInfo, so whichever of the two runs last decides the value
        // sent.
        adItemId = cAdId;
        md = adMarked;
        anchor = isInsertAd;
        args = argsStr;
        needTongji = true;
        adBean = null;
        //卡片参数清空
        cardId = -1000;
        cardPos = "";
    }

    /**
     * 设置埋点参数，并清空卡片参数
     *
     * @param cAdId        广告id
     * @param adMarked     模块id
     * @param isInsertAd   是否为锚点广告
     * @param viewEvtType  自定义曝光事件类型
     * @param clickEvtType 自定义点击事件类型
     */
    public void setEventParamsFull(long cAdId, int adMarked, int isInsertAd, String viewEvtType, String clickEvtType) {
        adItemId = cAdId;
        md = adMarked;
        anchor = isInsertAd;
        // These event names stay in effect for later views and clicks until this method is called
        // again.
        this.viewEventType = viewEvtType;
        this.clickEventType = clickEvtType;
        needTongji = true;
        adBean = null;
        //卡片参数清空
        cardId = -1000;
        cardPos = "";
    }

    /**
     * 设置卡片埋点参数
     *
     * @param id  卡片id
     * @param pos 卡片位置信息
     */
    public void setCardParams(int id, String pos) {
        cardId = id;
        cardPos = pos;
    }

    public void setIsNeedTongji(boolean needTongji) {
        this.needTongji = needTongji;
    }

    //定制统计信息 模块位置和透传信息
    public void setPosInfo(String c_m, String pos, String args) {
        // These three values are copied into every ad view and click event, but card events do not
        // use them.
        this.cMark = c_m;
        this.pos = pos;
        this.args = args;
    }

    //上报链接和type
    public void setTongjiParams(String url, int type, int storeType) {
        // Copied into ad events only, and read when each event is built, so changes apply to the
        // next report.
        this.tongjiUrl = url;
        this.tongjiType = type;
        this.storeType = storeType;
    }

    /** The event id and module of the layout's views and clicks, as setEventParams sets them. */
    public void setTongjiParams(long adId, int md, int extra) {
        setEventParams(adId, md, extra);
    }

    //第三方上报链接 曝光和点击
    public void setThirdStats(String viewStats, String clickStats) {
        // An empty or null value sends no third-party request for that event kind.
        this.viewThirdStats = viewStats;
        this.clickThirdStats = clickStats;
    }

    public String getPos() {
        return this.pos;
    }

    public void setItemPvAddType(int itemPvAddType) {
        this.itemPvAddType = itemPvAddType;
    }

    /**
     * @param eventType  事件类型
     * @param thirdStats 发送事件时，同时请求的第三方统计链接
     */
    private void reportAdEvent(String eventType, String thirdStats) {
        // Any exception is caught and printed, so a failed report never reaches the caller's click
        // or scroll path.
        try {
            // The timestamp is taken when the event is built, not when PeacockManager sends it.
            ADEventBean bean = new ADEventBean(eventType, System.currentTimeMillis(), adItemId, md, anchor);
            bean.c_m = cMark;
            bean.pos = pos;
            bean.args = args;
            bean.tongji_url = tongjiUrl;
            bean.tongji_type = tongjiType;
            bean.store_type = storeType;
            // Obtained again here in case it is null, using the same key as in init.
            if (peacockManager == null) {
                peacockManager = PeacockManager.getInstance(context.getApplicationContext(), ThemeColors.peacockKey);
            }
            peacockManager.addAdEventUGC(ApplicationManager.appContext, bean);

            //调试模式下显示到悬浮日志
            if (CalendarUtils.isDebug) {
                FloatLogWindow.getInstance(ApplicationManager.appContext).addEvent(bean);
            }

            /**第三方上报***/
            if (!TextUtils.isEmpty(thirdStats)) {
                // This is the last step, so the third-party request is made only after the event
                // was handed to PeacockManager.
                requestUrl(thirdStats);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void requestUrl(final String url) {
        // Starts a new thread for each request and sends a GET with an empty parameter builder;
        // the response is not read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UrlParamBuilder sJson = new UrlParamBuilder();
                NetworkManager.getInstance().doGet(url, sJson);
            }
        }).start();
    }

    /**
     * Returns true when the view's top edge on screen lies strictly between screenH and screenW,
     * each reduced by half the view's height, and its left edge lies between minus half its width
     * and ThemeColors.screenWidth minus half its width. onWindowPosition passes its top and bottom
     * as the two bounds. Example: with height 200 and bounds 0 and 1000, the top must fall in
     * (-100, 900), so at least half the view is inside.
     */
    public boolean isViewVisible(final int screenH, final int screenW) {
        try {
            final int[] position = new int[2];
            this.getLocationOnScreen(position);
            return position[1] > screenH - getHeight() / 2 && position[1] < screenW - getHeight() / 2
                    && position[0] > -getWidth() / 2 && position[0] < ThemeColors.screenWidth - getWidth() / 2;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * @param radius 圆角半径，不大于0时取消圆角
     */
    public void setRoundLayoutRadius(final int radius) {
        // Both the path and the rect are created empty here; onLayout fills them at the measured
        // size, and postInvalidate asks for a redraw so the clip is applied.
        if (radius > 0) {
            if (Build.VERSION.SDK_INT > 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            roundRadius = radius;
            roundPath = new Path();
            roundRect = new RectF();
            postInvalidate();
        } else {
            // Nulling both fields turns off clipping in draw and the path rebuild in onLayout.
            roundPath = null;
            roundRect = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The path is rebuilt on every layout, so the clip follows size changes.
        if (roundPath != null && roundRect != null) {
            roundRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
            roundPath.reset();
            roundPath.addRoundRect(roundRect, roundRadius, roundRadius, Path.Direction.CW);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            if (null != roundPath && null != roundRect) {
                // The clip is set before super.draw, so the background and all children are cut to
                // the rounded shape. If clipPath throws, drawing goes on without the clip.
                canvas.clipPath(roundPath);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.draw(canvas);
    }

    /**
     * 同一曝光key在10秒内只上报一次
     *
     * @return 是否需要上报曝光
     */
    public boolean shouldReportExposure() {
        // Example key: adItemId 5, md 1, pos "p1", args "a" and no card give "5#1#p1#a#-1000".
        // Layouts with equal values share one entry.
        String key = adItemId + "#" + md + "#" + pos + "#" + args + "#" + cardId;
        if (AdLayoutUtils.getExposureMap().containsKey(key)) {
            long oldShowTime = AdLayoutUtils.getExposureMap().get(key);
            // The time is refreshed only when a report goes through. A view seen at 0 s and again
            // at 4 s is skipped the second time; at 11 s it reports again, and the next window
            // starts from 11 s.
            boolean isMatch = (System.currentTimeMillis() - oldShowTime) > 10 * 1000;
            if (isMatch) {
                AdLayoutUtils.getExposureMap().put(key, System.currentTimeMillis());
                // With itemPvAddType 100, the same key and time are also recorded in the item PV
                // map, both on a first report and on a repeat.
                if (itemPvAddType == 100) {
                    AdLayoutUtils.getItemPvMap().put(key, System.currentTimeMillis());
                }
            }
            return isMatch;
        } else {
            AdLayoutUtils.getExposureMap().put(key, System.currentTimeMillis());
            if (itemPvAddType == 100) {
                AdLayoutUtils.getItemPvMap().put(key, System.currentTimeMillis());
            }
            return true;
        }
    }

    public boolean shouldReportCard() {
        // Works like shouldReportExposure but is keyed by cardId alone, so one card reports at
        // most once per 10 seconds whatever ad it holds.
        if (AdLayoutUtils.getCardExposureMap().containsKey(cardId)) {
            long oldShowTime = AdLayoutUtils.getCardExposureMap().get(cardId);
            boolean isMatch = (System.currentTimeMillis() - oldShowTime) > 10 * 1000;
            if (isMatch) {
                AdLayoutUtils.getCardExposureMap().put(cardId, System.currentTimeMillis());
            }
            return isMatch;
        } else {
            AdLayoutUtils.getCardExposureMap().put(cardId, System.currentTimeMillis());
            return true;
        }
    }

    public boolean openAd(AdDex24Bean adbean) {
        return openAdWithCallback(adbean, false, null);
    }

    public boolean openAdKeepTask(AdDex24Bean adbean, final boolean retainTask) {
        return openAdWithCallback(adbean, retainTask, null);
    }

    /**
     * The click is reported before any target is resolved, so it is counted even when nothing
     * opens. Returns true when an activity was started or the placeholder handled the URL.
     * Otherwise it returns the result of resolveActionUrl, or false when the action URL is empty.
     */
    public boolean openAdWithCallback(AdDex24Bean adbean, final boolean retainTask, IntentCallback callback) {
        boolean isloading = false;
        Intent adIntent = null;
        try {
            reportClick();
            if ("inner".equals(adbean.returnType)) {
                if ("ETPersonalize".equals(adbean.innerType)) {
                    adIntent = new Intent(context, CustomCalendarSettingActivity.class);
                    adIntent.putExtra("personlize_num", "0");
                } else if ("ETStream".equals(adbean.innerType)) {
                    adIntent = new Intent(context, DreamActivity.class);
                } else if ("ETMeli".equals(adbean.innerType)) {
                    // When this setting is non-empty, the result screen opens instead of the entry
                    // screen.
                    if (!TextUtils.isEmpty(AppSettings.getInstance(context).getSettingThirtySix()))
                        adIntent = new Intent(context, MCResult.class);
                    else adIntent = new Intent(context, MCActivity.class);
                } else if ("ETConstellation".equals(adbean.innerType)) {
                    // These two branches use a bare Intent that the CalendarUtils helpers fill, so
                    // the launch step below starts them only if a component was set.
                    adIntent = new Intent();
                    CalendarUtils.setupConstellationIntent(context, adIntent, false);
                } else if ("ETHuangDaXian".equals(adbean.innerType)) {
                    adIntent = new Intent(context, WongTaiSinActivity.class);
                    adIntent.putExtra("title", adbean.title);
                } else if ("ETHuangLi".equals(adbean.innerType)) {
                    adIntent = new Intent();
                    CalendarUtils.setupAlmanacIntent(context, adIntent, false);
                } else if ("ETNaNianJinRi".equals(adbean.innerType)) {
                    adIntent = new Intent(context, WebViewActivity.class);
                    adIntent.putExtra("webTitle", context.getString(R.string.todayHistory));
                    // The date part comes from getNowDateStr, for example "3-5".
                    adIntent.putExtra("webUrl", "http://todayinhistory.example/re?date=" + getNowDateStr() + "&platform=android");
                } else if ("ETGetDays".equals(adbean.innerType)) {
                    adIntent = new Intent(context, CalculateActivity.class);
                } else if ("ETZeRi".equals(adbean.innerType)) {
                    adIntent = new Intent(context, QueryYiJiActivity.class);
                } else if ("ETTodo".equals(adbean.innerType)) {
                    adIntent = new Intent(context, TodoActivity.class);
                } else if ("ETTheme".equals(adbean.innerType)) {
                    adIntent = new Intent(context, DiySkinActivity.class);
                    adIntent.putExtra("type", 0);
                } else if ("ETLive".equals(adbean.innerType)) {
                }
            } else if ("post".equals(adbean.returnType)) {
                // A post opens LifeDetailsActivity with the post id as a string plus the ad's
                // tracking values.
                adIntent = new Intent(context, LifeDetailsActivity.class);
                adIntent.putExtra("tid", "" + adbean.postId);
                adIntent.putExtra("title", adbean.title);
                adIntent.putExtra("md", md);
                adIntent.putExtra("ad_item_id", adItemId);
                adIntent.putExtra("is_anchor", anchor);
            } else {
                if ("native".equals(adbean.returnType)
                        && "17".equals(adbean.npath)) {
                    adIntent = new Intent(context, AppsAndGameActivity.class);
                    adIntent.putExtra("title", adbean.title);
                } else if (adbean.getGdtResult() != null) {
                    PlaceholderHelper.placeholder(context, adbean.actionUrl);
                    return true;
                } else {
                    adIntent = new Intent();
                    // The helper decides whether it handled the action URL. Only when it did not
                    // is the URL opened in WebViewActivity; an empty URL returns false here.
                    isloading = CalendarUtils.resolveActionUrl(context, adbean.actionUrl, adIntent);
                    if (!isloading) {
                        String url = adbean.actionUrl;
                        if (TextUtils.isEmpty(url))
                            return false;
                        adIntent = new Intent(context, WebViewActivity.class);
                        adIntent.putExtra("webUrl", url);
                        adIntent.putExtra("requireUserid", adbean.requireUserid);
                        if (!showShare) {
                            adIntent.putExtra("isNeedHideShareBtn", true);
                        }
                        // adId is parsed with Long.valueOf; a non-numeric value throws, is caught
                        // below, and the method returns isloading.
                        adIntent.putExtra("adId", Long.valueOf(adbean.adId));
                        adIntent.putExtra("md", md);
                        adIntent.putExtra("ad_item_id", adItemId);
                        adIntent.putExtra("is_anchor", anchor);
                        adIntent.putExtra("domain", adbean.packageName);
                        adIntent.putExtra("webTitle", adbean.title);
                    }
                }
                try {
                    if (adbean.actionUrl != null && adbean.actionUrl.startsWith("calendar://mall/yydb")) {

                    } else if (adbean.actionUrl != null && adbean.actionUrl.startsWith("calendar://tools/live")) {
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    return isloading;
                }
            }
        } catch (Exception e) {
            // Any failure while building the intent returns isloading and starts nothing.
            ThrowableExtension.printStackTrace(e);
            return isloading;
        }
        try {
            //在adIntent不为空的情况下启动
            if (adIntent != null && adIntent.getComponent() != null
                    && !TextUtils.isEmpty(adIntent.getComponent().getClassName())) {
                // A new-task flag lets startActivity work even when context is not an Activity.
                adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (callback != null) {
                    // The callback gets the finished intent just before it is started, so it can
                    // add extras or flags.
                    callback.onIntent(adIntent);
                }
                context.startActivity(adIntent);
                return true;
            }
            // Reached when no component was set, such as for ETLive or a bare intent the helper
            // left empty.
            return isloading;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    public String getNowDateStr() {
        Date d = new Date();
        // getMonth is zero-based, so 1 is added, and the addition happens before the
        // concatenation. Month index 2 and day 5 give "3-5", with no zero padding.
        return d.getMonth() + 1 + "-" + d.getDate();
    }

    public void openLifeItem(LifeItemBean lifeItemBean) {
        openLifeItemWithListener(lifeItemBean, null);
    }

    /**
     * A null bean returns without reporting. Otherwise a click is reported first, and the first
     * matching case wins: specialSubject is checked before actionType.
     */
    public void openLifeItemWithListener(LifeItemBean lifeItemBean, IntentCallback listener) {
        if (lifeItemBean == null) {
            return;
        }
        try {
            reportClick();
            // Any non-empty specialSubject opens the subject screen by the item's id, whatever the
            // actionType.
            if (!TextUtils.isEmpty(lifeItemBean.specialSubject)) {
                Intent detailIntent = new Intent(context, SpecialSubjectDetailActivity.class);
                detailIntent.putExtra("id", "" + lifeItemBean.id);
                context.startActivity(detailIntent);
            } else if (TextUtils.equals(lifeItemBean.actionType, "inner")) {
                if ("ETConstellation".equals(lifeItemBean.action)) {    //星座
                    Intent intent = new Intent();
                    CalendarUtils.startAstroActivity(context, intent);
                } else if ("ETHuangDaXian".equals(lifeItemBean.action)) {  //黄大仙
                    Intent adIntent = new Intent(context, WongTaiSinActivity.class);
                    adIntent.putExtra("title", lifeItemBean.title);
                    context.startActivity(adIntent);
                } else if ("ETZeRi".equals(lifeItemBean.action)) {//择日
                    Intent adIntent = new Intent(context, QueryYiJiActivity.class);
                    context.startActivity(adIntent);
                }
            } else if (lifeItemBean.actionType.equals("webview")) {
                if (!TextUtils.isEmpty(lifeItemBean.action)) {
                    // CalendarUtils.handleUrl gets the first chance. Only when it returns false is
                    // the URL loaded in WebViewActivity with the item's tracking extras.
                    if (!CalendarUtils.handleUrl(context, lifeItemBean.action)) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("webUrl", lifeItemBean.action);
                        intent.putExtra("requireUserid", lifeItemBean.requireUserid);
                        intent.putExtra("requireLoc", lifeItemBean.requireLoc);
                        if (!showShare) {
                            intent.putExtra("isNeedHideShareBtn", true);
                        }
                        intent.putExtra("webTitle", lifeItemBean.title);
                        intent.putExtra("md", md);
                        intent.putExtra("domain", lifeItemBean.domain);
                        intent.putExtra("ad_item_id", adItemId);
                        intent.putExtra("is_anchor", anchor);
                        intent.putExtra("pos", pos);
                        intent.putExtra("args", args);
                        intent.putExtra("coll_id", lifeItemBean.collId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            } else if (lifeItemBean.actionType.equals("post")) {
                Intent intent = new Intent(context, LifeDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("md", md);
                intent.putExtra("ad_item_id", adItemId);
                intent.putExtra("is_anchor", anchor);
                intent.putExtra("tid", "" + lifeItemBean.postId);
                intent.putExtra("pos", pos);
                intent.putExtra("args", args);
                intent.putExtra("title", lifeItemBean.title);
                intent.putExtra("c_m", cMark);
                intent.putExtra("isPlayVideo", lifeItemBean.isPlayVideo);
                intent.putExtra("rcmd_tag_type", lifeItemBean.rcmdTagType);
                intent.putExtra("contact_scheme", lifeItemBean.contactScheme != null ? lifeItemBean.contactScheme : "");
                // Any positive addedTime marks the post as already added.
                if (lifeItemBean.addedTime > 0) intent.putExtra("hasAdded", true);
                intent.putExtra("coll_id", lifeItemBean.collId);
                if (lifeItemBean.itemType == 18) {
                    intent.putExtra("isFromFunnyCard", true);
                }
                // The listener runs before the dislike tags and headline category are added, so it
                // cannot see or change those two extras.
                if (listener != null) {
                    listener.onIntent(intent);
                }
                // The dislike tags and reasons are sent as one JSON string through a temporary
                // LifeJsonBean.
                LifeJsonBean tempTags = new LifeJsonBean();
                tempTags.dislikeTags = lifeItemBean.dislikeTags;
                tempTags.dislikeReasons = lifeItemBean.dislikeReasons;
                intent.putExtra("transDislikeTags", LifeJsonBean.toJson(tempTags));
                intent.putExtra("headline_category_id", lifeItemBean.headlineCategoryId);
                context.startActivity(intent);
            } else if (lifeItemBean.actionType.equals("topic")) {
            } else if (lifeItemBean.actionType.endsWith("novelView")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("webTitle", lifeItemBean.title);
                intent.putExtra("webUrl", lifeItemBean.action);
                intent.putExtra("more_url", lifeItemBean.moreUrl);
                intent.putExtra("nid", lifeItemBean.id);
                intent.putExtra("md", md);
                intent.putExtra("ad_item_id", adItemId);
                intent.putExtra("is_anchor", anchor);
                intent.putExtra("pos", pos);
                intent.putExtra("args", args);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (lifeItemBean.actionType.equals("giftGold")) {
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public interface IntentCallback {
        void onIntent(Intent intent);
    }

    /** The ad shows now (a banner that reports its own showing): its view event, throttled like exposures. */
    public void reportShow(AdDex24Bean ad) {
        // The ad argument is only checked for null. The event fields come from the earlier setter
        // calls.
        if (ad == null || !needTongji) {
            return;
        }
        if (shouldReportExposure()) {
            reportAdEvent(viewEventType, viewThirdStats);
        }
    }

    public void onWindowPosition(int top, int bottom) {
        // Called with the host's visible top and bottom; it does nothing until statistics are on
        // and the window has focus.
        if (!needTongji) {
            return;
        }
        //防止Activity 可见时，Window不可见的情况
        if (!hasWindowFocus()) {
            return;
        }
        // Exposure of adBean is scheduled before the visibility test, because exposureRunnable
        // checks visibility itself when it runs.
        scheduleExposure(top, bottom, false);
        // isViewVisible runs first, so shouldReportExposure records a timestamp only for a view
        // that is actually on screen.
        if (isViewVisible(top, bottom) && shouldReportExposure()) {
            // An adItemId of -10000 skips the ad view event, but a set card is still reported
            // below.
            if (adItemId != -10000L) {
                CalendarUtils.log("peacock---->event_type:" + viewEventType + "---c_id:" + adItemId + "---md:"
                        + md + "---pos:" + pos + "---args:" + args + "---c_m:" + cMark + "----third_stats_view:" + viewThirdStats);
                reportAdEvent(viewEventType, viewThirdStats);
            }

            // Card views pass their own per-card 10-second check inside reportCardView.
            if (cardId != -1000) {
                reportCardView();
            }
        }
    }

    private void reportCardView() {
        try {
            if (shouldReportCard()) {
                ADEventBean bean;
                if (TextUtils.isEmpty(eventType)) {
                    // Card events use cardId as the event id and anchor 0, with an empty c_m and
                    // the card's own pos and args.
                    bean = new ADEventBean("card_view", System.currentTimeMillis(), cardId, md, 0);
                } else {
                    bean = new ADEventBean(eventType, System.currentTimeMillis(), cardId, md, 0);
                }
                bean.c_m = "";
                bean.pos = cardPos;
                bean.args = cardArgs;//卡片透传信息
                if (peacockManager == null) {
                    peacockManager = PeacockManager.getInstance(context.getApplicationContext(), ThemeColors.peacockKey);
                }
                peacockManager.addAdEventUGC(ApplicationManager.appContext, bean);
                //调试模式下显示到悬浮日志
                if (CalendarUtils.isDebug) {
                    FloatLogWindow.getInstance(ApplicationManager.appContext).addEvent(bean);
                }
                CalendarUtils.log("peacock---->event_type:" + bean.e + "----card_id:" + cardId + "----pos:" + cardPos);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void reportCardClick() {
        try {
            // Card clicks are not throttled and do not check needTongji; args are always sent
            // empty here.
            ADEventBean bean = new ADEventBean("card_click", System.currentTimeMillis(), cardId, md, 0);
            bean.c_m = "";
            bean.pos = cardPos;
            bean.args = "";
            if (peacockManager == null) {
                peacockManager = PeacockManager.getInstance(context.getApplicationContext(), ThemeColors.peacockKey);
            }
            peacockManager.addAdEventUGC(ApplicationManager.appContext, bean);
            if (CalendarUtils.isDebug) {
                FloatLogWindow.getInstance(ApplicationManager.appContext).addEvent(bean);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    public void scheduleExposure(int top, int bottom, boolean fromAttach) {
        // Does nothing without adBean. Any pending run is removed first, so at most one exposure
        // check waits at a time.
        if (adBean != null) {
            this.touchX = top;
            this.touchY = bottom;
            removeCallbacks(exposureRunnable);
            // An attach-time call waits 1500 ms unless the bean forces view, while a scroll-time
            // call runs on the next message loop pass.
            if (fromAttach) {
                if (adBean != null && adBean.forceView()) {
                    post(exposureRunnable);
                } else {
                    postDelayed(exposureRunnable, 1500);
                }
            } else {
                post(exposureRunnable);
            }
        }
    }

    private Runnable exposureRunnable = new Runnable() {
        @Override
        public void run() {
            // Visibility is checked again when the runnable runs, using the bounds saved by the
            // last scheduleExposure call.
            if (getVisibility() == View.VISIBLE && isViewVisible(touchX, touchY)) {
                try {
                    if (adBean != null) {
                        // A forced view reports every time. Otherwise the bean's own showTime
                        // limits reports to once per 10 seconds, and showTime is updated only when
                        // a report is made.
                        if (adBean.forceView()) {
                            adBean.onExposured(ETADLayout.this);
                        } else if (System.currentTimeMillis() - adBean.showTime > 10 * 1000) {
                            adBean.onExposured(ETADLayout.this);
                            adBean.showTime = System.currentTimeMillis();
                            CalendarUtils.log("peacock---->event_type: ad --> " + adItemId);
                        }
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        }
    };

    public void reportClick() {
        // Clicks are not throttled: each call sends an event and any third-party click request.
        if (!needTongji) {
            return;
        }
        CalendarUtils.log("peacock---->event_type:" + clickEventType + "---c_id:" + adItemId + "---md:"
                + md + "---pos:" + pos + "---args:" + args + "---c_m:" + cMark + "----third_stats_click" + clickThirdStats);
        reportAdEvent(clickEventType, clickThirdStats);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The weak reference may have been cleared, so refresh runs only while the listener is
        // still alive.
        if (destroyListener != null && destroyListener.get() != null) {
            destroyListener.get().refresh();
        }
        super.onDetachedFromWindow();
    }

    public void setOnDestroyListener(LifeListCallback listener) {
        this.destroyListener = new WeakReference<>(listener);
    }

    public int getMd() {
        return md;
    }

    public void setShowShare(boolean show) {
        showShare = show;
    }
}
