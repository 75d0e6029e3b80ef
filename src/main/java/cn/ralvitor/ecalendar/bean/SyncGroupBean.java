/*
 * One sync group: id, name, icon and color as strings.
 */
package cn.ralvitor.ecalendar.bean;

public class SyncGroupBean extends BaseResultBean {
	public String id = "";
	public String name = "";
	public String icon = "";
	public String color = "";
	
	public SyncGroupBean(){}//end SyncGroupBean
}
