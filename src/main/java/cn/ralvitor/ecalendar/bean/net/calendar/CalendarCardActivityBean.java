/*
 * Wraps the LifeItem list for the activity card. The list starts empty, so the getter returns an
 * empty list until the setter stores something else.
 */
package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.tools.life.LifeItem;

import java.util.ArrayList;
import java.util.List;

public class CalendarCardActivityBean {

    private List<LifeItem> activity_list = new ArrayList<>();

    public List<LifeItem> getActivity_list() {
        return activity_list;
    }

    public void setActivity_list(List<LifeItem> activity_list) {
        this.activity_list = activity_list;
    }
}
