/*
 * View contract for a main page that can be told to refresh or clear.
 */
package cn.ralvitor.ecalendar.module.main.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface MainPageView extends MvpView{
    void refresh();
    void clear();
}
