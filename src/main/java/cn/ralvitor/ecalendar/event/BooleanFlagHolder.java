package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one on/off state.
 */
public class BooleanFlagHolder {
    public boolean enabled;
}
