/*
 * Local search entry: a SearchBaseBean whose constructor fixes its type.
 */
package cn.ralvitor.ecalendar.bean.net.search;

public class SearchLocalBean extends SearchBaseBean {
    /**
     * 类型1表示本地搜索项
     */
    public SearchLocalBean() {
        setType(1);
    }
}
