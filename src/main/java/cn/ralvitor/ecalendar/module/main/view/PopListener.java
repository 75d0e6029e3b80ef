/*
 * Callback that shows a popup either by position or from a given pop bean.
 */
package cn.ralvitor.ecalendar.module.main.view;

import cn.ralvitor.ecalendar.bean.net.mine.MinePopBean;

public interface PopListener {
    void showPopAt(int position);
    void showPop(MinePopBean.PopBean pop);
}
