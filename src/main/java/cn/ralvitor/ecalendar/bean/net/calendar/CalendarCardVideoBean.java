package cn.ralvitor.ecalendar.bean.net.calendar;

import cn.ralvitor.ecalendar.bean.net.video.VideoBean;
import java.util.List;

/**
 * The video card: its short videos.
 */
public class CalendarCardVideoBean {
    public List<VideoBean> small_videos;
}
