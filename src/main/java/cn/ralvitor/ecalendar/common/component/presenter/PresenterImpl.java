/*
 * Presenter that ignores the view it receives and does nothing when cleared.
 */
package cn.ralvitor.ecalendar.common.component.presenter;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public class PresenterImpl implements Presenter {

    public PresenterImpl(MvpView view) {

    }

    @Override
    public void clear() {

    }
}
