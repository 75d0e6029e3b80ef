package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Empty marker row type; only its class carries meaning.
 */
public class SpacerItem {
    public SpacerItem() {
    }
}
