/*
 * Callbacks for an article item that is loaded, with a sensitive-content flag, or removed.
 */
package cn.ralvitor.ecalendar.tools.article.callback;

import java.util.List;

public interface AddArticleItemListener {

    void onArticleLoaded(int type, String data, boolean existSensitive, List<String> txt);

    void onArticleRemoved(int type);
}
