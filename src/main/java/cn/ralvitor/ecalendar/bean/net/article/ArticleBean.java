package cn.ralvitor.ecalendar.bean.net.article;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One block of an article: type "text" or "img", data holds the text or the picture's path or
 * address, w and h the picture's size.
 */
public class ArticleBean implements MultiItemEntity {
    public String type = "";
    public String data = "";
    public int w;
    public int h;
    /** What the server's check found in this block; null when nothing was found. */
    public ArticleShareResultBean.ArticleShareInfo.SensitiveContent sensitiveInfo;

    /** The article adapters' view type: 2 a picture, 1 text. */
    @Override
    public int getItemType() {
        return "img".equals(type) ? 2 : 1;
    }
}
