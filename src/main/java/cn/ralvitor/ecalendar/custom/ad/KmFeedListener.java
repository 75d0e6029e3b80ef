/*
 * Callbacks for a feed-ad load: the ads loaded, an error, or none.
 */
package cn.ralvitor.ecalendar.custom.ad;

import java.util.List;

public interface KmFeedListener {
    void onLoaded(List<AdBannerItem> list);

    void onError();

    void onNoAd();
}
