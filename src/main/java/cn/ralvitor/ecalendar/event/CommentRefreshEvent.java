package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: 评论有更新，重新加载.
 */
public class CommentRefreshEvent {
}
