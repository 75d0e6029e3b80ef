package cn.ralvitor.ecalendar.life.video;

import android.view.View;

/**
 * Posted on the event bus when a media view enters (state 1) or leaves (state 0) full screen; the
 * screen that shows it moves the view.
 */
public class VideoFullScreenEvent {
    public View view;
    public int state;
}
