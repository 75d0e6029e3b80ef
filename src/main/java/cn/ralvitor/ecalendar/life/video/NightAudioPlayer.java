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

    /** Mode 1: the radio's service shows its notification, which opens the radio, as the player starts or pauses. */
    NightAudioPlayer() {
        playMode = 1;
    }

    /** As VideoPlayerManager's, but a stopped or ended programme reads as idle (1): the radio starts its queue again. */
    public int getState() {
        return playState == STATE_STOPPED ? STATE_IDLE : playState;
    }

    public int getStatus() {
        return getState();
    }

    public void setState(int state) {
        playState = state;
    }
}
