/*
 * A presenter with no view or state, so clear has nothing to release.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;

public class EmptyPresenter implements Presenter {

    public EmptyPresenter() {}

    @Override
    public void clear() {}
}
