/*
 * Gallery callbacks: showTimeMainBgs gets a first or refreshed page, appendTimeMainBgs a later
 * page, and showGalleryError a failed refresh.
 */
package cn.ralvitor.ecalendar.module.life.view;

import cn.ralvitor.ecalendar.bean.LifeTimeMainBgBean;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

import java.util.ArrayList;

public interface TimeGalleryView extends MvpView {

    void showTimeMainBgs(ArrayList<LifeTimeMainBgBean> timeMainBgBeanList);

    void appendTimeMainBgs(ArrayList<LifeTimeMainBgBean> timeMainBgBeanList);

    void showGalleryError();
}
