/*
 * Carries a life-tab change as a type and a list state, each taken from one of the constant sets
 * below.
 */
package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: the life tab changed (type) or its list state (state).
 */
public class TabChangeEvent {
    public static final int TYPE_SHOW_POINT = 0;
    public static final int TYPE_HIDE_POINT = 1;
    public static final int TYPE_SHOW_REFRESH = 2;
    public static final int TYPE_HIDE_REFRESH = 3;
    public static final int TYPE_CONTENT_UPDATED = 4;

    public static final int STATE_AT_TOP = 0;
    public static final int STATE_NOT_AT_TOP = 1;
    public static final int STATE_FRESH = 2;
    public static final int STATE_STALE = 3;

    public int type;
    public int state;

    public TabChangeEvent() {
    }

    /**
     * Only state is set here; type stays 0, which is the same value as TYPE_SHOW_POINT.
     */
    public TabChangeEvent(int state) {
        this.state = state;
    }
}
