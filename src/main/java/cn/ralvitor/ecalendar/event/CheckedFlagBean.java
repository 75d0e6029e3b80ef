package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one checked state.
 */
public class CheckedFlagBean {
    public boolean checked;
}
