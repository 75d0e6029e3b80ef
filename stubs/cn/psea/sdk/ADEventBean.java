/*
 * Plain stand-in written for this project from its callers: one ad or usage event as the ad SDK
 * takes it. The stand-in PeacockManager records none of them.
 */
package cn.psea.sdk;

public class ADEventBean {

    public String e;
    public long time;
    public long c_id;
    public int md;
    public int sub_id;
    public String pos = "";
    public String args = "";
    public String c_m = "";
    public String tongji_url = "";
    public int tongji_type;
    public int store_type;

    public ADEventBean(String e, long time, long c_id, int md, int sub_id) {
        this.e = e;
        this.time = time;
        this.c_id = c_id;
        this.md = md;
        this.sub_id = sub_id;
    }

    public ADEventBean(String e, long time, long c_id, int md, String args) {
        this(e, time, c_id, md, 0);
        this.args = args;
    }
}
