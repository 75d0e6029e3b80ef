package cn.ralvitor.ecalendar.tools.find.model.bean;

/**
 * An entry of the "mine" menu of the find page: which list it opens (type), its title and icon,
 * and the event id and module under which its views and clicks are counted.
 */
public class FindMenuItem {
    private final int type;
    private final String title;
    private final int imageRes;
    private final long tongjiUrl;
    private final int tongjiType;

    public FindMenuItem(int type, String title, int imageRes, long tongjiUrl, int tongjiType) {
        this.type = type;
        this.title = title;
        this.imageRes = imageRes;
        this.tongjiUrl = tongjiUrl;
        this.tongjiType = tongjiType;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }

    /** The event id of the entry. */
    public long getTongjiUrl() {
        return tongjiUrl;
    }

    /** The module the entry's events belong to. */
    public int getTongjiType() {
        return tongjiType;
    }
}
