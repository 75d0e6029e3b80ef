/*
 * Holds the ad tracker's reply on top of NetResponse: a message and a Result with a click address
 * and an impression address, all read through getters.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

/**
 * The ad tracker's reply: msg "success" and the click and impression addresses.
 */
public class GdtAdResultBean extends NetResponse {
    /**
     * Starts as an empty string, so getMsg returns "" rather than null unless something sets it to
     * null.
     */
    private String msg = "";
    private Result data;

    public String getMsg() {
        return msg;
    }

    public Result getData() {
        return data;
    }

    public static class Result {
        private String click_url;
        private String impression_url;

        public String getClick_url() {
            return click_url;
        }

        public String getImpression_url() {
            return impression_url;
        }
    }
}
