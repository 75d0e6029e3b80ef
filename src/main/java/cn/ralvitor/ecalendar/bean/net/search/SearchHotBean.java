package cn.ralvitor.ecalendar.bean.net.search;

/**
 * A hot search word (type 2).
 */
public class SearchHotBean extends SearchBaseBean {
    public SearchHotBean() {
        setType(2);
    }

    private long id;

    public long getId() {
        return id;
    }
}
