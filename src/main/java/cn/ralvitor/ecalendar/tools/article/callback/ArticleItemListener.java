/*
 * Reports a click on an article row: the clicked view id and the row's data index.
 */
package cn.ralvitor.ecalendar.tools.article.callback;

public interface ArticleItemListener {

    void onItemAction(int id, int position);
}
