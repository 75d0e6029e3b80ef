/*
 * View contract for the card-configuration screen: callers push the card list, an empty state,
 * editability, loading state and a card code to scroll to.
 */
package cn.ralvitor.ecalendar.module.calendar.view;

import cn.ralvitor.ecalendar.bean.net.calendar.CardConfigBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface CalendarCardView extends MvpView
{
    void showCards(List<CardConfigBean> data);

    void showEmpty();

    void setEditable(boolean editable);

    void setLoading(boolean loading);

    void scrollToCard(int code);
}
