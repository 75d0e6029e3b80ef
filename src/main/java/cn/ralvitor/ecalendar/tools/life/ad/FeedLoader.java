/*
 * Loads one feed ad by trying up to two slots (sdk type plus ad id) in order, both built from an
 * AdDex24Bean. The first slot comes from sdkType and appVersion, and the backup from appId and
 * downloadUrl. loadNext dispatches on the head slot, and a failed head is removed by removeAndNext
 * before the next slot is tried. When no slots remain, the callback gets a failure report, while a
 * success hands the first banner to openAd. setCallback must be called before loadFeed, or nothing
 * is reported.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.app.Activity;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.custom.ad.AdBannerItem;
import cn.ralvitor.ecalendar.custom.ad.KmFeedAdLoader;
import cn.ralvitor.ecalendar.custom.ad.KmFeedListener;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;
import cn.ralvitor.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class FeedLoader {
    private Activity activity;
    private FeedCallback callback;
    /**
     * Queue of slots still to try; the head is the slot currently loading and is removed only when
     * it fails.
     */
    private List<AdSlot> pending;

    public FeedLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null bean reports empty strings at once. A slot is queued only when both its type and id
     * are non-empty, so zero, one or two slots are tried, and zero means an immediate failure
     * report.
     */
    public void loadFeed(AdDex24Bean result) {
        if (result == null) {
            if (callback != null) {
                callback.reportAdEvent("", "");
            }
            return;
        }
        Logger.info("Feed :\ntargetAdId=" + result.appVersion + "\ntargetSdk=" + result.sdkType + "\nbackupAdId=" + result.downloadUrl + "\nbackupSdk=" + result.appId);
        pending = new ArrayList<>();
        if (!StringUtils.isEmptyOrNull(result.sdkType) && !StringUtils.isEmptyOrNull(result.appVersion)) {
            pending.add(new AdSlot(result.sdkType, result.appVersion));
        }
        if (!StringUtils.isEmptyOrNull(result.appId) && !StringUtils.isEmptyOrNull(result.downloadUrl)) {
            pending.add(new AdSlot(result.appId, result.downloadUrl));
        }
        loadNext();
    }

    /**
     * Matches the sdk type exactly, unlike the substring checks in AdManager.
     */
    private void loadNext() {
        if (pending == null || pending.isEmpty()) {
            if (callback != null) {
                callback.reportAdEvent("", activity.getString(R.string.ad_get_failed));
            }
            return;
        }
        AdSlot slot = pending.get(0);
        if (slot == null) {
            return;
        }
        if (StringUtils.isEqual(slot.sdkType, "toutiao")) {
            loadToutiao(slot);
        } else if (StringUtils.isEqual(slot.sdkType, "baidu")) {
            loadBaidu(slot);
        } else if (StringUtils.isEqual(slot.sdkType, "gdt")) {
            loadGdt(slot);
        } else if (StringUtils.isEqual(slot.sdkType, "kuaima")) {
            loadKmFeed(slot);
        }
    }

    /**
     * A non-empty result opens only the first banner. An error and an empty-ad answer both move on
     * to the next slot.
     */
    private void loadKmFeed(final AdSlot slot) {
        KmFeedAdLoader adLoader = new KmFeedAdLoader(activity, slot.sdkType, slot.adId, new KmFeedListener() {
            @Override
            public void onLoaded(List<AdBannerItem> adBanners) {
                if (adBanners == null || adBanners.isEmpty()) {
                    return;
                }
                if (callback != null) {
                    callback.openAd(new AdTextBean(adBanners.get(0)));
                }
            }

            @Override
            public void onError() {
                Logger.info("loadKmFeedAd error");
                removeAndNext(slot);
            }

            @Override
            public void onNoAd() {
                Logger.info("loadKmFeedAd no ad");
                removeAndNext(slot);
            }
        });
        adLoader.load();
    }

    // 当前广告失败后，移除并尝试下一个
    private void removeAndNext(AdSlot slot) {
        // Exceptions from the next attempt are logged by message and not rethrown.
        try {
            if (pending != null && !pending.isEmpty()) {
                pending.remove(slot);
            }
            loadNext();
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    private void loadGdt(AdSlot slot) {

    }

    private void loadBaidu(AdSlot slot) {

    }

    private void loadToutiao(AdSlot slot) {

    }

    public void setCallback(FeedCallback callback) {
        this.callback = callback;
    }

    public interface FeedCallback {
        void openAd(AdBean ad);

        void reportAdEvent(String action, String order);
    }
}
