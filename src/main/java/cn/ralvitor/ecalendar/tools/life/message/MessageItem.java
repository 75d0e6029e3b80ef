package cn.ralvitor.ecalendar.tools.life.message;

import cn.ralvitor.ecalendar.bean.net.PrivateMessageItemBean;

/**
 * One row of the private chat list. type selects which field is used.
 */
public class MessageItem {
	//0 time line
	//1 card
	//2 left item
	//3 right item
	public int type;
	public long time;//type 0
	public String text = "";//type 1
	public PrivateMessageItemBean message;//type 2 and 3

}
