/*
 * Keeps one process-wide share info object so that one screen can store it and another can read it
 * back later. getInstance lazily creates the single holder under a class lock, and each
 * setShareInfo call overwrites the stored value.
 */
package cn.ralvitor.ecalendar.tools.article;

import cn.ralvitor.ecalendar.bean.net.article.ArticleShareResultBean;

public class ArticleShareHolder {

    private ArticleShareResultBean.ArticleShareInfo shareInfo;
    private static ArticleShareHolder instance;

    public static ArticleShareHolder getInstance() {
        if (instance == null) {
            synchronized (ArticleShareHolder.class) {
                if (instance == null) {
                    instance = new ArticleShareHolder();
                }
            }
        }
        return instance;
    }

    public ArticleShareResultBean.ArticleShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ArticleShareResultBean.ArticleShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}
