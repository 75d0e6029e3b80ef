/*
 * Marker view contract for the skin section, adding no methods to MvpView.
 */
package cn.ralvitor.ecalendar.module.main.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface MainSkinView extends MvpView{
}
