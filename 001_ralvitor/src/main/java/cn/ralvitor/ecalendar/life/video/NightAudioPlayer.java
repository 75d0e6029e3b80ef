package cn.ralvitor.ecalendar.life.video;

/**
 * The night radio's player: one for the app, shared by the radio service and its screens.
 * getState and getStatus give the play state (see VideoPlayerManager); setState lets the service
 * mark a programme as about to start (1) or ended (-1).
 */
public class NightAudioPlayer extends VideoPlayerManager {
    private static NightAudioPlayer instance;

    public static synchronized NightAudioPlayer getInstance() {
        if (instance == null) {
            instance = new NightAudioPlayer();
        }
        return instance;
    }

    public int getState() {
        return playState;
    }

    public int getStatus() {
        return playState;
    }

    public void setState(int state) {
        playState = state;
    }
}
