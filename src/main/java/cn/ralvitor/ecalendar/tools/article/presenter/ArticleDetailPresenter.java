/*
 * Drives the article detail screen: it loads the article off the main thread, keeps it in
 * mArticleBean and pushes it to the view. Edits to author, music, category and time change that
 * bean and are persisted at once through ArticleModel.updateArticle. It pages through access
 * records using mQueryTime and hasMore, and fetches share info that it caches in mArticleShareInfo
 * and hands to ArticleShareHolder before opening the editor. Handlers that do not check
 * mArticleBean for null, such as handleArticleAuthorChange, handleDeleteArticle, dealShareInfo,
 * handleShareInfo and handleArticleTimeSelect, must only be called after an initArticle call has
 * set it.
 */
package cn.ralvitor.ecalendar.tools.article.presenter;

import android.text.TextUtils;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.net.album.AlbumWatchersBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleBean;
import cn.ralvitor.ecalendar.bean.net.article.ArticleShareResultBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.presenter.Presenter;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.common.util.DateUtil;
import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;
import cn.ralvitor.ecalendar.tools.article.ArticleShareHolder;
import cn.ralvitor.ecalendar.tools.article.model.ArticleModel;
import cn.ralvitor.ecalendar.tools.article.callback.ArticleDetailView;

