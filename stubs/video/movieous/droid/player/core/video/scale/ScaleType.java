/*
 * Plain stand-in written for this project from its callers: how the video fills its view.
 */
package video.movieous.droid.player.core.video.scale;

public enum ScaleType {
    /** Fills the view, cropping the video's overflow. */
    CENTER_CROP,
    /** Shows the whole video, centred. */
    FIT_CENTER
}
