package cn.ralvitor.ecalendar.bean.gson.know;

/**
 * What a course or article shows: titles, pictures, its page and its audio.
 */
public class ArticleContentBean {
    public String title = "";
    public String subtitle = "";
    public String cover = "";
    public String detail_url = "";
    public String detail_banner_url = "";
    public String media_url = "";
    /** seconds */
    public int media_time;
    /** seconds that can be heard before buying */
    public int media_try_time;
    /** number of sections of a topic */
    public int total;
}
