package cn.ralvitor.ecalendar.bean.gson;

import java.util.ArrayList;

/**
 * The tags offered in the preference settings.
 */
public class TagCollectionBean {
    public ArrayList<TagBean> likes = new ArrayList<>();
    /** the user's own properties, e.g. 男 and 女 */
    public ArrayList<TagBean> properties = new ArrayList<>();
}
