/*
 * Stores a PlaceholderView reference without ever calling it, and clear releases nothing because
 * no work is pending.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.album.view.PlaceholderView;

public class PlaceholderPresenter implements Presenter {

    private PlaceholderView mView;

    public PlaceholderPresenter(PlaceholderView view) {
        mView = view;
    }

    @Override
    public void clear() {

    }
}
