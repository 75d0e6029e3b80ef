/*
 * View for a paged list of albums, given a list or more entries to append. It has separate show
 * and hide calls for the loading and empty states, a retry state, and tab count and selection.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.MineTimeAlbumBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface TimeAlbumView extends MvpView {

    void showTimeAlbums(List<MineTimeAlbumBean> list);

    void appendTimeAlbums(List<MineTimeAlbumBean> list);

    void showLoading();

    void showEmptyView();

    void showRetry();

    void hideLoading();

    void hideEmptyView();

    void showTabCount(int count);

    void showSelectedTab(int type);
}
