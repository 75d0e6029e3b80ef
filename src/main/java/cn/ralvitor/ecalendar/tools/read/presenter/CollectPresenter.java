/*
 * Presenter for the collection activity that only stores the view passed to its constructor;
 * clear() does nothing.
 */
package cn.ralvitor.ecalendar.tools.read.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.read.view.CollectView;

public class CollectPresenter implements Presenter {
    private CollectView mView;

    public CollectPresenter(CollectView view) {
        mView = view;
    }

    @Override
    public void clear() {

    }
}
