package cn.ralvitor.ecalendar.custom.ad;

/** An ad's app download that was started ahead: its title shows in the download list. */
public class AdPrefetchTask {
    public String title = "";
}
