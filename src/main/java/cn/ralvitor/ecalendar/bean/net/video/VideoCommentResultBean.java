/*
 * Extends NetResponse with a data object holding a single integer comment_id.
 */
package cn.ralvitor.ecalendar.bean.net.video;

import cn.ralvitor.ecalendar.common.net.NetResponse;

public class VideoCommentResultBean extends NetResponse {
	public CommentResult data;

	public class CommentResult {
		public int comment_id;
	}
}
