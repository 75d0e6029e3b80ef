/*
 * Holds one public title string and has no behaviour.
 */
package cn.ralvitor.ecalendar.bean.net.main;

public class LuckSelectBean {
    public String title;
}
