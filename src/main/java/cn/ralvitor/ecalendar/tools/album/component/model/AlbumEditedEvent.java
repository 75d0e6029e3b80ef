package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Event posted on each edit of the album (subtitle, music or template); the edit screen
 * rebuilds its summary line on it.
 */
public class AlbumEditedEvent {
    public AlbumEditedEvent() {
    }
}
