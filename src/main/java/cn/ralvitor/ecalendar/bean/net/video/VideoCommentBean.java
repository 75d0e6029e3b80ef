/*
 * Holds one video comment as public fields, with replies nested as the same type in subList and
 * the author's nick, avatar and key in User.
 */
package cn.ralvitor.ecalendar.bean.net.video;

import java.util.List;

public class VideoCommentBean {
	public List<VideoCommentBean> subList;
	public User user;
	public boolean isPostOwner;//标记是否是视频发布者
	
	public long id, create_time;
	public int floor, praise_num, has_praised, is_anonymous, own, is_excellent, is_hot, subListCount;
	public String type, content, address, display_address, time_or_distance, post_id;
	
	public static class User {
		public String nick, avatar, userKey;
	}
}
