package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: a post changed (index 0 like, 1 comment), name is the post id.
 */
public class PostChangeEvent {
    public int index = -1;
    public String name = "";
    public boolean selected;
}
