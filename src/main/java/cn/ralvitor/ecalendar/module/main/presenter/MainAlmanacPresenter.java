/*
 * Keeps a reference to a MainHeaderView and implements Presenter with an empty clear().
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.main.view.MainHeaderView;

public class MainAlmanacPresenter implements Presenter {
    private MainHeaderView mView;


    public MainAlmanacPresenter(MainHeaderView mainHeaderView) {
        this.mView = mainHeaderView;
    }

    @Override
    public void clear() {

    }
}
