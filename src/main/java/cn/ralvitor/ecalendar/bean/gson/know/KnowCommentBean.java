package cn.ralvitor.ecalendar.bean.gson.know;

/**
 * A comment the user sends on a course, with a score.
 */
public class KnowCommentBean {
    public String uid = "";
    public String content = "";
    public int score;
}
