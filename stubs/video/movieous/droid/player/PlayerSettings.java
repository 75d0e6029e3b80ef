/*
 * Plain stand-in written for this project from its callers: player-wide settings. The buffer
 * config is kept but not used, as Android's MediaPlayer buffers by itself.
 */
package video.movieous.droid.player;

public class PlayerSettings {

    private static BufferConfig bufferConfig;

    private PlayerSettings() {
    }

    public static void setBufferConfig(BufferConfig config) {
        bufferConfig = config;
    }
}
