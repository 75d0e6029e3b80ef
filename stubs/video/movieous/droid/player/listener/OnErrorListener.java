/*
 * Plain stand-in written for this project from its callers: told when the video cannot be
 * played; returns whether it handled the error.
 */
package video.movieous.droid.player.listener;

public interface OnErrorListener {

    boolean onVideoError(Exception e);
}
