package cn.ralvitor.ecalendar.tools.life.ad;

import cn.ralvitor.ecalendar.tools.life.bean.AdBean;

/**
 * Loads ads of one network for one slot. enabled false makes it load nothing.
 */
public abstract class AdLoader {
    public boolean enabled = true;
    protected AdManager.AdLoadListener callback;

    /**
     * Returns the ad to show in the slot: the one already loaded for it (adBean), a new one, or
     * null when there is none.
     */
    public abstract AdBean load(AdBean adBean, AdManager.AdLoadListener callback, String type, String sdkOrder);

    public void preload() {
    }

    public void setCallback(AdManager.AdLoadListener callback) {
        this.callback = callback;
    }

    public void destroy() {
        callback = null;
    }
}
