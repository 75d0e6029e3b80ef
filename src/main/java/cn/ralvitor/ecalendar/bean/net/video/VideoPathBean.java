/*
 * Extends NetResponse with a data object holding a numeric id and a url string.
 */
package cn.ralvitor.ecalendar.bean.net.video;

import cn.ralvitor.ecalendar.common.net.NetResponse;

public class VideoPathBean extends NetResponse {
	public PathBean data;

	public class PathBean {
		public long id;
		public String url;
	}
}
