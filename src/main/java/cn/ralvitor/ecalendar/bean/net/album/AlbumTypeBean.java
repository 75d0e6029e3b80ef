/*
 * Holds a category's id and name with a selected flag, read and written through getter and setter
 * pairs.
 */
package cn.ralvitor.ecalendar.bean.net.album;

/**
 * A category of templates or music.
 */
public class AlbumTypeBean {
    private long id;
    private String name;
    /**
     * Starts false and changes only through setSelected.
     */
    private boolean selected;
    private boolean playing;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
