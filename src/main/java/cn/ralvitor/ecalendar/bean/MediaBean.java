package cn.ralvitor.ecalendar.bean;

public class MediaBean {
	public String path = "";
	public String name = "";
	/**
	 * No initializer, so size is null unless set, unlike the other strings.
	 */
	public String size;
	public String mediaId = "";
	public int type = 1;//type：1图片 2语音
	public String action = "";
	public int length;//语音专用 长度
	
	public MediaBean(){}//end MediaBean
}
