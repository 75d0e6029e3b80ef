/*
 * MVP view callbacks for article editing: the article was loaded with a sensitive-content flag and
 * text list, the article or its pictures were updated, an item was inserted or removed, or the
 * view should refresh.
 */
package cn.ralvitor.ecalendar.tools.article.callback;

import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface ArticleEditView extends MvpView {

    void onArticleLoaded(int type, String data, boolean existSensitive, List<String> txt);

    void onArticleUpdated(ECalendarTableArticleBean articleBean);

    void onPicturesUpdated(List<PictureBean> pictures);

    void onItemInserted(int type);

    void onItemRemoved(int type);

    void onRefresh();

}
