/*
 * Holds app-wide video state in one lazily created shared instance: three on/off flags whose
 * setters log each change, an enabled flag, and a video list whose single backing list is refilled
 * in place rather than replaced.
 */
package cn.ralvitor.ecalendar.module.video;

import cn.ralvitor.log.Logger;
import cn.ralvitor.ecalendar.bean.net.video.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class VideoManager {

    public static VideoManager instance;

    public boolean videoOpen;

    public boolean tabAutoPlayOpen;

    public boolean otherAutoPlayOpen;

    public boolean videoEnabled;

    private List<VideoBean> videoList = new ArrayList<>();

    public static VideoManager getInstance() {
        if (instance == null) {
            synchronized (VideoManager.class) {
                if (instance == null) {
                    instance = new VideoManager();
                }
            }
        }
        return instance;
    }

    public void setVideoOpen(boolean open) {
        Logger.debug("video open status is [" + open + "]");
        this.videoOpen = open;
    }

    public void setTabAutoPlayOpen(boolean open) {
        Logger.debug("video tab auto play open status is [" + open + "]");
        this.tabAutoPlayOpen = open;
    }

    public void setOtherAutoPlayOpen(boolean open) {
        Logger.debug("video other auto play open status is [" + open + "]");
        this.otherAutoPlayOpen = open;
    }

    /**
     * Returns the internal list itself, so callers see later refills, and any change they make
     * alters the manager's own list.
     */
    public List<VideoBean> getVideoList() {
        return videoList;
    }

    /**
     * A null argument is ignored and keeps the old contents, while an empty list clears it;
     * otherwise the contents are replaced, so [a, b] followed by [c] leaves [c].
     */
    public void setVideoList(List<VideoBean> list) {
        if (null != list) {
            videoList.clear();
            if (!list.isEmpty()) {
                videoList.addAll(list);
            }
        }
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

}
