/*
 * Picks one banner ad from the PeacockManager feed for ad slot 36, downloads its icon, and tells a
 * listener when both are ready. loadAd clears the previous ad and then tries up to three feeds in
 * order: "today", then "holiday" (both only when isSyncEnabled() is false), then "small_video". It
 * stops at the first feed that yields an entry and takes that feed's first entry. Video entries
 * pass a rule stored in AppPreferences: an ad with the same id as the stored one shows only on the
 * stored date. currentAd and bannerBitmap are set only when the icon bitmap arrives, so getAd,
 * getBitmap and the report methods see an ad only from onReady on.
 */
package cn.ralvitor.ecalendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.bean.AdListBean;
import cn.ralvitor.ecalendar.bean.net.VideoCalendarBean;
import cn.ralvitor.ecalendar.common.AdEventTracker;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.manager.AdImageManager;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.eloader.core.ImageLoadError;
import cn.ralvitor.eloader.core.Request;
import cn.ralvitor.eloader.image.ImageLoader;
import cn.psea.sdk.PeacockManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AdManager {
    /**
     * Built on the first getInstance call and cleared by reset(), after which the next getInstance
     * builds a fresh manager.
     */
    public static AdManager instance;
    private Context context;

    private Bitmap bannerBitmap;

    private AdDex24Bean currentAd;
    /**
     * Holds 0 when nothing was chosen, 1 for today, 2 for holiday and 3 for small video. It is set
     * when an entry is chosen, before its image loads, so it can be nonzero while getAd() still
     * returns null.
     */
    private int             adSource = 0;

    private AdManager(Context context) {
        this.context = context;
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance does not hold on to the
            // caller's activity.
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null once the bitmap has been recycled, so callers never draw a recycled bitmap.
     */
    public Bitmap getBitmap() {
        if (bannerBitmap != null && !bannerBitmap.isRecycled())
            return bannerBitmap;
        return null;
    }

    public AdDex24Bean getAd() {
        return currentAd;
    }

    public int getAdSource() {
        return adSource;
    }

    public void loadAd(final OnAdReadyListener listener) {
        AdDex24Bean result = null;

        // Clearing first means that while a load is in flight, getAd returns null and
        // reportView/reportClick do nothing.
        currentAd = null;
        bannerBitmap = null;
        adSource = 0;

        PeacockManager manager = PeacockManager.getInstance(context, ThemeColors.peacockAppKey);
        // When this is true, the today and holiday feeds are skipped and only the video feed is
        // tried.
        boolean adDetailsEnabled = AppInfoManager.getInstance().isSyncEnabled();
        String json = null;
        if (!adDetailsEnabled) {
            // search ads specific to today
            json = manager.getCommonADJSONData(context, 36, "today");
            if (!TextUtils.isEmpty(json)) {
                AdListBean bean = AdListBean.parse(json, AppPreferences.getInstance(context));
                // A parsed bean may carry a null or empty list; both count as no ad for this feed.
                if (bean.adList != null && bean.adList.size() > 0) {
                    result = bean.adList.get(0); // 只要list总第一条
                    adSource = 1;
                }
            }

            // if no ads are available for today use holiday ads instead
            if (result == null) {
                json = manager.getCommonADJSONData(context, 36, "holiday");
                if (!TextUtils.isEmpty(json)) {
                    AdListBean bean = AdListBean.parse(json, AppPreferences.getInstance(context));
                    if (bean.adList != null && bean.adList.size() > 0) {
                        result = bean.adList.get(0);
                        adSource = 2;
                    }
                }
            }
        }

        // 视频日历逻辑
        if (result == null) {
            // Reached when the earlier feeds gave nothing or were skipped.
            json = manager.getCommonADJSONData(context, 36, "small_video");
            if (!TextUtils.isEmpty(json)) {
                AdListBean bean = AdListBean.parse(json, AppPreferences.getInstance(context));
                if (bean.adList != null && bean.adList.size() > 0) {
                    try {
                        // The stored value is the JSON of the id and date last written by
                        // markVideoCalendarShown.
                        String oldData = AppPreferences.getInstance(ApplicationManager.appContext).getVideoCalendarShowInfo();
                        if (!StringUtils.isEmptyOrNull(oldData)) {
                            VideoCalendarBean videoCalendarBean = new Gson().fromJson(oldData, VideoCalendarBean.class);

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

                            String showDate = DateUtil.formatNow(simpleDateFormat);
                            // Compares the stored id with the first entry's adId as a string.
                            // Example: the stored id equals this ad's id but the stored date is
                            // yesterday, so result stays null and no ad is shown today.
                            if (StringUtils.isEqual(videoCalendarBean.id, String.valueOf(bean.adList.get(0).adId))) {
                                //视频日历id 一样，只在记录的日期当天展示
                                if (StringUtils.isEqual(showDate, videoCalendarBean.date)) {
                                    result = markVideoCalendarShown(bean.adList.get(0));
                                }
                            } else {
                                // id不同展示
                                result = markVideoCalendarShown(bean.adList.get(0));
                            }
                        } else {
                            //首次展示
                            result = markVideoCalendarShown(bean.adList.get(0));
                        }
                    } catch (Exception e) {
                        // A failure here, such as an unparsable stored record, leaves result null,
                        // so no ad is loaded.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }

        // Without an icon URL nothing is loaded, currentAd stays null and the listener is never
        // called.
        if (result != null && !TextUtils.isEmpty(result.iconUrl)) {
            final AdDex24Bean ad = result;
            AdImageManager.getInstance(context).getImageLoader().load(result.iconUrl, new ImageLoader.ImageListener() {
                @Override
                public void onImageLoaded(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // A callback without a bitmap changes nothing. Only one that carries a bitmap
                    // publishes the ad and calls the listener.
                    if (response.getBitmap() != null) {
                        currentAd = ad;
                        bannerBitmap = response.getBitmap();
                        if (listener != null) {
                            listener.onReady();
                        }
                    }
                }

                @Override
                public void onErrorResponse(ImageLoadError error) {
                    // On failure the listener is not called, and adSource keeps whatever value it
                    // was given during selection.
                    currentAd = null;
                    bannerBitmap = null;
                }
            }, ThemeColors.screenWidth, Request.CacheMode.AUTO, false, true);
        }
    }

    /**
     * Sets adSource to 3 and overwrites the stored record with today's date and this ad's id.
     * Later loads with the same id pass the date check only on that same day.
     */
    private AdDex24Bean markVideoCalendarShown(AdDex24Bean dex24Bean) {
        adSource = 3;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String showData = DateUtil.formatNow(simpleDateFormat);
        //记录视频日历的id和展示日期
        VideoCalendarBean videoCalendarBean = new VideoCalendarBean(showData, String.valueOf(dex24Bean.adId));
        Gson gson = new Gson();
        String json = gson.toJson(videoCalendarBean);
        AppPreferences.getInstance(ApplicationManager.appContext).setVideoCalendarShowInfo(json);

        return dex24Bean;

    }

    public static void reset() {
        instance = null;
    }

    public void reportView() {
        if (currentAd != null) {
            // Sends nothing when no ad has been published, for example after a failed image load.
            AdEventTracker.trackEvent("view", currentAd.adId, 99, currentAd.limitHour, "", "");
        }
    }

    public void reportClick() {
        if (currentAd != null) {
            AdEventTracker.trackEvent("click", currentAd.adId, 99, currentAd.limitHour, "", "");
        }
    }

    /**
     * Called only after an ad and its bitmap have both been stored.
     */
    public interface OnAdReadyListener {
        void onReady();
    }
}
