/*
 * Orders EcalendarNoticeLightBean items in a fixed sequence of rules. First come beans whose
 * eventId equals the type passed to the constructor. Next, disabled beans come before enabled
 * ones, and a non-negative lineType2 comes before a negative one. Within the same lineType2, beans
 * are ordered by start time.
 */
package cn.ralvitor.ecalendar.tools.notice;

import cn.ralvitor.ecalendar.bean.EcalendarNoticeLightBean;

import java.util.Comparator;

public class NoticeLightComparator implements Comparator {

    private int sortType = 0;

    public NoticeLightComparator(int type) {
        this.sortType = type;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Arguments that are not EcalendarNoticeLightBean make this cast throw.
        return compareByRule((EcalendarNoticeLightBean) lhs, (EcalendarNoticeLightBean) rhs);
    }

    /**
     * @return >0 if lhs sorts after rhs; <0 if lhs sorts before rhs; =0 if equal
     */
    public int compareByRule(EcalendarNoticeLightBean lhs, EcalendarNoticeLightBean rhs) {
        int flag = 0;
        if (lhs.eventId == sortType) {
            return -1;
        }
        if (rhs.eventId == sortType) {
            return 1;
        }
        // A disabled bean sorts before an enabled one, and beans with equal flags fall through to
        // the next rule.
        if (lhs.enabled || rhs.enabled) {
            if (lhs.enabled && !rhs.enabled) {
                flag = 1;
            }
            if (rhs.enabled && !lhs.enabled) {
                flag = -1;
            }
            if (flag != 0) {
                return flag;
            }
        }
        // When exactly one lineType2 is negative, that bean sorts last.
        if (lhs.lineType2 < 0 && rhs.lineType2 >= 0 || lhs.lineType2 >= 0 && rhs.lineType2 < 0) {
            if (lhs.lineType2 < 0) {
                flag = 1;
            } else {
                flag = -1;
            }
            return flag;
        }
        // The same lineType2 orders by startHour2, then startMinute2, so 8:30 comes before 9:05.
        if (lhs.lineType2 == rhs.lineType2) {
            if (lhs.startHour2 > rhs.startHour2) {
                flag = 1;
            }
            if (lhs.startHour2 < rhs.startHour2) {
                flag = -1;
            }
            if (flag > 0 || flag < 0) {
                return flag;
            } else {
                if (lhs.startMinute2 > rhs.startMinute2) {
                    flag = 1;
                }
                if (lhs.startMinute2 < rhs.startMinute2) {
                    flag = -1;
                }
                return flag;
            }
        } else if (lhs.lineType2 >= 0 && rhs.lineType2 >= 0) {
            if (lhs.lineType2 < rhs.lineType2) {
                flag = -1;
            } else {
                flag = 1;
            }
            return flag;
        } else {
            // Two different negative types sort descending, so -1 comes before -3.
            if (lhs.lineType2 < rhs.lineType2) {
                flag = 1;
            } else {
                flag = -1;
            }
            return flag;
        }
    }
}
