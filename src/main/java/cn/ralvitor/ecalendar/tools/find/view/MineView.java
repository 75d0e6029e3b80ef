/*
 * Declares what a screen showing the user's own items must offer: the FindItemEntity list, an item
 * count, and a way to show or hide an empty hint.
 */
package cn.ralvitor.ecalendar.tools.find.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;
import cn.ralvitor.ecalendar.tools.find.model.bean.FindItemEntity;

import java.util.List;

public interface MineView extends MvpView {
    /**
     * 显示我的列表
     *
     * @param list 列表条目数据
     */
    void showMineItems(List<FindItemEntity> list);

    /**
     * 显示条目数量
     *
     * @param count 数量
     */
    void showCount(int count);

    /**
     * 显示没有数据时的提示
     */
    void showEmpty();

    /**
     * 隐藏没有数据的提示
     */
    void hideEmpty();
}
