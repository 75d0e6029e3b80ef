/*
 * Reports the user's phone and WeChat state: the int flags are turned into booleans by the three
 * is-methods, and accounts lists the linked third-party accounts.
 */
package cn.ralvitor.ecalendar.bean.net;

import cn.ralvitor.ecalendar.common.net.NetResponse;
import java.util.List;

/**
 * The server's reply with the user's phone and WeChat binding.
 */
public class UserWxNoBean extends NetResponse {
    public UserBean data;

    public static class UserBean {
        public int mobile_phone_verified;
        public int wx_bind_success;
        public int wx_mp_subscribe;
        public boolean hasBindWx;
        public List<ThirdAccounts> accounts;

        public boolean isUserPhoneVerified() {
            return mobile_phone_verified == 1;
        }

        /**
         * Either source is enough: hasBindWx true with wx_bind_success 0 gives true, and so does
         * hasBindWx false with wx_bind_success 1.
         */
        public boolean isUserWxBindSuccess() {
            return hasBindWx || wx_bind_success == 1;
        }

        public boolean isWxMpSubscribed() {
            return wx_mp_subscribe == 1;
        }

        public static class ThirdAccounts {
            /** e.g. WEIXIN */
            public String account_type = "";
            public String nick = "";
        }
    }
}
