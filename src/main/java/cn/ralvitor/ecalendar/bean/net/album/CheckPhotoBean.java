package cn.ralvitor.ecalendar.bean.net.album;

/**
 * A photo offered to pick for an album.
 */
public class CheckPhotoBean {
    private String path;

    public String getPath() {
        return path;
    }
}
