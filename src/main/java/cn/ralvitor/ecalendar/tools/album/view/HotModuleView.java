/*
 * Implemented by the screen that HotModulePresenter drives; it receives template modules, from the
 * cache or the network, and cached photos to check.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.bean.net.album.CheckPhotoBean;
import cn.ralvitor.ecalendar.bean.net.album.ModuleBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.List;

public interface HotModuleView extends MvpView {

    void showModules(List<ModuleBean> list);

    void showCheckPhotos(List<CheckPhotoBean> list);
}
