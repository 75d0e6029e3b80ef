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

    public void setCid(long cid) {
        this.cid = cid;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getPicResId() {
        return picResId;
    }

    public void setPicResId(int picResId) {
        this.picResId = picResId;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
