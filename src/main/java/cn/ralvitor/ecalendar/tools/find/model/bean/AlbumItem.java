package cn.ralvitor.ecalendar.tools.find.model.bean;

/**
 * A result of the search among the user's own items: a calendar item (its kind in lineType,
 * with subCategory) or an album (lineType 256), with its title and last update time.
 * type and lineType name the same kind, as time and updateTime the same time.
 */
public class AlbumItem {
    private long id;
    private int lineType;
    private int subCategory;
    private String title = "";
    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getType() {
        return lineType;
    }

    public void setType(int type) {
        this.lineType = type;
    }

    public int getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUpdateTime(long time) {
        this.time = time;
    }
}
