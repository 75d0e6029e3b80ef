/*
 * Presenter for the collected-news fragment that only stores the view passed to its constructor;
 * clear() does nothing.
 */
package cn.ralvitor.ecalendar.tools.read.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.read.view.NewsCollectView;

public class NewsCollectPresenter implements Presenter {
    private NewsCollectView mView;

    public NewsCollectPresenter(NewsCollectView view) {
        mView = view;
    }

    @Override
    public void clear() {

    }
}
