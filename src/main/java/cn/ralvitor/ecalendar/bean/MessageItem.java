package cn.ralvitor.ecalendar.bean;

import android.text.TextUtils;
import cn.ralvitor.ecalendar.bean.net.mine.MedalBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import java.util.ArrayList;

/**
 * A community message (reply, praise, notice) kept in the local message table.
 */
public class MessageItem {
    /** local row id and the message's columns */
    public transient int id = -1;
    public transient long msgId = -1;
    public transient int msgTag;
    public transient int msgType;
    public transient long createTime;
    public transient int status;

    public String userId = "";
    public String title = "";
    public String actionType = "";
    public String action = "";
    public String extraInfo = "";

    public int type;
    public String tag = "";
    public int tagId;
    public long messageTime;
    public long timeStamp;
    public long uid;
    public String userKey = "";
    public String nick = "";
    public String avatar = "";
    public int vipStatus;
    public int expertStatus;
    public ArrayList<MedalBean> medalList;
    public String desc = "";
    public String from = "";
    public String toast = "";
    public int module;
    public String moduleUrl = "";
    public long itemId;
    public long postId;
    public long radioId;
    public String postSummary = "";
    public String coverUrl = "";
    public int coverWidth;
    public int coverHeight;
    public boolean hasSmallVideo;
    public long commentId;
    public int baseCommentId;
    public String comment = "";
    public ArrayList<Object> commentImgs = new ArrayList<>();
    public long toCommentId;
    public long toCommentUid;
    public String toCommentNick = "";
    public String toComment = "";
    public ArrayList<Object> toCommentImgs = new ArrayList<>();

    /** The message as the JSON kept in the data column. */
    public String buildData() {
        return new Gson().toJson(this);
    }

    /** Fills the message from the data column; text that is not such JSON leaves it as it is. */
    public void setData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        final MessageItem target = this;
        try {
            new GsonBuilder().registerTypeAdapter(MessageItem.class,
                (InstanceCreator<MessageItem>) type -> target).create().fromJson(data, MessageItem.class);
        } catch (Exception e) {
            // keep the columns' values
        }
    }
}
