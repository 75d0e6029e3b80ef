package cn.ralvitor.ecalendar.bean.gson.know;

/**
 * A course (知识) item: one section or a topic of sections.
 */
public class ArticleBean {
    public long id;
    public int cat_id;
    /** 0 single course, other values a topic */
    public int section_type;
    public int level_type;
    public int is_recommend;
    public int can_try;
    public int can_comment;
    public long reader_num;
    public String sharelink = "";
    public Object content_model;
    public ArticleContentBean content;
    public ArticleAuthorBean author;
    public ArticleTradeBean trade;
    /** the sections of a topic */
    public KnowArtsListBean.Data arts;
}
