/*
 * Marker view type for the collection activity; it adds nothing to MvpView.
 */
package cn.ralvitor.ecalendar.tools.read.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface CollectView extends MvpView {
}
