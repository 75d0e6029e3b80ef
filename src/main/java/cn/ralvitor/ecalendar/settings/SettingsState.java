package cn.ralvitor.ecalendar.settings;

/** What the settings screens changed in this run, for the screens opened after them. */
public class SettingsState {
    /** The note lock was set up or changed. */
    public static boolean lockChanged = false;
    /** The note lock is on. */
    public static boolean lockEnabled = false;
}
