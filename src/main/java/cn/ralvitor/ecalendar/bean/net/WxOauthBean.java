/*
 * Response for an OAuth login step: NetResponse's shared fields plus a data object holding a
 * nickname and two tip strings. All three start as null.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;

public class WxOauthBean extends NetResponse {

    public OauthBean data = new OauthBean();

    public static class OauthBean {
        public String nickName;
        public String tip;
        public String sub_tip;
    }
}
