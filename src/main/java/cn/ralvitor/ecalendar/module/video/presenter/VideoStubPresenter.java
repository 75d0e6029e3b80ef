/*
 * A Presenter that only holds a BaseVideoView; clear has nothing to cancel because no request is
 * ever started.
 */
package cn.ralvitor.ecalendar.module.video.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.module.video.view.BaseVideoView;

public class VideoStubPresenter implements Presenter {

    private BaseVideoView mView;

    public VideoStubPresenter(BaseVideoView view) {
        this.mView = view;
    }

    @Override
    public void clear() {

    }
}
