package cn.ralvitor.ecalendar.tools.life.cycle;

import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;

import java.util.Comparator;

/**
 * Orders gallery pictures by their day, earliest first; pictures without a day go by their start
 * time.
 */
public class LifeTimeComparator implements Comparator<LifeTimeMainBgBean> {
    @Override
    public int compare(LifeTimeMainBgBean a, LifeTimeMainBgBean b) {
        long ta = a.date != null ? a.date.time : a.startTime;
        long tb = b.date != null ? b.date.time : b.startTime;
        return Long.compare(ta, tb);
    }
}
