package cn.ralvitor.ecalendar.tools.almanac;

import java.util.ArrayList;

/**
 * One block of an almanac section: type 0 plain, 1 yi, 2 ji; titles[i] goes with descriptions[i].
 */
public class AlmanacItemEntry {
	public int type;
	public ArrayList<String> titles = new ArrayList<String>();
	public ArrayList<String> descriptions = new ArrayList<String>();
}
