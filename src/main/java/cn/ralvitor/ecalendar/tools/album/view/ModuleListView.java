/*
 * A view with a single callback that receives a list of modules to display.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface ModuleListView extends MvpView {
    void showModules(List<ModuleBean> list);
}
