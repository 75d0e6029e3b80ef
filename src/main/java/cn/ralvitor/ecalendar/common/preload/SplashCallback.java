/*
 * Events a splash ad reports to its host: loaded, shown, stopped, or failed with a message.
 */
package cn.ralvitor.ecalendar.common.preload;

/**
 * 广告回调
 */
public interface SplashCallback {
    void onAdLoaded();

    void onAdShown();

    void onAdStopped();

    void onError(String error);
}
