/*
 * Response pairing a VipUserInfoBean with a list of VipPrivilegeBean entries inside the nested
 * VipInfoResult.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class VipInfoResultBean extends NetResponse {

    public VipInfoResult data;

    public static class VipInfoResult {
        public VipUserInfoBean user;
        public List<VipPrivilegeBean> privilege;
    }
}
