/*
 * An album entry for the "my time" list that tags itself with TYPE_ALBUM when built, so list code
 * can tell it apart from the guide row.
 */
package cn.ralvitor.ecalendar.bean.net.album;

/**
 * An album in the "my time" list; state 0 making, 1 made.
 */
public class MineTimeAlbumBean extends MineTimeBaseBean {
    /**
     * setType runs in the constructor, so every instance carries TYPE_ALBUM from the moment it
     * exists.
     */
    public MineTimeAlbumBean() {
        setType(TYPE_ALBUM);
    }

    private long id;
    private String title;
    private String cover;
    private int state;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
