/*
 * Holds four int values that the constructor copies in argument order (mode, picRes, cid, md); the
 * fields stay public and writable afterwards.
 */
package cn.ralvitor.ecalendar.bean.net.main;

public class CalendarModeBean {
    public int mode;
    public int picRes;
    public int cid;
    public int md;

    public CalendarModeBean(int mode, int picRes, int cid, int md) {
        this.mode = mode;
        this.picRes = picRes;
        this.cid = cid;
        this.md = md;
    }
}
