package cn.ralvitor.ecalendar.bean.net.album;

/**
 * The guide row of the "my time" list: a local picture (from 0) or one from the server.
 */
public class MineTimeGuideBean extends MineTimeBaseBean {
    public MineTimeGuideBean() {
        setType(TYPE_GUIDE);
    }

    private long cid;
    private int from;
    private int picResId;
    private String picUrl;

    public long getCid() {
        return cid;
    }

    public int getFrom() {
        return from;
    }

    public int getPicResId() {
        return picResId;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
