/*
 * Backs the article edit screen: it loads the article off the main thread and, in adjust mode,
 * overlays sensitive-content markers read from ArticleShareHolder. The item methods change a
 * caller-owned list of ArticleBean blocks in place, inserting images and text or editing text, and
 * tell the view which position changed; nothing here saves to the database. mId stays -1 until an
 * existing article is loaded, and handleClose uses it to tell a new article from an existing one.
 */
package cn.ralvitor.ecalendar.tools.article.presenter;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.net.album.PictureBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleShareResultBean;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.tools.article.ArticleShareHolder;
import cn.ralvitor.ecalendar.tools.article.model.ArticleModel;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleEditView;

import rx.Observable;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class ArticleEditPresenter implements Presenter {

    private ArticleEditView mView;
    private ArticleModel mModel;
    private boolean isAdjustMode;
    private long mId = -1;

    public ArticleEditPresenter(ArticleEditView view) {
        mView = view;
        mModel = new ArticleModel();
    }


    /**
     * An id of -1 returns before isAdjustMode is set and before anything is loaded. The
     * sensitive-content overlay is applied on the io thread before the result reaches the view.
     */
    public void initArticleEdit(int articleId, boolean adjust) {
        mId = articleId;
        if (mId == -1) {
            return;
        }
        isAdjustMode = adjust;
        Observable.create(subscriber -> {
            subscriber.onNext(handleAdjustInfo(mModel.loadArticle(articleId)));
            subscriber.onCompleted();
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onNext(Object o) {
                showArticle((ECalendarTableArticleBean) o);
            }

            @Override
            public void onError(Throwable e) {
                Logger.error("Article detail id is illegal, so close");
                mView.closePage();
            }

            @Override
            public void onCompleted() {

            }

            private void showArticle(ECalendarTableArticleBean data) {
                mView.onArticleUpdated(data);
            }
        });
    }

    /**
     * A null list is replaced by a local one that the caller does not see. Empty or null pictures
     * insert nothing and send no notification.
     */
    public void dealAddPicItem(List<PictureBean> pictureBeans, int position, List<ArticleBean> articleItems) {
        if (articleItems == null) {
            articleItems = new ArrayList<>();
        }
        if (pictureBeans == null || pictureBeans.isEmpty()) {
            return;
        }
        List<ArticleBean> insertItemList = new ArrayList<>();
        for (PictureBean bean : pictureBeans) {
            ArticleBean articleItem = new ArticleBean();
            articleItem.type = "img";
            // from 0 uses the local path and 1 the network path; any other value still inserts an
            // item whose data is left unset.
            if (bean.getFrom() == 0) {
                articleItem.data = bean.getLocalPath();
            } else if (bean.getFrom() == 1) {
                articleItem.data = bean.getNetPath();
            }
            insertItemList.add(articleItem);
        }
        int startPosition;
        // For a list of 3 items, position 5 appends and reports 0, while position 1 inserts at
        // index 1 and reports 1.
        if (position >= articleItems.size()) {
            articleItems.addAll(insertItemList);
            startPosition = 0;
        } else {
            articleItems.addAll(position, insertItemList);
            startPosition = position;
        }
        mView.onItemRemoved(startPosition);
    }

    /**
     * 添加输入的文字
     *
     * @param articleTxt 输入的文本
     * @param position   添加的位置
     * @param isEdit     是否为编辑状态
     */
    public void dealTxtItem(String articleTxt, int position, boolean isEdit, List<ArticleBean> articleItems) {
        if (articleItems == null) {
            articleItems = new ArrayList<>();
        }
        // In edit mode only an existing txt block is changed, and it may be set to empty text. Its
        // sensitiveInfo is cleared because the old hits belonged to the old text; any other
        // position or type does nothing.
        if (isEdit) {
            if (position < articleItems.size()) {
                ArticleBean item = articleItems.get(position);
                if (item != null && "txt".equals(item.type)) {
                    item.data = articleTxt;
                    item.sensitiveInfo = null;
                    mView.onItemInserted(position);
                }
            }
            return;
        }
        // New text that is empty or null is not added.
        if (StringUtils.isEmptyOrNull(articleTxt)) {
            return;
        }
        ArticleBean articleItem = new ArticleBean();
        articleItem.type = "txt";
        articleItem.data = articleTxt;
        int startPosition;
        // Same placement rule as for pictures: a position at or past the end appends and reports
        // 0.
        if (position >= articleItems.size()) {
            articleItems.add(articleItem);
            startPosition = 0;
        } else {
            articleItems.add(position, articleItem);
            startPosition = position;
        }
        mView.onItemRemoved(startPosition);
    }

    /**
     * Wraps each local path in a PictureBean with from 0 and status 0, and the view receives the
     * list; no blocks are inserted here. orgs is matched by index, and a path with no matching
     * entry gets no org value set. paths must not be null.
     */
    public void handlePicAdd(List<String> paths, List<Integer> orgs) {
        List<PictureBean> pictureBeans = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            PictureBean bean = new PictureBean();
            bean.setLocalPath(paths.get(i));
            if (orgs != null && i < orgs.size()) {
                bean.setLocalOrg(orgs.get(i));
            }
            bean.setFrom(0);
            bean.setStatus(0);
            pictureBeans.add(bean);
        }

        mView.onPicturesUpdated(pictureBeans);
    }

    public void dealTxtEdit(int position, List<ArticleBean> articleItems) {
        // A null or empty list and positions past the end are ignored. Non-txt blocks are not
        // opened for editing.
        if (articleItems == null || articleItems.isEmpty() || position >= articleItems.size()) {
            return;
        }
        ArticleBean item = articleItems.get(position);
        if (item != null && "txt".equals(item.type)) {
            // The hit list is passed only when every level of sensitiveInfo is present, otherwise
            // null is passed.
            if (item.sensitiveInfo != null && item.sensitiveInfo.txt != null && item.sensitiveInfo.txt.hits != null) {
                mView.onArticleLoaded(position, item.data, true, item.sensitiveInfo.txt.hits);
            } else {
                mView.onArticleLoaded(position, item.data, true, null);
            }
        }
    }

    private ECalendarTableArticleBean handleAdjustInfo(ECalendarTableArticleBean article) {
        if (isAdjustMode) {
            // The holder is read but not cleared, so it keeps the last value stored by the detail
            // screen.
            ArticleShareResultBean.ArticleShareInfo shareInfo = ArticleShareHolder.getInstance().getShareInfo();
            if (shareInfo != null && shareInfo.sensitive_info != null && shareInfo.sensitive_info.sensitive_detail != null) {
                ArticleShareResultBean.ArticleShareInfo.SensitiveDetail detail = shareInfo.sensitive_info.sensitive_detail;
                if (detail.title != null) {
                    article.sensitiveContent = detail.title;
                }
                if (detail.producer != null) {
                    article.shareSensitiveContent = detail.producer;
                }
                // Each entry marks the block at index locate, and out-of-range indexes are
                // skipped: with 4 blocks, locate 2 marks articles[2] and locate 4 is ignored.
                // article.articles must be non-null whenever content entries exist.
                if (detail.content != null && !detail.content.isEmpty()) {
                    for (ArticleShareResultBean.ArticleShareInfo.SensitiveContent sensitive : detail.content) {
                        if (sensitive.locate < article.articles.size() && sensitive.locate >= 0) {
                            article.articles.get(sensitive.locate).sensitiveInfo = sensitive;
                        }
                    }
                }
            }
        }
        return article;
    }

    public void handleClose(List<ArticleBean> articleItems, String authorName) {
        // Counts as empty only when there are no blocks and no author name.
        boolean articleDataEmpty = (articleItems == null || articleItems.isEmpty()) && StringUtils.isEmptyOrNull(authorName);

        // With mId -1 the page closes only when nothing was entered, otherwise the view is asked
        // to refresh. An existing article always just closes.
        if (mId == -1) {
            if (articleDataEmpty) {
                mView.closePage();
            } else {
                mView.onRefresh();
            }
        } else {
            mView.closePage();
        }
    }


    /**
     * Nothing is cancelled here, since this presenter issues no network requests.
     */
    @Override
    public void clear() {
    }
}
