/*
 * Keeps a reference to a ScreenshotConfig and implements Presenter with an empty clear().
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.main.view.ScreenshotConfig;

public class TodaySharePresenter implements Presenter {
    private ScreenshotConfig mView;

    public TodaySharePresenter(ScreenshotConfig screenshotConfig) {
        this.mView = screenshotConfig;
    }

    @Override
    public void clear() {

    }
}
