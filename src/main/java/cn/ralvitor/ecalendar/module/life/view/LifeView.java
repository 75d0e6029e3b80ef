/*
 * Marker view for the picture activity; adds nothing to MvpView.
 */
package cn.ralvitor.ecalendar.module.life.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface LifeView extends MvpView {
}
