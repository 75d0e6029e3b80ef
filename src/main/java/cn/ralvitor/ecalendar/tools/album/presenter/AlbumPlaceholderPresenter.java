/*
 * Presenter with no state; clear does nothing.
 */
package cn.ralvitor.ecalendar.tools.album.presenter;

import cn.ralvitor.ecalendar.common.component.presenter.Presenter;

public class AlbumPlaceholderPresenter implements Presenter {
    @Override
    public void clear() {

    }
}
