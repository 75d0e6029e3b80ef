/*
 * Response whose data is a plain list of VipGoodsBean items.
 */
package cn.ralvitor.ecalendar.bean.net.mine;

import cn.ralvitor.ecalendar.common.net.NetResponse;

import java.util.List;

public class VipGoodsResultBean extends NetResponse {

    public List<VipGoodsBean> data;

}
