/*
 * Event value that carries a type code plus, depending on the constructor, an int value, an
 * article or an enabled flag.
 */
package cn.ralvitor.ecalendar.tools.article.component.state;

import cn.ralvitor.ecalendar.bean.ECalendarTableArticleBean;

public class ArticleEvent {

    private int type;
    private int value;
    private ECalendarTableArticleBean article;
    /**
     * Defaults to true, so only the boolean constructor can produce a disabled event.
     */
    private boolean enabled = true;

    public ArticleEvent(int type) {
        this.type = type;
    }

    public ArticleEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public ArticleEvent(int type, ECalendarTableArticleBean article) {
        this.type = type;
        this.article = article;
    }

    public ArticleEvent(int type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
