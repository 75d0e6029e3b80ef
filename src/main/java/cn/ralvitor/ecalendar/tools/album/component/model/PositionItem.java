package cn.ralvitor.ecalendar.tools.album.component.model;

/**
 * Marker row carrying a list index fixed at construction.
 */
public class PositionItem {
    private int index;

    public PositionItem(int index) {
        this.index = index;
    }
}
