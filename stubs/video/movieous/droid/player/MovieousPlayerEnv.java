/*
 * Plain stand-in written for this project from its callers: the video player SDK's set-up. The
 * stand-in player needs no licence key and sets nothing up.
 */
package video.movieous.droid.player;

import android.content.Context;

public class MovieousPlayerEnv {

    private MovieousPlayerEnv() {
    }

    public static void init(Context context, String appKey) {
    }
}
