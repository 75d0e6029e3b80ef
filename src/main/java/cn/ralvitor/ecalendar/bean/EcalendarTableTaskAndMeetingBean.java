/*
 * Task and meeting record that adds place, coordinates, attachments, completion, priority, repeat,
 * reminder and meeting time text to the inherited data fields. The constructor sets the inherited
 * advanceUnit to 1000 and lineType to 3.
 */
package cn.ralvitor.ecalendar.bean;

import org.json.JSONArray;

public class EcalendarTableTaskAndMeetingBean extends EcalendarTableDataBean {
	
	
	public JSONArray attachments = new JSONArray();
	public StringBuffer contentBuffer = new StringBuffer();
	public double latitude = 0.0;//纬度
	public double longitude = 0.0;//经度
	public String place = "";//地点
	public String remark = ""; // 日程的备注信息(json字符串)
	public boolean completed = false;//是否已经完成
	public int priority = 0;// 任务优先级
	public int repeatType = 0;// 重复性
	public int remindMinutes = 0;
	public int colorIndex = 0;//日历数据的颜色id
	public int state = 0;
	public String subject = "";//标题
	public String detail = "";//会议说明
	public String startDate3 = "";//会议开始时间
	public String endDate = "";//会议结束时间
	public String createTime = "";
	/**
	 * Holds -1 until a caller assigns a value.
	 */
	public long remoteId = -1;
    public String syncKey = "";

	public EcalendarTableTaskAndMeetingBean() {
		advanceUnit = 1000;
		lineType = 3;
	}
}
