/*
 * A view type that adds no methods beyond those of MvpView.
 */
package cn.ralvitor.ecalendar.tools.album.view;

import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface AlbumPickerView extends MvpView {}
