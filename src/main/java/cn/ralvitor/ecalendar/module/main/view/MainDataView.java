/*
 * View contract for the main data section: it receives discover groups, tool items and banner ads,
 * and it can be asked to refresh or clear.
 */
package cn.ralvitor.ecalendar.module.main.view;

import java.util.ArrayList;
import java.util.List;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;
import cn.ralvitor.ecalendar.module.main.config.MainToolItem;
import cn.ralvitor.ecalendar.tools.find.ToolGroup;

public interface MainDataView extends MvpView{
    void showFindList(ArrayList<ToolGroup> mFindList);
    void showToolList(List<MainToolItem> mToolList);
    void showBannerList(ArrayList<AdDex24Bean> mBannerList);
    void refresh();
    void clear();
}
