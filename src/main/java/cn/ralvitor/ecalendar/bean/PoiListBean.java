/*
 * Result holding a total and a list of places, initially empty.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;
import java.util.List;

public class PoiListBean extends BaseResultBean {
	public int total = 0;
	public List<PoiBean> pois = new ArrayList<PoiBean>();
	
	public PoiListBean(){}//end PoiListBean

}
