/*
 * Holds one titled group of tool items with its layout settings, and can fill itself with the six
 * built-in tools.
 */
package cn.ralvitor.ecalendar.tools.find;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.play.R;

import java.io.Serializable;
import java.util.ArrayList;

public class ToolGroup implements Serializable {
	/**
	 * Defaults to empty rather than null, which findGroupByKey relies on when it calls equals on
	 * each key.
	 */
	public String key = "";
	public String title = "";
	public String subtitle = "";
	public int displayStyle = 0;
	/**
	 * Zero until set; FindToolManager sets 1 to 12 for server groups and 8 for its fallback group.
	 */
	public int spanCount = 0;
	public ArrayList<FindToolItem> items = new ArrayList<>();

	/**
	 * Appends, so a second call adds duplicates; the icons match those ToolUtils.iconForTool gives
	 * for the same keys.
	 */
	public void addDefaultTools() {
		items.add(new FindToolItem("ETConstellation", R.drawable.tool_astro, ApplicationManager.getInstance().getString(R.string.icon2)));
		items.add(new FindToolItem("ETHuangLi", R.drawable.tool_huangli, ApplicationManager.getInstance().getString(R.string.icon3)));
		items.add(new FindToolItem("ETGetDays", R.drawable.tool_calculator, ApplicationManager.getInstance().getString(R.string.icon12)));
		items.add(new FindToolItem("ETZeRi", R.drawable.tool_ji, ApplicationManager.getInstance().getString(R.string.icon25)));
		items.add(new FindToolItem("ETMeli", R.drawable.tool_shengli, ApplicationManager.getInstance().getString(R.string.icon6)));
		items.add(new FindToolItem("ETNaNianJinRi", R.drawable.tool_lishi, ApplicationManager.getInstance().getString(R.string.icon5)));
	}
}
