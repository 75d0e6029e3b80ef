/*
 * Plain stand-in written for this project from its callers: told when the video player is ready.
 */
package video.movieous.droid.player.listener;

public interface OnPreparedListener {

    void onVideoPrepared();
}
