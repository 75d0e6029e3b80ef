/*
 * Helpers for festival beans: loading one by id, copying one from a generic table bean, building a
 * two-element label array, and writing a yearly reminder to the database. Loading and scheduling
 * both end in CalendarRefreshManager.saveNotice with the bean's eventId, flag, lineType and
 * subCatId, so those fields must be set before that call.
 */
package cn.ralvitor.ecalendar.module.ugc.service;

import android.content.Context;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.manager.CalendarRefreshManager;
import cn.ralvitor.ecalendar.refactoring.bean.EcalendarTableDataFestivalBean;
import cn.ralvitor.ecalendar.tools.notice.FestivalDataLoader;

import java.util.Calendar;

/**
 * 节日/纪念日的bean转换、加载和提醒工具。
 */
public class FestivalBeanHelper {

  /**
   * 根据 id 加载单个节日bean，id 不大于 0 时返回空bean；若该记录 3 秒内刚更新过则刷新提醒。
   */
  public EcalendarTableDataFestivalBean loadFestivalBean(int id,
      Context context) {
    // A new bean is returned even when id is 0 or negative, so callers never receive null.
    EcalendarTableDataFestivalBean bean = new EcalendarTableDataFestivalBean();
    if (id > 0) {
      FestivalDataLoader.loadById(context, bean, id);
      // The notice is refreshed only when loadTime is less than 3000 ms old, that is, when the
      // record was written within the last three seconds; a record saved 5 s ago is returned
      // without a refresh.
      if (System.currentTimeMillis() - bean.loadTime < 3000) {
        CalendarRefreshManager.getInstance(context)
            .saveNotice(bean.eventId, bean.flag, bean.lineType, bean.subCatId);
      }
    }
    return bean;
  }

  /**
   * 从列表 bean（EcalendarTableDataBean）构建一个独立的 FestivalBean。
   */
  public EcalendarTableDataFestivalBean createFestivalBeanFromTable(
      EcalendarTableDataBean bean, Context context) {
    EcalendarTableDataFestivalBean festivalBean =
        new EcalendarTableDataFestivalBean();
    FestivalDataLoader.copyBean(context, festivalBean, bean);
    return festivalBean;
  }

  /**
   * 为节日构建距离文本 [title, pre] 数组。
   */
  public String[] buildDistanceLabels(
      EcalendarTableDataFestivalBean bean, String pre) {
    String title;
    // The suffix is appended only when the title does not already contain the birthday word. pre
    // is passed through unchanged as the second element.
    if (bean.title.contains("生日")) {
      title = "距离" + bean.title;
    } else {
      title = "距离" + bean.title + "的生日";
    }
    return new String[] {title, pre};
  }

  /**
   * 计算提醒时间并保存节日，随后刷新提醒。
   */
  public void scheduleFestivalReminder(EcalendarTableDataFestivalBean bean,
      Context context) {
    CalendarDatabase db = CalendarDatabase.getInstance(context);
    // These fixed values, together with subCatId 1003 below, are also what saveNotice receives at
    // the end.
    bean.loadTime = System.currentTimeMillis();
    bean.isSync = 0;
    bean.lineType = 2;
    bean.flag = 6;

    Calendar startCal = Calendar.getInstance();
    // A startYear of 0 means the current year is used, and startMonth is 1-based, hence the minus
    // one for Calendar. set leaves the seconds and milliseconds at the current time's values, so
    // bean.time carries them too.
    int startYear = (bean.startYear == 0) ? startCal.get(Calendar.YEAR) : bean.startYear;
    startCal.set(startYear, bean.startMonth - 1, bean.startDate, bean.startHour, bean.startMinute);
    bean.time = startCal.getTimeInMillis();
    Calendar nextCal = Calendar.getInstance();
    // advanceMillis is multiplied by 1000, so a value of 600 moves the reminder 600,000 ms (ten
    // minutes) ahead of the start. The next* fields are read back from that moment, so they roll
    // over the day, month or year when needed.
    nextCal.setTimeInMillis(startCal.getTimeInMillis() - (bean.advanceMillis * 1000L));
    bean.nextYear = nextCal.get(Calendar.YEAR);
    bean.nextMonth = nextCal.get(Calendar.MONTH) + 1;
    bean.nextDate = nextCal.get(Calendar.DAY_OF_MONTH);
    bean.nextHour = nextCal.get(Calendar.HOUR_OF_DAY);
    bean.nextMinute = nextCal.get(Calendar.MINUTE);
    bean.cycle = 1;
    bean.cycleWeek = 0;
    bean.subCatId = 1003;
    // data is regenerated from the updated fields before saving, so the stored payload matches
    // them.
    bean.data = bean.getDataStr();
    db.updateTableData(bean);
    CalendarRefreshManager.getInstance(context)
        .saveNotice(bean.eventId, bean.flag, bean.lineType, bean.subCatId);
  }
}
