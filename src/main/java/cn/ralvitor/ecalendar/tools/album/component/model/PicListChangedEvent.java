package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Event posted on every change to the list of pictures being adjusted.
 */
public class PicListChangedEvent {
    public PicListChangedEvent() {
    }
}
