package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Empty marker row type; only its class carries meaning for the list.
 */
public class PlaceholderItem {
    public PlaceholderItem() {
    }
}
