/*
 * Holds one festival or birthday row and routes its extra JSON by subCatId: 1003 goes to a
 * DataFestival4BirBean and any other value to a DataFestivalBean, each created on first use.
 * getDataStr and applyExtraData apply the same test, so changing subCatId after parsing makes
 * getDataStr serialize the other bean, which may be new and empty.
 */
package cn.ralvitor.ecalendar.refactoring.bean;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class EcalendarTableDataFestivalBean extends EcalendarTableDataBean {

    public int mainCode;//主特征码
    public int auxCode1;//辅助特征码一
    public int auxCode2;//辅助特征码二
    public int auxCode3;//辅助特征码三

    public int leapMonthFlag;//农历的闰月标记

    public int negativeMonthFlag;//农历的负月标记

    public int nextIsLeapMonth;//下次日期的闰月标记
    public long loadTime;//设置提醒的时刻

    public DataFestivalBean festivalData;//节日数据
    public DataFestival4BirBean birthdayData;//生日数据

    public String getDataStr() {
        if (subCatId == 1003) {//生日
            if (birthdayData == null) {
                birthdayData = new DataFestival4BirBean();
            }
            return birthdayData.getDataStr();
        } else {
            if (festivalData == null) {
                festivalData = new DataFestivalBean();
            }
            return festivalData.getDataStr();
        }
    }

    @Override
    public void applyExtraData(String json) {
        // Any exception while parsing is printed and swallowed, so a bad string leaves the target
        // bean as created or partly filled and the caller is not told.
        try {
            if (subCatId == 1003) {//生日
                if (birthdayData == null) {
                    birthdayData = new DataFestival4BirBean();
                }
                birthdayData.json2DataBean(json);
            } else {
                if (festivalData == null) {
                    festivalData = new DataFestivalBean();
                }
                festivalData.json2DataBean(json);
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }

    }
}
