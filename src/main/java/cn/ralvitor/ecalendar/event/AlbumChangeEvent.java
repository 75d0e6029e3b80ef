package cn.ralvitor.ecalendar.event;

/**
 * Event bus message: an album changed (type), albumId is its id.
 */
public class AlbumChangeEvent {
    public int type;
    public long albumId;
    public String label = "";
}
