package cn.ralvitor.ecalendar.tools.article.callback;

import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumWatchersBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleShareResultBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

/**
 * Callbacks for the article detail screen: clicks, paging, text state, sharing, watchers, and
 * delete or save results.
 */
public interface ArticleDetailView extends MvpView {

    void onEditClick();

    void onDeleteClick();

    void onReportClick();

    void onCommentClick();

    void onFavoriteClick();

    void onShareClick();

    /**
     * pageIndex and isSpread arrive together so the view can update one page's expanded state.
     */
    void onStateChanged(int pageIndex, boolean isSpread);

    void onTimeChanged(long duration);

    void onTextAction(ECalendarTableArticleBean.MusicInfo musicInfo);

    void onImageAction(ECalendarTableArticleBean.UserInfo userInfo);

    void onArticleSelected(ECalendarTableArticleBean articleBean);

    void onShareResult(ArticleShareResultBean.ArticleShareInfo shareResult);

    void onShareInfo(String articleContent, String sharePic, String shareWord, int positionType, String positionValue);

    void onWatchersLoaded(List<AlbumWatchersBean.DataBean.ListBean> listBeans);

    void onArticleDeleted(ECalendarTableArticleBean articleBean);

    void onTextChanged(String text, boolean isSpread);

    void onArticleSaved(ECalendarTableArticleBean albumItemBean);

    void onUrlClick(String url);

    void onPageChanged(int position);
}
