package cn.ralvitor.ecalendar.event;

/**
 * Event bus message carrying an expanded state.
 */
public class ToggleStateBean {
    public boolean expanded;
}
