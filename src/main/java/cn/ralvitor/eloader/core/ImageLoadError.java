package cn.ralvitor.eloader.core;

/** Why an image could not be had: the download failed or the file could not be decoded. */
public class ImageLoadError extends Exception {

    public ImageLoadError() {
        super();
    }

    public ImageLoadError(String message) {
        super(message);
    }

    public ImageLoadError(Throwable cause) {
        super(cause);
    }
}
