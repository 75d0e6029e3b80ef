/*
 * Presenter for the picture activity that only keeps its LifeView; it starts no work, so clear has
 * nothing to release.
 */
package cn.ralvitor.ecalendar.module.life.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.life.view.LifeView;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class LifePresenter implements Presenter {

    private LifeView mView;

    public LifePresenter(LifeView view) {
        mView = view;
    }

    @Override
    public void clear() {

    }
}
