package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import java.util.ArrayList;

/**
 * A message of the life messages list: a notice, or a reply quoting the user's post.
 */
public class LifeMessageBean {
    public int id = -1;
    /** 8 with msgType 10: a system notice */
    public int category;
    public int msgType;
    public int readStatus;
    public boolean checked;
    public String sourceType = "";
    public String title = "";
    public String content = "";
    public String displayContent = "";
    public String desc = "";
    public String tagName = "";
    public String timeStr = "";
    public String userKey = "";
    public String userName = "";
    public String avatarUrl = "";
    public ArrayList<MedalBean> medals;
    public String postTitle = "";
    public String postImageUrl = "";
    public String quoteUserName = "";
    public String quoteContent = "";
    public ArrayList<String> quotePics;
    public ArrayList<String> replyPics;
}
