package cn.ralvitor.ecalendar.module.video.component.helper.listener;

/** Download progress of an app that an ad installs. */
public interface AdInstallListener {
    void onProgressChanged(int progress, int code);
}
