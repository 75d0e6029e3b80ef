package cn.ralvitor.ecalendar;

import cn.ralvitor.ecalendar.module.main.ui.MainActivity;

/**
 * The app-wide state flags that outlive a screen; ApplicationManager's reset clears them.
 */
public class AppStateHolder {

    public static void reset() {
        MainActivity.isThemeChanged = false;
        MainActivity.isSkinChanged = false;
    }
}
