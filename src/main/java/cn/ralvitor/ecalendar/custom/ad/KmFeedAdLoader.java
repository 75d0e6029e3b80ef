package cn.ralvitor.ecalendar.custom.ad;

import android.content.Context;

/**
 * Stand-in for the feed-ad service (an ad network this app does not rebuild): every load answers
 * that there is no ad, so the screens show their content without ads.
 */
public class KmFeedAdLoader {

    private final KmFeedListener listener;
    private boolean autoLoad;

    public KmFeedAdLoader(Context context, String sdkType, String adId, KmFeedListener listener) {
        this.listener = listener;
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void load() {
        if (listener != null) {
            listener.onNoAd();
        }
    }
}
