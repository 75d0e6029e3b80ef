package cn.ralvitor.ecalendar.tools.life.message;

import android.view.View;

import cn.ralvitor.ecalendar.bean.LifeMessageBean;

/**
 * A row of the message list: the message it shows, its view and its click handling.
 */
public abstract class BaseMessageItemView {
    protected LifeMessageBean item;

    /** checkable shows the row's check circle, for picking messages to delete. */
    public abstract void bindData(LifeMessageBean item, boolean checkable);

    public abstract View getView();

    public abstract void setItemClickListeners(View.OnClickListener listener, View.OnLongClickListener longListener);
}
