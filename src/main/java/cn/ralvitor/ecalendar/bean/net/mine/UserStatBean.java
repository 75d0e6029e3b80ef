/*
 * Four long counters for a user: praises won, comments, fans and attention.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

public class UserStatBean {
    public long win_praise_count;
    public long comment_count;
    public long fans_count;
    public long attention_count;
}
