/*
 * Tool entry. fromJson fills id, name, icon, url and dragState from a JSON object, but never
 * touches parentId, specialMark or position.
 */
package cn.ralvitor.ecalendar.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class ToolItemBean {
    /**
     * 工具id
     */
	public int id = -1;
    /**
     * 工具名称
     */
	public String name = "";
    /**
     * 工具图标
     */
	public String icon = "";
    /**
     * 上级标签
     */
	public int parentId = -1;
    /**
     * 首页显示工具   首页隐藏显示  空占位
     * 1          0          -1
     */
	public int dragState = 0;
	public String specialMark = "";
    /**
     * 标签url
     */
	public String url = "";
    /**
     * 标签中排序
     */
    public int position;

	public ToolItemBean() {
	}

	/**
	 * Missing keys give 0 or "", so id becomes 0 rather than the -1 default. A null argument
	 * throws inside the try and is logged.
	 */
	public void fromJson(JSONObject json) {
		try {
			id = json.optInt("id");
			name = json.optString("name");
			icon = json.optString("icon");
			url = json.optString("url");
			dragState = json.optInt("drag_state");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
