package cn.ralvitor.ecalendar.bean.net.article;

/**
 * One block of an article: type "text" or "img", data holds the text or the picture's path or
 * address, w and h the picture's size.
 */
public class ArticleBean {
    public String type = "";
    public String data = "";
    public int w;
    public int h;
    /** What the server's check found in this block; null when nothing was found. */
    public ArticleShareResultBean.ArticleShareInfo.SensitiveContent sensitiveInfo;
}
