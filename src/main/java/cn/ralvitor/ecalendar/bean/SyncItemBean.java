/*
 * One synced change: which item (type, id, catId), the act and its times (txTime, actTime), plus
 * content, extend and the uuid tag. toString prints each of these on its own line, ends with a
 * dashed separator, and leaves out title.
 */
package cn.ralvitor.ecalendar.bean;

public class SyncItemBean extends BaseResultBean {
	public String title = "";// 标题
	public String type ="";
	public String id = "";// 数据id
	public String catId = "";// 类目id
	public long txTime;// 操作时间 long
	public String act = "";// 操作
	public String actTime = "";//操作的本地时间
	public String content = "";// 还原json数据
	public String uuid = "";// 同步的提交标记
	public String extend = "";// 操作的额外参数数据
	/**
	 * New instances start with 38.
	 */
	public int formatVersionCode = 38;//数据格式符号

	public SyncItemBean() {
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("type=").append(type).append("\n");
		sb.append("id=").append(id).append("\n");
		sb.append("catid=").append(catId).append("\n");
		sb.append("tx=").append(txTime).append("\n");
		sb.append("act=").append(act).append("\n");
		sb.append("actTime=").append(actTime).append("\n");
		sb.append("content=").append(content).append("\n");
		sb.append("extend=").append(extend).append("\n");
		sb.append("uuid=").append(uuid).append("\n");
		sb.append("formatVersionCode=").append(formatVersionCode).append("\n");
		sb.append("------------------");
		return sb.toString();
	}// end toString
}
