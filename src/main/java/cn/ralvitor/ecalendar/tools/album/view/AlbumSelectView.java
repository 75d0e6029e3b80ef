/*
 * Contract for a selection screen whose presenter removes or marks category entries by id and
 * pushes modules, a single module or a chosen music item.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.bean.net.album.MusicBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface AlbumSelectView extends MvpView {
    void removeTypeById(long id);

    void setSelectedTypeId(long id);

    void showModules(List<ModuleBean> list);

    void showModule(ModuleBean module);

    void showMusic(MusicBean musicBean);
}
