package cn.ralvitor.ecalendar.common.net;

import java.io.Serializable;

/** The common head of the server's answers: status 1000 is success, 1004 an expired login. */
public class NetResponse implements Serializable {
    public int status;
    public String desc;
}
