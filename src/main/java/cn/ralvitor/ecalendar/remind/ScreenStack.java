package cn.ralvitor.ecalendar.remind;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.module.main.ui.MainActivity;

/**
 * What the notes and reminder screens ask of the application's list of open screens: a screen
 * opened from a reminder with nothing beneath it opens the main screen when it closes.
 */
public final class ScreenStack {

    private ScreenStack() {
    }

    /** True when at most one screen of the app (the asking one) is open. */
    public static boolean isOnlyScreen() {
        ApplicationManager manager = ApplicationManager.getInstance();
        return manager == null || manager.getTopActivityIndex() <= 0;
    }

    /** True when the main screen is open. */
    public static boolean hasMainScreen() {
        ApplicationManager manager = ApplicationManager.getInstance();
        return manager != null && manager.findActivity(MainActivity.class) != null;
    }
}
