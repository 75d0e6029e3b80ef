/*
 * Marker view type for the collected-news fragment; it adds nothing to MvpView.
 */
package cn.ralvitor.ecalendar.tools.read.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface NewsCollectView extends MvpView {
}
