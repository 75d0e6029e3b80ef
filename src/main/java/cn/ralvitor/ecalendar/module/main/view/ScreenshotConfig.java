/*
 * Holds the screenshot path, shot.jpg appended to ThemeColors.dataDir as it was when this
 * interface was first initialised.
 */
package cn.ralvitor.ecalendar.module.main.view;

import cn.ralvitor.ecalendar.common.ThemeColors;
import cn.ralvitor.ecalendar.common.component.view.MvpView;

public interface ScreenshotConfig extends MvpView {
    String screenshotFile = ThemeColors.dataDir + "shot.jpg";
}
