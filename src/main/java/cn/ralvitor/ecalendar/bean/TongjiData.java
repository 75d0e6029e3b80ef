package cn.ralvitor.ecalendar.bean;

import java.io.Serializable;

/**
 * Statistics of a paid item, handed to the payment page and reported when the payment succeeds.
 */
public class TongjiData implements Serializable {
    public String action = "";
    public long itemId;
    public int module;
    public int position;
    public String content = "";
    public String args = "";
}
