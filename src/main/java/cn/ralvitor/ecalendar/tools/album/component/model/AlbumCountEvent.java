package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Event carrying an album list's total count, fixed at construction.
 */
public class AlbumCountEvent {
    private int totalCount;

    public AlbumCountEvent(int totalCount) {
        this.totalCount = totalCount;
    }
}
