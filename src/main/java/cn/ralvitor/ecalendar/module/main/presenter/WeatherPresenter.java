/*
 * Keeps a reference to a MainLuckView and implements Presenter with an empty clear().
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.main.view.MainLuckView;

public class WeatherPresenter implements Presenter {
    private MainLuckView mView;


    public WeatherPresenter(MainLuckView mainLuckView) {
        this.mView = mainLuckView;
    }

    @Override
    public void clear() {

    }
}
