package cn.ralvitor.ecalendar.bean.net.search;

/**
 * An entry of the search keyword list; type 1 a local entry.
 */
public class SearchBaseBean {
    private int type;
    private String keyword;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
