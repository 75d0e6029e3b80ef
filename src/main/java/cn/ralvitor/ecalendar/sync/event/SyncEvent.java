package cn.ralvitor.ecalendar.sync.event;

/**
 * Posted on the event bus when the login state changes: type 0 after a login, 1 after a logout.
 */
public class SyncEvent {
    public int type;

    public SyncEvent(int type) {
        this.type = type;
    }
}
