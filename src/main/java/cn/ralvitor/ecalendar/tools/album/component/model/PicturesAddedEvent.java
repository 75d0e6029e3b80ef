package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Event posted after pictures are added to the album being made; the add screen may show its
 * submit guide on it.
 */
public class PicturesAddedEvent {
    public PicturesAddedEvent() {
    }
}
