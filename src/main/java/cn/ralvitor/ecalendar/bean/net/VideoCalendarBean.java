package cn.ralvitor.ecalendar.bean.net;

/**
 * Which video of the video calendar was shown on which day.
 */
public class VideoCalendarBean {
    /** the day the video was shown */
    public String date;
    /** the ad id of the video */
    public String id;

    public VideoCalendarBean(String date, String id) {
        this.date = date;
        this.id = id;
    }
}
