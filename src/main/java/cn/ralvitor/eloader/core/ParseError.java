package cn.ralvitor.eloader.core;

/** The downloaded file is no image that could be decoded. */
public class ParseError extends ImageLoadError {

    public ParseError() {
        super("image could not be decoded");
    }
}
