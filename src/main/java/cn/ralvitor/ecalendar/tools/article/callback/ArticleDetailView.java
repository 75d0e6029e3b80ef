/*
 * Declares, as an MvpView, the calls a presenter makes to drive the article detail screen: showing
 * time, music, author and category, handling clicks, paging, sharing, watchers, and reporting
 * delete or save results.
 */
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

    void disableLoadMore();

    void showBindPhoneDialog();

    void onFavoriteClick();

    void showDeleteMusicDialog();

    void openArticleEdit(int articleId, boolean isAdjust);

    void showTime(long showTime);

    void showMusic(ECalendarTableArticleBean.MusicInfo musicInfo);

    void showAuthor(ECalendarTableArticleBean.UserInfo userInfo);

    void onArticleSelected(ECalendarTableArticleBean articleBean);

    void onShareResult(ArticleShareResultBean.ArticleShareInfo shareResult);

    /**
     * Share data comes as five separate values, unlike onShareResult, which takes a single share
     * info bean.
     */
    void onShareInfo(String articleContent, String sharePic, String shareWord, int positionType, String positionValue);

    /**
     * Watchers arrive as ListBean entries nested inside AlbumWatchersBean.DataBean.
     */
    void onWatchersLoaded(List<AlbumWatchersBean.DataBean.ListBean> listBeans);

    void onArticleDeleted(ECalendarTableArticleBean articleBean);

    void showAuthorDialog(String authorName, boolean authorIsShow);

    /**
     * The parameter is named albumItemBean but is typed as an article bean.
     */
    void onArticleSaved(ECalendarTableArticleBean albumItemBean);

    void onUrlClick(String url);

    void showCategory(int cateId);
}
