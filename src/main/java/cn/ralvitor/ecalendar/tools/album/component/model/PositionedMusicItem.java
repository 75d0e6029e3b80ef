/*
 * Pairs a MusicBean with an int position so both travel as one object. Both are set only in the
 * constructor and read back through getters.
 */
package cn.ralvitor.ecalendar.tools.album.component.model;

import cn.ralvitor.ecalendar.bean.net.album.MusicBean;

public class PositionedMusicItem {
    private int position;
    private MusicBean music;

    public PositionedMusicItem(int position, MusicBean music) {
        this.position = position;
        this.music = music;
    }

    public MusicBean getMusic() {
        return music;
    }

    public int getPosition() {
        return position;
    }
}
