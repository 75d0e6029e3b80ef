/*
 * Shared state and hooks for a splash ad drawn into an activity's container. The constructor sets
 * only activity, container and callback, leaving adItem and analytics to subclasses.
 * releaseAfterDelay does nothing unless overridden.
 */
package cn.ralvitor.ecalendar.common.preload;

import android.app.Activity;
import android.view.ViewGroup;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.psea.sdk.PeacockManager;

public abstract class BaseSplashAd {
    protected Activity activity;
    protected AdDex24Bean adItem;
    protected PeacockManager analytics;
    protected ViewGroup container;
    protected SplashCallback callback;

    public boolean isShowing = false;

    public BaseSplashAd(Activity activity, ViewGroup container, SplashCallback callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
    }

    /**
     * 展示广告内容
     */
    abstract void showAd();

    abstract void startAdDisplay();

    abstract void stopAdPlayback();

    /**
     * 延时销毁广告
     */
    public void releaseAfterDelay() {
        // 默认实现为空，子类可以根据需要重写
    }
}
