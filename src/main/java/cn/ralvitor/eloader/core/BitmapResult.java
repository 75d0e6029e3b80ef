package cn.ralvitor.eloader.core;

import android.graphics.Bitmap;

/** A loaded image: the decoded bitmap (null when not decoded), its cache file and its format. */
public class BitmapResult {
    private Bitmap bitmap;
    private String filePath;
    private String format;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
