/*
 * Shows or clears the main page view whenever its fragment is shown or hidden; its own clear()
 * does nothing.
 */
package cn.ralvitor.ecalendar.module.main.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.main.view.MainPageView;

public class HuangLiPresenter implements Presenter {
    private MainPageView mView;

    public HuangLiPresenter(MainPageView mainPageView) {
        this.mView = mainPageView;
    }

    public void handleFragmentHiddenChanged(boolean hidden){
        // A visible fragment refreshes the view, and a hidden one clears it, so each show rebuilds
        // the content.
        if (!hidden){
            mView.refresh();
        }else {
            mView.clear();
        }
    }

    @Override
    public void clear() {

    }
}
