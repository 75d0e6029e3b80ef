package cn.ralvitor.ecalendar.tools.life.ad;

import android.app.Activity;

import cn.ralvitor.ecalendar.tools.life.bean.AdBean;

/**
 * Stand-in for the loader of the maker's own ad network, which this build does not have: it
 * keeps the ad a slot already holds and brings no new ones.
 */
public class KuaimaAdLoader extends AdLoader {
    private final String type;
    private final String adId;

    public KuaimaAdLoader(Activity activity, String type, String adId, AdManager manager) {
        this.type = type;
        this.adId = adId;
    }

    @Override
    public AdBean load(AdBean adBean, AdManager.AdLoadListener callback, String type, String sdkOrder) {
        this.callback = callback;
        return enabled ? adBean : null;
    }
}
