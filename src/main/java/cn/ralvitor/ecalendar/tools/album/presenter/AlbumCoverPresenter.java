/*
 * Presenter bound to an AlbumPickerView that only stores the view; its clear method does nothing.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.tools.album.view.AlbumPickerView;

public class AlbumCoverPresenter implements Presenter {

    private AlbumPickerView mView;

    public AlbumCoverPresenter(AlbumPickerView iView) {
        mView = iView;
    }

    @Override
    public void clear() {

    }
}
