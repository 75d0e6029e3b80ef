package cn.ralvitor.ecalendar.remind;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

/**
 * What AlarmRemindPresenter tells the reminder page.
 */
public interface AlarmRemindView {
    void onDataLoaded(Object obj);

    void onDataDeleted();

    void showDefaultContent();

    void showAdData(AdDex24Bean adBean);
}
