/*
 * Plain fields of one course comment as the server sends them, with no logic.
 */
package cn.ralvitor.ecalendar.bean.gson.know;

/**
 * A comment on a course.
 */
public class KnowCommentItemBean {
    public long id;
    public String uid = "";
    public String nick = "";
    public String avatar = "";
    public String content = "";
    public int score;
    public String time = "";
}
