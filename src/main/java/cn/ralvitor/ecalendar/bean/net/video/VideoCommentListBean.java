package cn.ralvitor.ecalendar.bean.net.video;

import cn.ralvitor.ecalendar.bean.net.CommentBean;
import java.util.List;

/**
 * A page of a video's comments and the number of pages.
 */
public class VideoCommentListBean {
    private List<CommentBean> data;
    private int total;

    public List<CommentBean> getData() {
        return data;
    }

    public void setData(List<CommentBean> data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
