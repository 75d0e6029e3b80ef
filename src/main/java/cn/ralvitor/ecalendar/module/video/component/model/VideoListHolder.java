/*
 * Wraps a list of VideoBean items in one object; the list is stored by reference, not copied.
 */
package cn.ralvitor.ecalendar.module.video.component.model;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;

import java.util.List;

public class VideoListHolder {
    public List<VideoBean> videos;

    public VideoListHolder(List<VideoBean> videos) {
        this.videos = videos;
    }
}
