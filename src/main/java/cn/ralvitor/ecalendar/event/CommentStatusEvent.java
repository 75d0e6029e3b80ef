package cn.ralvitor.ecalendar.event;

import cn.ralvitor.ecalendar.tools.life.bean.ZanUserBean;
import java.util.ArrayList;

/**
 * Event bus message: the like, comment or collect state of a post or feedback thread changed.
 */
public class CommentStatusEvent {
    /** 1 赞或评论有变化，2 删除 */
    public int action;
    public int postId;
    public int hasPraised;
    public int hasDisliked;
    public int praiseNum;
    public int dislikeNum;
    public int commentNum;
    public int isCollected;
    public int collectCount;
    public int shareCount;
    public ArrayList<ZanUserBean> praiseUsers;
    /** 反馈：1 评论数有变化，2 已读 */
    public int type;
    public int threadId;
}
