/*
 * View contract for video screens that adds nothing to MvpView.
 */
package cn.ralvitor.ecalendar.module.video.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface BaseVideoView extends MvpView {

}
