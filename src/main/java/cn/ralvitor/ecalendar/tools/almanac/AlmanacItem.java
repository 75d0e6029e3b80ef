package cn.ralvitor.ecalendar.tools.almanac;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

/**
 * One icon of an almanac tool grid: a title, its icon and the ad it opens.
 */
public class AlmanacItem {
	public String title;
	public String iconUrl;
	public AdDex24Bean ad;
	public int defaultIcon;

	public AlmanacItem(String title, String iconUrl, AdDex24Bean ad, int defaultIcon) {
		this.title = title;
		this.iconUrl = iconUrl;
		this.ad = ad;
		this.defaultIcon = defaultIcon;
	}
}
