package cn.ralvitor.ecalendar.life.video;

/**
 * What a media player reports. A listener overrides the calls it needs.
 */
public interface PlayerListener {
    default void onPrepared() {
    }

    default void onPlayStarted() {
    }

    default void onPlayPaused() {
    }

    default void onPlayStopped() {
    }

    default void onPlayCompleted() {
    }

    default void onBufferStart() {
    }

    default void onBufferEnd() {
    }

    default void onError() {
    }
}
