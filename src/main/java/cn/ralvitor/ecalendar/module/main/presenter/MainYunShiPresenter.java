/*
 * Keeps a reference to a MainToolView and implements Presenter with an empty clear().
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.main.view.MainToolView;

public class MainYunShiPresenter implements Presenter {
    private MainToolView mView;

    public MainYunShiPresenter(MainToolView mainToolView) {
        this.mView = mainToolView;
    }

    @Override
    public void clear() {

    }
}
