package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying one flag (follow state).
 */
public class BooleanFlagBean {
    public boolean flag;

    public BooleanFlagBean(boolean flag) {
        this.flag = flag;
    }
}
