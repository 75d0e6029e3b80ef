/*
 * Plain stand-in written for this project from its callers: told when the video has played to
 * its end.
 */
package video.movieous.droid.player.listener;

public interface OnCompletionListener {

    void onVideoCompleted();
}
