/*
 * Describes one entry in a tool group: either a built-in tool whose bean is made locally, or an
 * entry that wraps a bean supplied by the server.
 */
package cn.ralvitor.ecalendar.tools.find;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.play.R;

import java.io.Serializable;

public class FindToolItem implements Serializable {
	public String key;
	public String title;
	public int iconRes = R.drawable.blank;
	public AdDex24Bean bean;
	public int order;
	public boolean isNew = false;
	public boolean isInnerTool = false;
	/**
	 * Builds a built-in tool from a fresh bean marked inner with the given type, keyed by its
	 * title.
	 */
	public FindToolItem(String type, int icon, String title) {
		bean = new AdDex24Bean();
		bean.title = title;
		bean.innerType = type;
		bean.returnType = "inner";
		key = title;
		iconRes = icon;
		isInnerTool = true;
	}

	public FindToolItem(String key, String title, AdDex24Bean bean, int order) {
		this.key = key;
		this.title = title;
		this.bean = bean;
		this.order = order;
		iconRes = -1;
	}
}
