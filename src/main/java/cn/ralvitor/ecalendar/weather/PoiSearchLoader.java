/*
 * Runs a place-search GET against a URL the caller supplies and turns the reply into a
 * PoiListBean. The list starts with name-only entries for the city and district names when they
 * are present. These are followed by one entry per element of data.pois, each with a name, an
 * address and coordinates.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.PoiBean;
import cn.ralvitor.ecalendar.bean.PoiListBean;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiSearchLoader extends BaseLoader {

	Context	context;

	public PoiSearchLoader(Context context) {
		super(context);
		this.context = context;
	}

	public PoiListBean fetchPois(Handler alertHandler, String queryUrl, Hashtable<String, String> paramsMap) throws Exception {
		String result = NetworkManager.getInstance().doGet(queryUrl, paramsMap);
		return parsePois(result);
	}

	/**
	 * A reply without data, or data without pois, returns the bean filled so far instead of
	 * failing.
	 */
	public PoiListBean parsePois(String result) {
		PoiListBean bean = new PoiListBean();
		try {
			JSONObject json = new JSONObject(result);
			JSONObject data = json.optJSONObject("data");
			if (data == null) {
				return bean;
			} else {
				bean.total = data.optInt("total");
				if(data.has("cityname") && !TextUtils.isEmpty(data.optString("cityname"))){
					PoiBean cityPb = new PoiBean();
					cityPb.name = data.optString("cityname");
					bean.pois.add(cityPb);
				}
				if(data.has("adname") && !TextUtils.isEmpty(data.optString("adname"))){
					PoiBean cityPb = new PoiBean();
					cityPb.name = data.optString("adname");
					bean.pois.add(cityPb);
				}
				JSONArray poiArray = data.optJSONArray("pois");
				if (poiArray == null) {
					return bean;
				} else {
					int length = poiArray.length();
					// getString throws on a missing name or address. The JSONException is caught,
					// so entries added before that element are kept and the rest are dropped.
					for (int i = 0; i < length; i++) {
						PoiBean pb = new PoiBean();
						JSONObject poi = (JSONObject) poiArray.get(i);
						pb.name = poi.getString("name");
						pb.address = poi.getString("address");
						String locationStr = poi.optString("location");
						// location is "lng,lat"
						String[] locationArray = TextUtils.split(locationStr, ",");
						// For "116.4,39.9", index 0 gives lng 116.4 and index 1 gives lat 39.9.
						pb.lat = Double.valueOf(locationArray[1]);
						pb.lng = Double.valueOf(locationArray[0]);
						CalendarUtils.log(pb.toString());
						bean.pois.add(pb);
					}
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return bean;
	}
}
