/*
 * Declares the view callback that receives the grouped ToolGroup entries to display as the find
 * list.
 */
package cn.ralvitor.ecalendar.tools.find.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;
import cn.ralvitor.ecalendar.tools.find.ToolGroup;

import java.util.ArrayList;

public interface FindListView extends MvpView {
    /**
     * 显示查找列表条目
     *
     * @param lists 条目数据
     */
    void showItems(ArrayList<ToolGroup> lists);
}
