package cn.ralvitor.ecalendar.common;

import java.util.ArrayList;
import java.util.Calendar;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;

/** The 24 solar terms of this year, in their order from 小寒. */
public class JieqiData {

    public static ArrayList<EcalendarTableDataBean> getJieqiList() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ArrayList<EcalendarTableDataBean> list = new ArrayList<>();
        for (int n = 0; n < 24; n++) {
            list.add(FestivalDataHelper.solarTerm(n, year));
        }
        return list;
    }
}
