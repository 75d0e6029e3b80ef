/*
 * Data for one almanac section: title, description and its list of entries.
 */
package cn.ralvitor.ecalendar.tools.almanac;

import java.util.ArrayList;

public class AlmanacItemData {
    public String title;
    public String description;
    public ArrayList<AlmanacItemEntry> items = new ArrayList<AlmanacItemEntry>();
}
