package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.tools.life.bean.LifeItemBean;
import java.util.ArrayList;

/**
 * A group of related posts under a post.
 */
public class MoldBean {
    public int moldId;
    public String moldName = "";
    public boolean hasMore;
    public ArrayList<LifeItemBean> items = new ArrayList<>();
}
