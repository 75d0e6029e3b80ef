package cn.ralvitor.ecalendar.bean.gson.know;

/**
 * The author of a course or article.
 */
public class ArticleAuthorBean {
    public String nick = "";
    public String avatar = "";
}
