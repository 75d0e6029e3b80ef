/*
 * Keeps a reference to a MainSkinView and implements Presenter with an empty clear().
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.main.view.MainSkinView;

public class TodayPresenter implements Presenter {
    private MainSkinView mView;

    public TodayPresenter(MainSkinView mainSkinView) {
        this.mView = mainSkinView;
    }

    @Override
    public void clear() {

    }
}
