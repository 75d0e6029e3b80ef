package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Event posted after a local song is uploaded; the music picker reloads its local list on it.
 */
public class LocalMusicUploadedEvent {
    public LocalMusicUploadedEvent() {
    }
}
