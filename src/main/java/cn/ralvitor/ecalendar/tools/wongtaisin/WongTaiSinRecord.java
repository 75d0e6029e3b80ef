/*
 * Plain data for one draw; unlock starts at 0, so a record counts as locked until something sets
 * it to 1.
 */
package cn.ralvitor.ecalendar.tools.wongtaisin;

import cn.ralvitor.ecalendar.bean.QianData;

/**
 * 一次黄大仙求签的记录：签的 id、签号、吉凶、抽签时间和是否已解锁（unlock 为 1）。
 */
public class WongTaiSinRecord {
	public int id;
	public int qianId;
	public String qianNum = "";
	public String xiongji = "";
	public long timestamp;
	public String timeText = "";
	public int unlock;

	public boolean isUnlocked() {
		return unlock == 1;
	}

	/** A new, locked record of a lot drawn now. */
	public static WongTaiSinRecord fromQianData(QianData qianData) {
		WongTaiSinRecord record = new WongTaiSinRecord();
		// Only the lot fields and the time are copied; id and unlock keep their 0 defaults, which
		// leaves the record new and locked.
		record.qianId = qianData.id;
		record.qianNum = qianData.number;
		record.xiongji = qianData.level;
		record.timestamp = System.currentTimeMillis();
		return record;
	}
}
