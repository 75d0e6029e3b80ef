/*
 * Keeps one shared manager that maps comma-separated ad-type lists to cached ad loaders and
 * reports each load result to an AdLoadListener. loadAd, preloadAd and runQueue each take the
 * first type from the list and pass the rest on as the order string. getLoader then works out a
 * slot id with resolveAdId and reuses or creates a loader stored in adLoaders under type plus slot
 * id. destroy and release tear the loaders down. Every public method catches and prints its own
 * exceptions, so a failure never reaches the caller.
 */
package cn.ralvitor.ecalendar.tools.life.ad;

import android.app.Activity;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.tools.life.ETADLayout;
import cn.ralvitor.ecalendar.tools.life.bean.AdBean;
import cn.ralvitor.ecalendar.tools.life.bean.AdTextBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.List;

public class AdManager {
    /**
     * Holds the single manager; it is set on the first getInstance call and cleared by release.
     */
    private static AdManager instance;
    /**
     * Created lazily by getLoader and set back to null by destroy, so any code that reads it must
     * check for null.
     */
    private HashMap<String, AdLoader> adLoaders;
    private Activity activity;

    /**
     * Once an instance exists, later calls return it and ignore their activity argument until
     * release has run.
     */
    public static AdManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdManager(activity);
        }
        return instance;
    }

    /**
     * Destroys first and then drops the reference, so the next getInstance builds a fresh manager
     * around its own activity.
     */
    public static void release() {
        if (instance != null) {
            instance.destroy();
        }
        instance = null;
    }

    private AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The secondType argument is replaced by the resolved slot id. For example, type "kuaima" at
     * position 3 gives the key "kuaimaKUAIMA_SLOT_ID_3". A type whose loader stays null is not
     * cached, so each such call returns null again.
     */
    private AdLoader getLoader(String firstType, String secondType, int position) {
        if (firstType == null) {
            firstType = "";
        }
        if (adLoaders == null) {
            adLoaders = new HashMap<>();
        }
        secondType = resolveAdId(firstType, secondType, position);
        AdLoader loader = null;
        String key = firstType + secondType;
        if (adLoaders.containsKey(key)) {
            loader = adLoaders.get(key);
        } else {
            // Only types containing "kuaima" get a loader; every other type leaves loader null.
            if (firstType.contains("kuaima")) {
                loader = new KuaimaAdLoader(activity, firstType, secondType, this);
            }
            if (loader != null) {
                adLoaders.put(key, loader);
            }
        }
        return loader;
    }

    // 按广告类型和位置选出广告位 id
    private String resolveAdId(String firstType, String secondType, int position) {
        // A listed position overrides the caller's id. For "kuaima" with secondType "abc",
        // position 3 gives "KUAIMA_SLOT_ID_3", position 0 gives "abc", and an empty secondType at
        // position 0 gives the default.
        String id = "";
        if (firstType.contains("kuaima")) {
            id = TextUtils.isEmpty(secondType) ? "KUAIMA_SLOT_ID_DEFAULT" : secondType;
            if (position == 3) {
                id = "KUAIMA_SLOT_ID_3";
            } else if (position == 4) {
                id = "KUAIMA_SLOT_ID_4";
            } else if (position == 5) {
                id = "KUAIMA_SLOT_ID_5";
            }
        } else if (firstType.contains("baidu")) {
            id = TextUtils.isEmpty(secondType) ? "BAIDU_SLOT_ID_DEFAULT" : secondType;
            if (position == 1) {
                id = "BAIDU_SLOT_ID_1";
            }
        } else {
            // This fallback branch ignores secondType completely and picks its id from the
            // position alone.
            id = "GDT_SLOT_ID_DEFAULT";
            if (position == 1) {
                id = "GDT_SLOT_ID_1";
            } else if (position == 2) {
                id = "GDT_SLOT_ID_2";
            } else if (position == 6) {
                id = "GDT_SLOT_ID_6";
            }
        }
        return id;
    }

    // 只保留支持的广告类型，以逗号分隔
    private String filterAdTypes(String firstType, String secondType) {
        // Items are matched by substring and kept whole. For example, "kuaima,foo" plus "" joins
        // to "kuaima,foo,", and String.split drops the trailing empty item, giving "kuaima" and
        // "foo". Only "kuaima" passes the check, so the result is "kuaima". If both inputs are
        // empty, the result is "".
        firstType = TextUtils.isEmpty(firstType) ? "" : firstType;
        secondType = TextUtils.isEmpty(secondType) ? "" : secondType;
        StringBuffer adStr = new StringBuffer();
        if (!TextUtils.isEmpty(firstType) || !TextUtils.isEmpty(secondType)) {
            String types = firstType + "," + secondType;
            String[] typeArr = types.split(",");
            boolean isGdt;
            boolean isKm;
            boolean isTt;
            boolean isBd;
            for (String typeItem : typeArr) {
                isGdt = typeItem.contains("gdt");
                isKm = typeItem.contains("kuaima");
                isTt = typeItem.contains("toutiao");
                isBd = typeItem.contains("baidu");
                if (isGdt || isKm || isTt || isBd) {
                    adStr.append(typeItem);
                    adStr.append(",");
                }
            }
            if (adStr.length() > 0) {
                // Removes the separator added after the last kept item.
                adStr.deleteCharAt(adStr.lastIndexOf(","));
            }
        }

        return adStr.toString();
    }

    /**
     * The filtered list is split at its first comma only, so "a,b,c" gives firstType "a" and
     * secondType "b,c". The loader is looked up from firstType, adId and position, while
     * secondType goes to load as the remaining order.
     */
    public void loadAd(AdBean adBean, AdLoadListener callback, String firstSdks, String secondSdks, String adId, int position) {
        try {
            String sdksStr = filterAdTypes(firstSdks, secondSdks);
            String firstType = "";
            String secondType = "";
            if (TextUtils.isEmpty(sdksStr)) {
                sdksStr = "";
                secondType = "";
            } else if (sdksStr.contains(",")) {
                firstType = sdksStr.substring(0, sdksStr.indexOf(","));
                secondType = sdksStr.substring(sdksStr.indexOf(",") + 1, sdksStr.length());
            } else {
                firstType = sdksStr;
            }
            // The callback fires after load returns normally, or with a null ad when no loader
            // exists for the type. If anything throws, the exception is printed and the callback
            // is never called.
            AdLoader loader = getLoader(firstType, adId, position);
            AdBean result = loader == null ? null : loader.load(adBean, callback, firstType, secondType);
            if (callback != null) {
                callback.onLoaded(firstType, secondType, result);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /** A feed ad of the GDT ad service (app id, position id, extra): a plain stand-in, it shows nothing. */
    public void showAd(String appId, String posId, String extra) {
    }

    /**
     * Only the first filtered type is used. Position 0 means the slot id comes from adId or from
     * the type's default.
     */
    public void preloadAd(String firstSdks, String secondSdks, String adId) {
        try {
            String sdksStr = filterAdTypes(firstSdks, secondSdks);
            String firstType = "";
            if (TextUtils.isEmpty(sdksStr)) {
                sdksStr = "";
            } else if (sdksStr.contains(",")) {
                firstType = sdksStr.substring(0, sdksStr.indexOf(","));
            } else {
                firstType = sdksStr;
            }
            getLoader(firstType, adId, 0).preload();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Drains the caller's list in place, front to back. If an exception is thrown, the catch ends
     * the loop and the unprocessed items stay in the list.
     */
    public void runQueue(List<AdQueueItem> list) {
        try {
            StringBuffer ordersStr = new StringBuffer();
            while (list.size() > 0) {
                ordersStr.delete(0, ordersStr.length());
                AdQueueItem item = list.remove(0);
                AdLoadListener callback = item.listener;
                String firstSdks = item.adTypes;
                if (TextUtils.isEmpty(firstSdks)) {
                    firstSdks = "";
                } else if (firstSdks.contains(",")) {
                    // For example, "kuaima,x,y" has its comma at pos 6, so ordersStr becomes "x,y"
                    // and firstSdks becomes "kuaima".
                    int pos = firstSdks.indexOf(",");
                    String type = firstSdks.substring(0, pos);
                    // 剩下的类型作为后续的 sdk 顺序
                    ordersStr.append(firstSdks);
                    ordersStr.delete(0, pos + 1);
                    firstSdks = type;
                }
                // Passes an empty id and position 0, so the slot id is the type's default. The
                // item's slotId is not read here.
                AdLoader adLoader = getLoader(firstSdks, "", 0);
                if (adLoader != null && TextUtils.isEmpty(firstSdks)) {
                    adLoader.enabled = false;
                }
                CalendarUtils.log("jdoe jump adType = " + firstSdks + "  sdkOrder = " + ordersStr.toString());
                // Loads without an existing ad bean; the listener still fires with a null ad when
                // there is no loader.
                AdBean result = adLoader == null ? null : adLoader.load(null, callback, firstSdks, ordersStr.toString());
                if (callback != null) {
                    callback.onLoaded(firstSdks, ordersStr.toString(), result);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Attaches the bean to the layout first, so the exposure scheduling that follows works on the
     * new bean.
     */
    public void bindAdToLayout(AdBean adBean, ETADLayout adLayout, int scale, int scaleMax) {
        try {
            adLayout.adBean = adBean;
            adLayout.scheduleExposure(scale, scaleMax, true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Text beans handle the click with the layout's md value, and other beans get onClicked. The
     * click is then reported for both kinds, unless an earlier step throws.
     */
    public void clickAd(AdBean adBean, ETADLayout adLayout) {
        try {
            if (adBean instanceof AdTextBean) {
                ((AdTextBean) adBean).handleClick(adLayout.getMd());
            } else {
                adBean.onClicked(adLayout);
            }
            adLayout.reportClick();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Reaches only the loaders cached so far; a loader created afterwards by getLoader does not
     * get this callback.
     */
    public void setCallback(AdLoadListener callback) {
        try {
            if (adLoaders != null) {
                for (AdLoader loader : adLoaders.values()) {
                    loader.setCallback(callback);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The singleton instance stays set after this call. A later getLoader rebuilds the map but
     * passes the now-null activity to any new loader, while release also clears the instance.
     */
    @SuppressWarnings("ConstantConditions")
    public void destroy() {
        try {
            if (adLoaders != null) {
                for (AdLoader loader : adLoaders.values()) {
                    loader.destroy();
                }
                if (adLoaders != null) {
                    adLoaders.clear();
                    adLoaders = null;
                }
            }
            activity = null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void onAdRequest(AdBean adBean, AdLoadListener callback, String type, String secondType, int position) {
    }

    /**
     * Bundles a listener, slot id and type list for runQueue, where adTypes holds the
     * comma-separated order.
     */
    public static class AdQueueItem {
        public AdLoadListener listener;
        public String slotId;
        public String adTypes;

        public AdQueueItem(AdLoadListener listener, String slotId, String adTypes) {
            this.listener = listener;
            this.slotId = slotId;
            this.adTypes = adTypes;
        }

        /**
         * Items count as equal when they share the same listener object, whatever their slot id or
         * types. List.remove(Object) and contains therefore match on the listener.
         */
        @Override
        public boolean equals(Object adQueue) {
            if (this == adQueue) {
                return true;
            }
            try {
                if (!(adQueue instanceof AdQueueItem)) {
                    return false;
                }
                return listener == ((AdQueueItem) adQueue).listener;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return false;
        }
    }

    /**
     * The callback receives the type that was tried, the remaining order string, and the loaded
     * bean, which is null when no loader exists.
     */
    public interface AdLoadListener {
        void onLoaded(String type, String sdkOrder, AdBean ad);
    }
}
