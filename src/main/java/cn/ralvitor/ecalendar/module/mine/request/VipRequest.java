/*
 * Fetches membership center data and membership goods for a screen through an EmptyListener, and
 * separately refreshes the stored VIP status in the background. getVipInfo and getVipGoods report
 * the start via onSuccess(null), a status-1000 result via onFailure with the data, another status
 * via onMessage with the code, and a network error via onCancel, each ending with reset.
 * queryVipInfo is static, needs a logged-in account and takes no listener. It only saves the
 * user's VIP status and expiry date through AppInfoManager.
 */
package cn.ralvitor.ecalendar.module.mine.request;

import cn.ralvitor.ecalendar.bean.net.mine.VipGoodsResultBean;
import cn.ralvitor.ecalendar.bean.net.mine.VipInfoResultBean;
import cn.ralvitor.ecalendar.bean.net.mine.VipPrivilegeBean;
import cn.ralvitor.ecalendar.common.AppPreferences;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.common.net.ApiRequest;
import cn.ralvitor.ecalendar.common.net.Callbacks;
import cn.ralvitor.ecalendar.manager.NetworkManager;
import cn.ralvitor.ecalendar.module.main.AppInfoManager;
import cn.ralvitor.ecalendar.sync.account.AccountUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class VipRequest {
    /**
     * The tags are per instance, so cancelAll on one instance leaves other instances' requests
     * alone.
     */
    private final String vipInfoTag = "vip_info" + toString();
    private final String vipGoodsTag = "vip_goods" + toString();

    public void getVipInfo(final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        ApiRequest.getJson(vipInfoTag, ApplicationManager.appContext, ApiUrls.BASE_URL + "/membership/center", map, VipInfoResultBean.class, new ApiRequest.ObjectListener<VipInfoResultBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(VipInfoResultBean vipInfoResultBean) {
                if (listener == null || vipInfoResultBean == null)
                    return;
                if (vipInfoResultBean.status == 1000) {
                    // 开关关闭时，移除第一个 priv_type 为 3 的特权项
                    if (!AppPreferences.getInstance(ApplicationManager.appContext).isYunShiEnable() && vipInfoResultBean.data != null && vipInfoResultBean.data.privilege != null && !vipInfoResultBean.data.privilege.isEmpty()) {
                        VipPrivilegeBean removeBean = null;
                        // Only the first match is taken, e.g. priv_type values [1, 3, 3] end as
                        // [1, 3].
                        for (VipPrivilegeBean bean : vipInfoResultBean.data.privilege) {
                            if (bean.priv_type == 3) {
                                removeBean = bean;
                                break;
                            }
                        }
                        // Removal waits until the loop has ended, since removing from the list
                        // inside the for-each would break the iteration on standard collections.
                        if (removeBean != null) {
                            vipInfoResultBean.data.privilege.remove(removeBean);
                        }
                    }
                    // The data passed on is the same object; when the switch is off, its privilege
                    // list has been changed in place.
                    listener.onFailure(vipInfoResultBean.data);
                } else
                    listener.onMessage(vipInfoResultBean.desc, vipInfoResultBean.status);
                // reset runs after both success and a server failure. A null body returns
                // before it, so no reset then.
                listener.reset();
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (listener != null) {
                    listener.onCancel(volleyError);
                    // The network-failure path ends with reset as well, but only when a
                    // listener exists.
                    listener.reset();
                }
            }
        });
    }

    /**
     * 请求会员信息
     */
    public static void queryVipInfo() {
        // Without a logged-in account nothing is requested and nothing is saved.
        if (!AccountUtils.isLoggedIn(ApplicationManager.appContext)) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // A fixed tag, not tied to an instance, so no cancelAll in this class stops this request;
        // only onSuccess is overridden here.
        ApiRequest.getJson("query_vip_info", ApplicationManager.appContext, ApiUrls.BASE_URL + "/membership/center", map, VipInfoResultBean.class, new ApiRequest.ObjectListener<VipInfoResultBean>() {
            @Override
            public void onSuccess(VipInfoResultBean vipInfoResultBean) {
                // Nothing is saved unless the reply is non-null, has status 1000 and carries both
                // data and user; a failed or partial reply leaves the stored info as it was.
                if (vipInfoResultBean != null && vipInfoResultBean.status == 1000 && vipInfoResultBean.data != null && vipInfoResultBean.data.user != null) {
                    AppInfoManager.getInstance().saveSyncInfo(vipInfoResultBean.data.user.vip_status, vipInfoResultBean.data.user.vip_expire_date);
                }
            }
        });
    }

    public void getVipGoods(final Callbacks.EmptyListener listener) {
        HashMap<String, String> map = new HashMap<>();
        NetworkManager.addCommonParams(ApplicationManager.appContext, map);
        // 与会员信息请求使用同一个 tag
        ApiRequest.getJson(vipInfoTag, ApplicationManager.appContext, ApiUrls.BASE_URL + "/trade/item/list", map, VipGoodsResultBean.class, new ApiRequest.ObjectListener<VipGoodsResultBean>() {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onSuccess(null);
            }

            @Override
            public void onSuccess(VipGoodsResultBean vipGoodsResultBean) {
                if (listener == null || vipGoodsResultBean == null)
                    return;
                if (vipGoodsResultBean.status == 1000) {
                    listener.onFailure(vipGoodsResultBean.data);
                } else
                    listener.onMessage(vipGoodsResultBean.desc, vipGoodsResultBean.status);
                // Same ordering as getVipInfo: the result callback first, then reset.
                listener.reset();
            }

            @Override
            public void onError(VolleyError volleyError) {
                // As in getVipInfo, a network failure reaches onCancel and reset only when a
                // listener exists.
                if (listener != null) {
                    listener.onCancel(volleyError);
                    listener.reset();
                }
            }
        });
    }

    public void cancelAll() {
        // getVipGoods also uses vipInfoTag, so this first call cancels both the info and the goods
        // requests.
        ApiRequest.cancelRequest(vipInfoTag, ApplicationManager.appContext);
        ApiRequest.cancelRequest(vipGoodsTag, ApplicationManager.appContext);
    }
}
