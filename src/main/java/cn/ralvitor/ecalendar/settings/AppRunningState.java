package cn.ralvitor.ecalendar.settings;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;

/** Whether the app's main screen is open, so a settings screen opened from outside can go back to it. */
public class AppRunningState {

    public static boolean isMainActivityRunning() {
        ApplicationManager manager = ApplicationManager.getInstance();
        return manager != null && manager.findActivity(MainActivity.class) != null;
    }
}
