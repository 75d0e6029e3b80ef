package cn.ralvitor.ecalendar.tools.record;

/**
 * Posted on the event bus when a note group changes: catId is the group's id, type what
 * happened to it (1 edited, 2 its notes changed, 3 added), groupName its name.
 */
public class NoteChangeEvent {
    public final int catId;
    public final int type;
    public final String groupName;

    public NoteChangeEvent(int catId, int type, String groupName) {
        this.catId = catId;
        this.type = type;
        this.groupName = groupName;
    }
}
