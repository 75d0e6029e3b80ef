package cn.ralvitor.ecalendar.bean.net.album;

/**
 * A photo offered to pick for an album.
 */
public class CheckPhotoBean {
    private String path;
    private boolean checked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
