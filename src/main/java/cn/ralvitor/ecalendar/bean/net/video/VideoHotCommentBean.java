/*
 * Pairs two CommentBean values, a first and a second, behind plain getters and setters.
 */
package cn.ralvitor.ecalendar.bean.net.video;

import cn.ralvitor.ecalendar.bean.net.CommentBean;

public class VideoHotCommentBean {
	private CommentBean firstCommentBean;
	private CommentBean secondCommentBean;

	/**
	 * Both fields are set as given; nothing checks for null, so callers reading either comment
	 * must handle a missing one.
	 */
	public VideoHotCommentBean(CommentBean firstCommentBean, CommentBean secondCommentBean) {
		this.firstCommentBean = firstCommentBean;
		this.secondCommentBean = secondCommentBean;
	}
	
	public CommentBean getFirstCommentBean() {
		return firstCommentBean;
	}
	
	public void setFirstCommentBean(CommentBean firstCommentBean) {
		this.firstCommentBean = firstCommentBean;
	}

	public CommentBean getSecondCommentBean() {
		return secondCommentBean;
	}

	public void setSecondCommentBean(CommentBean secondCommentBean) {
		this.secondCommentBean = secondCommentBean;
	}
}
