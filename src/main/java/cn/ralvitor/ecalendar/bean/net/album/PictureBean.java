/*
 * State of one picture slot during album editing and upload: local and remote paths, cover flag,
 * caption, upload status and source, plus an optional sensitive-content marker. Java serialization
 * applies, so sensitiveContent's type must also be Serializable whenever that field is non-null.
 */
package cn.ralvitor.ecalendar.bean.net.album;

import java.io.Serializable;

public class PictureBean implements Serializable {
    /**
     * Equals the int default of status, so a newly built bean starts out waiting without any
     * setter call.
     */
    public static final int STATUS_WAIT = 0;
    /**
     * 正在上传
     */
    public static final int STATUS_UPLOAD_DOING = 1;
    /**
     * 上传成功
     */
    public static final int STATUS_UPLOAD_SUCCESS = 2;
    /**
     * 上传失败
     */
    public static final int STATUS_UPLOAD_FAILED = 3;

    /**
     * type defaults to TYPE_PIC below. TYPE_ADD marks a slot that stands for the add action rather
     * than a picture.
     */
    public static final int TYPE_PIC = 0;
    public static final int TYPE_ADD = 1;

    /**
     * FROM_PHOTO is 0, the default of from, so only earlier uploads need setFrom(FROM_HISTORY).
     */
    public static final int FROM_PHOTO = 0;
    public static final int FROM_HISTORY = 1;
    /**
     * 是否是封面
     */
    private boolean isCover;
    /**
     * 网络上的图片url
     */
    private String netPath;
    /**
     * sd卡图片地址
     */
    private String localPath;
    /**
     * 本地图片id
     */
    private int localOrg;
    /**
     * 当前是图片还是添加项
     */
    private int type = TYPE_PIC;
    /**
     * 当前一张的上传状态, 默认等待
     */
    private int status;

    /**
     * 是否是历史上传的图片
     */
    private int from;

    /**
     * 图片的文字描述
     */
    private String subTitle;

    /**
     * Public, with no accessors, and null unless a caller assigns it.
     */
    public AlbumDetailResponseBean.DataBean.SensitiveContent sensitiveContent;

    /**
     * Kept apart from localPath; this class only stores it and never derives one from the other.
     */
    private String sdPath;

    public boolean isCover() {
        return isCover;
    }

    public void setCover(boolean cover) {
        isCover = cover;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getLocalOrg() {
        return localOrg;
    }

    public void setLocalOrg(int localOrg) {
        this.localOrg = localOrg;
    }

    public String getNetPath() {
        return netPath;
    }

    public void setNetPath(String netPath) {
        this.netPath = netPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getSdPath() {
        return sdPath;
    }

    public void setSdPath(String sdPath) {
        this.sdPath = sdPath;
    }
}
