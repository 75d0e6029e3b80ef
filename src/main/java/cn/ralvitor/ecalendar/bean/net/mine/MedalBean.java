/*
 * Holds one medal's icon, name and desc strings plus an int type; no logic.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

public class MedalBean {
    public String icon;
    public int type;
    public String name;
    public String desc;
}
