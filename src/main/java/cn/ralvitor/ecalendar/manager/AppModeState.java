/*
 * Process-wide mode flags kept in static fields, plus one lazily created instance that holds a
 * visibility flag; a mode of 0 counts as the default mode.
 */
package cn.ralvitor.ecalendar.manager;

public class AppModeState {

    public static int mode;
    public static boolean enabled;
    private static AppModeState instance;
    private boolean visible = false;

    private AppModeState() {
    }

    /**
     * The instance is created on the first call, without locking.
     */
    public static AppModeState getInstance() {
        if (instance == null) {
            instance = new AppModeState();
        }
        return instance;
    }

    public boolean isDefaultMode() {
        return mode == 0;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }
}