import rx.Observable;
import rx.Subscriber;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ArticleDetailPresenter implements Presenter {
    private ArticleDetailView mView;
    /**
     * start_time to send for the next access-record page; it is reset to 0 by a refreshing
     * request.
     */
    private long mQueryTime;
    /**
     * Once false, requestWxInfo sends nothing until the numeric initArticle sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Last fetched share info, possibly null; it is cleared by refreshArticle and overwritten by
     * every share response.
     */
    private ArticleShareResultBean.ArticleShareInfo mArticleShareInfo;
    private ArticleModel mModel;
    private ECalendarTableArticleBean mArticleBean;

    public ArticleDetailPresenter(ArticleDetailView view) {
        mView = view;
        mModel = new ArticleModel();
    }


    /**
     * 根据传入的id查询日历表文章数据
     *
     * @param articleId 文章id
     * @param isRefresh 是否为刷新
     */
    public void initArticle(final int articleId, final boolean isRefresh) {
        // Ids of zero or below close the page without touching the database.
        if (articleId > 0) {
            // Reset so that the first-page request below is not blocked by a previous article's
            // last page.
            hasMore = true;
            mView.showLoadingDialog();
            // The database read runs on the io scheduler and the result is delivered on the main
            // thread, where the view may be touched.
            Observable.create(subscriber -> {
                subscriber.onNext(mModel.loadArticle(articleId));
                subscriber.onCompleted();
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    applyArticle((ECalendarTableArticleBean) o);
                }

                @Override
                public void onCompleted() {
                    mView.hideLoadingDialog();
                }

                @Override
                public void onError(Throwable e) {
                    Logger.error("Article detail id is illegal, so close");
                    mView.closePage();
                }

                // loadArticle returns an empty bean rather than failing when the row is missing,
                // so this also runs for a missing row. Share info is prefetched silently only on a
                // first load, not on a refresh.
                private void applyArticle(ECalendarTableArticleBean article) {
                    mArticleBean = article;
                    mView.onArticleSelected(mArticleBean);
                    requestWxInfo(true);
                    if (!isRefresh) {
                        dealShareInfo(true, "wx");
                    }
                }
            });
        } else {
            Logger.error("Article detail id is illegal, so close");
            mView.closePage();
        }
    }

    /**
     * 直接传入日历表文章数据
     *
     * @param oldData 日历表数据
     */
    public void initArticle(EcalendarTableDataBean oldData) {
        // Uses the bean it is given without a database read; unlike the numeric overload it
        // neither resets hasMore nor prefetches share info.
        if (oldData != null) {
            mArticleBean = mModel.copyArticle(oldData);
            mView.onArticleDeleted(mArticleBean);
            requestWxInfo(true);
        } else {
            mView.closePage();
        }
    }

    /**
     * 刷新文章数据
     */
    public void refreshArticle() {
        if (mArticleBean != null) {
            // Clearing the cache makes the next share action fetch fresh info, since the reload
            // below passes isRefresh true and so does not prefetch.
            mArticleShareInfo = null;
            initArticle(mArticleBean.eventId, true);
        }
    }

    /**
     * refresh true restarts from time 0 and marks the first item of that page with the total
     * count. refresh false continues from the start_time of the previous page. Nothing is
     * requested once hasMore is false or the article has no server id.
     */
    public void requestWxInfo(final boolean refresh) {
        if (!hasMore || mArticleBean == null || StringUtils.isEmptyOrNull(mArticleBean.serverId)) {
            return;
        }
        if (refresh) {
            mQueryTime = 0;
        }
        // onSuccess is only the start signal and is ignored; page data arrives through onFailure
        // and errors through onCancel.
        mModel.requestAccessRecords(mArticleBean.serverId, mQueryTime, new Callbacks.ListenerAdapter() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailure(Object o) {
                AlbumWatchersBean.DataBean dataBean = (AlbumWatchersBean.DataBean) o;
                // mQueryTime and hasMore change only for a non-empty page. For example, a page of
                // three records with has_more true stores its start_time, shows the records, and
                // on a refresh marks the first record with the total count; has_more false also
                // calls onDeleteClick.
                if (dataBean != null && dataBean.getList() != null && !dataBean.getList().isEmpty()) {
                    mQueryTime = dataBean.getStart_time();
                    hasMore = dataBean.isHas_more();
                    if (refresh) {
                        dataBean.getList().get(0).setFirst(true);
                        dataBean.getList().get(0).setCount(dataBean.getTotal_count());
                    }
                    mView.onWatchersLoaded(dataBean.getList());
                    if (!hasMore) {
                        mView.onDeleteClick();
                    }
                } else {
                    // A null or empty page ends loading on the view, but hasMore stays true, so a
                    // later request is still allowed.
                    mView.onDeleteClick();
                }
                // For follow-up pages, disableLoadMore is called whether the request succeeded or
                // failed.
                if (!refresh) {
                    mView.disableLoadMore();
                }
            }

            @Override
            public void onCancel(Object o) {
                // A String is the server's desc and is shown as a toast; anything else is a
                // network error.
                if (!refresh) {
                    mView.disableLoadMore();
                }
                if (o instanceof String) {
                    mView.showToast((String) o);
                } else {
                    mView.showNetException();
                }
            }
        });
    }

    /**
     * 数据刷新后同步日历表状态
     */
    public void updateSyncAfterData() {
        // Re-reads the row so that mArticleBean picks up a server id or sync state written
        // elsewhere. It then prefetches share info silently and does not push the article to the
        // view.
        if (mArticleBean == null) {
            return;
        }
        Observable.create(subscriber -> {
            subscriber.onNext(mModel.loadArticle(mArticleBean.eventId));
            subscriber.onCompleted();
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                applyArticle((ECalendarTableArticleBean) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Logger.error("Article detail update failed");
            }

            private void applyArticle(ECalendarTableArticleBean article) {
                mArticleBean = article;
                Logger.info("Article detail update success, this article's sid is [" + mArticleBean.serverId + "]");
                // With needCache true this fetches only when the reloaded row has a server id and
                // isSync is not 0, and it shows nothing.
                dealShareInfo(true, "wx");
            }
        });
    }

    /**
     * 文章状态编辑确认
     */
    public void handleArticleEdit(boolean isFromTop) {
        if (mArticleBean == null) {
            return;
        }
        mView.openArticleEdit(mArticleBean.eventId, isFromTop);
    }

    public void handleArticleAuthorChange(String text, boolean isHidden) {
        // mArticleBean must be set. Hiding sets show to 0 but keeps the previous author text;
        // showing replaces the text and sets show to 1.
        if (mArticleBean.user == null) {
            mArticleBean.user = new ECalendarTableArticleBean.UserInfo();
        }
        if (isHidden) {
            mArticleBean.user.show = 0;
        } else {
            mArticleBean.user.author = text;
            mArticleBean.user.show = 1;
        }
        mView.showAuthor(mArticleBean.user);
        mModel.updateArticle(mArticleBean);
    }

    /**
     * 选取音乐完成
     *
     * @param name 音乐名称
     * @param url  音乐路径
     */
    public void handleMusicSelected(String name, String url) {
        if (mArticleBean != null) {
            // MusicInfo is created on first selection; the article is saved straight after the
            // view updates.
            if (mArticleBean.music == null) {
                mArticleBean.music = new ECalendarTableArticleBean.MusicInfo();
            }
            mArticleBean.music.musicName = name;
            mArticleBean.music.musicUrl = url;
            mView.showMusic(mArticleBean.music);
            mModel.updateArticle(mArticleBean);
        }
    }

    /**
     * 删除文章
     */
    public void handleDeleteArticle() {
        // deleteArticle ignores a null bean, and the page closes in either case.
        mModel.deleteArticle(mArticleBean);
        mView.closePage();
    }

    /**
     * 获取分享信息
     */
    public void dealShareInfo(boolean needCache, String fromWho) {
        // needCache true means a silent prefetch, which returns with no UI when the article has no
        // server id or isSync is 0. For a user action, a logged-out user is sent to login after
        // onEditClick, and a logged-in user gets onFavoriteClick.
        if (StringUtils.isEmptyOrNull(mArticleBean.serverId) || mArticleBean.isSync == 0) {
            if (!needCache) {
                if (!AccountUtils.isLogin(ApplicationManager.appContext)) {
                    mView.onEditClick();
                    mView.goToLogin();
                } else {
                    mView.onFavoriteClick();
                }
            }
            return;
        }

        // A cached result is used only for user actions; a prefetch always requests again. A
        // non-empty link goes to onUrlClick, otherwise the share info itself is passed to
        // onShareResult.
        if (mArticleShareInfo != null && !needCache) {
            if (!StringUtils.isEmptyOrNull(mArticleShareInfo.link)) {
                mView.onUrlClick(fromWho);
            } else {
                mView.onShareResult(mArticleShareInfo);
            }
        } else {
            requestShareInfo(needCache, fromWho);
        }
    }

    /**
     * Login is checked first, then the dialog flag. mArticleShareInfo must be non-null by this
     * point, and nothing is shared when its link is empty.
     */
    public void handleShareInfo(String fromWho, boolean isDialog, boolean isLogin) {
        if (!isLogin) {
            mView.goToLogin();
            return;
        }
        if (isDialog) {
            mView.showBindPhoneDialog();
            return;
        }

        if (!StringUtils.isEmptyOrNull(mArticleShareInfo.link)) {
            // The width stays the screen width when the article has no image block.
            int w = ThemeColors.screenWidth;
            String imgPath = "";
            String text = "";
            // The first txt block supplies the text, and the first img block supplies the path and
            // width. For example, blocks [img w=720, txt "hi", img] give text "hi", the first
            // image's path and w 720.
            if (mArticleBean.articles != null) {
                for (ArticleBean bean : mArticleBean.articles) {
                    if (TextUtils.equals("txt", bean.type)) {
                        text = bean.data;
                        break;
                    }
                }
                for (ArticleBean bean : mArticleBean.articles) {
                    if (TextUtils.equals("img", bean.type)) {
                        imgPath = bean.data;
                        w = bean.w;
                        break;
                    }
                }
            }
            mView.onShareInfo(fromWho, text, imgPath, w, mArticleShareInfo.link);
        }
    }


    /**
     * The result is cached in both modes, even when it is null. The loading dialog, the follow-up
     * action and any error message appear only for user actions, where needCache is false.
     */
    private void requestShareInfo(boolean needCache, String from) {
        mModel.requestShareInfo(mArticleBean.serverId, new Callbacks.ListenerAdapter() {
            @Override
            public void onSuccess(Object o) {
                if (!needCache) {
                    mView.showLoadingDialog();
                }
            }

            @Override
            public void onFailure(Object o) {
                mArticleShareInfo = (ArticleShareResultBean.ArticleShareInfo) o;
                if (!needCache) {
                    mView.hideLoadingDialog();
                    if (mArticleShareInfo != null) {
                        if (!StringUtils.isEmptyOrNull(mArticleShareInfo.link)) {
                            mView.onUrlClick(from);
                        } else {
                            mView.onShareResult(mArticleShareInfo);
                        }
                    }
                }
            }

            @Override
            public void onCancel(Object o) {
                if (!needCache) {
                    mView.hideLoadingDialog();

                    if (o instanceof String) {
                        mView.showToast((String) o);
                    } else {
                        mView.showNetException();
                    }
                }
            }
        });
    }

    /**
     * 编辑文章
     */
    public void handleArticleAdjust() {
        // Leaves the share info, with its sensitive details, in the holder for
        // ArticleEditPresenter to read in adjust mode. With nothing cached, the holder keeps
        // whatever was set before.
        if (mArticleShareInfo != null) {
            ArticleShareHolder.getInstance().setShareInfo(mArticleShareInfo);
        }
        handleArticleEdit(true);
    }

    /**
     * 编辑文章作者
     */
    public void handleArticleAuthorClick() {
        // A null article does nothing. A missing user gets a new UserInfo with show 1 and no
        // author, which is stored only when the author is later changed.
        if (mArticleBean == null) {
        } else if (mArticleBean.user != null) {
            mView.showAuthorDialog(mArticleBean.user.author, mArticleBean.user.isShow());
        } else {
            mArticleBean.user = new ECalendarTableArticleBean.UserInfo();
            mArticleBean.user.show = 1;
            mView.showAuthorDialog(mArticleBean.user.author, mArticleBean.user.isShow());
        }
    }

    /**
     * 删除音乐
     */
    public void handleMusicLongClick() {
        // The delete dialog is offered only when music is set.
        if (mArticleBean != null && mArticleBean.music != null) {
            mView.showDeleteMusicDialog();
        }
    }

    public void handleDeleteMusic() {
        if (mArticleBean != null) {
            // Removing music is saved immediately, and the view is given null to clear its
            // display.
            mArticleBean.music = null;
            mView.showMusic(null);
            mModel.updateArticle(mArticleBean);
        }
    }

    public void handleCategorySelect(int categoryId) {
        // Category 0 is stored as -1. For example, selecting 0 saves catId -1, records -1 as the
        // last category and shows -1.
        if (categoryId == 0) {
            categoryId = -1;
        }
        if (mArticleBean != null) {
            mArticleBean.catId = categoryId;
            mModel.markArticleSeen(categoryId);
            mModel.updateArticle(mArticleBean);
            mView.showCategory(categoryId);
        }
    }

    /**
     * 选择文章时间
     */
    public void handleArticleTimeSelect() {
        // Needs mArticleBean set, since the bean is passed straight to the view.
        mView.onArticleSaved(mArticleBean);
    }

    public void handleArticleTimeChange(int mYear, int mMonth, int mDay, int selectedHour, int mMinute) {
        if (mArticleBean != null) {

            mArticleBean.startYear = mYear;
            mArticleBean.startMonth = mMonth;
            mArticleBean.startDate = mDay;
            mArticleBean.startHour = selectedHour;
            mArticleBean.startMinute = mMinute;
            // Fields are joined unpadded and parsed with the pattern, so the month must already be
            // 1-based as "MM" expects; the parsed milliseconds become time.
            String timeStr = (mYear + "-" + mMonth + "-" + mDay) + " " + selectedHour + ":" + mMinute;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            mArticleBean.time = DateUtil.parseTimeWithFormat(timeStr, sdf);
            mModel.updateArticle(mArticleBean);
            mView.showTime(mArticleBean.time);
        }
    }

    @Override
    public void clear() {
        // Only the share request is cancelled here; access-record requests use another tag and
        // keep running.
        mModel.cancelShareRequest();
    }

}
