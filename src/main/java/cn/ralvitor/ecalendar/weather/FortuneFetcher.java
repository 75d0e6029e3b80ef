/*
 * Requests a horoscope for one day, sign type and time type over HTTP GET, then copies the JSON
 * reply into a new AstroBean. Score fields are converted to numbers only when they are all digits.
 * Text fields, and the title and link of the nested source object, are copied as strings, with
 * optString giving an empty string for absent keys. An empty reply returns the bean unchanged,
 * while malformed JSON throws to the caller.
 */
package cn.ralvitor.ecalendar.weather;

import android.content.Context;
import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.AstroBean;
import cn.ralvitor.ecalendar.common.api.ApiUrls;
import cn.ralvitor.ecalendar.manager.NetworkManager;

import java.util.Hashtable;

import org.json.JSONObject;

public class FortuneFetcher{

	public AstroBean fetchFortune(Context context, String day, String tyaStr, String timetype) throws Exception {
		AstroBean horoscopeBean = new AstroBean();
		NetworkManager network = NetworkManager.getInstance();
		Hashtable<String, String> paramsMap = new Hashtable<String, String>();
		paramsMap.put("day", day);
		paramsMap.put("type", tyaStr);
		paramsMap.put("timetype", timetype);
		paramsMap.put("app_key", "YOUR_APP_KEY");
		String result = network.doGet(ApiUrls.HOROSCOPE_URL, paramsMap);
		// status becomes 1 as soon as any reply text arrives, before parsing, so it marks that the
		// server answered rather than that every field parsed.
		if(!TextUtils.isEmpty(result)){
			horoscopeBean.status = 1;
			JSONObject json = new JSONObject(result);
			horoscopeBean.date = json.optString("day");
			horoscopeBean.type = json.optString("type");
			String star_somprehensive = json.optString("综合运势").trim();
			String star_love = json.optString("爱情运势");
			String star_task = json.optString("工作状况");
			String star_invest = json.optString("理财投资");

			// The isEmpty check is needed because the pattern also matches an empty string. "85"
			// becomes 85, while "85%" is skipped and the score keeps its default. A digit run
			// beyond int range makes Integer.valueOf throw out of fetchFortune.
			if (!TextUtils.isEmpty(star_somprehensive) && star_somprehensive.matches("[0-9]*")) {
				horoscopeBean.overallScore = Integer.valueOf(star_somprehensive);
			}
			if (!TextUtils.isEmpty(star_love) && star_love.matches("[0-9]*")) {
				horoscopeBean.loveScore = Integer.valueOf(star_love);
			}
			if (!TextUtils.isEmpty(star_task) && star_task.matches("[0-9]*")) {
				horoscopeBean.workScore = Integer.valueOf(star_task);
			}
			if (!TextUtils.isEmpty(star_invest) && star_invest.matches("[0-9]*")) {
				horoscopeBean.wealthScore = Integer.valueOf(star_invest);
			}

			horoscopeBean.health = json.optString("健康指数");
			horoscopeBean.luckyColor = json.optString("幸运颜色");
			horoscopeBean.luckyNumber = json.optString("幸运数字");
			horoscopeBean.compatibility = json.optString("速配星座");
			horoscopeBean.fortuneText = json.optString("星运解读");
			horoscopeBean.loveFortune = json.optString("爱情运");
			horoscopeBean.careerFortune = json.optString("事业运");
			horoscopeBean.wealthFortune = json.optString("财运");
			horoscopeBean.luckyDirection = json.optString("开运方位");
			horoscopeBean.monthGood = json.optString("本月优势");
			horoscopeBean.monthBad = json.optString("本月劣势");
			horoscopeBean.luckyMonth = json.optString("幸运月份");

			// source is optional; without it websiteTitle and websiteUrl keep their defaults.
			JSONObject sourceObj = json.optJSONObject("source");
			if (sourceObj != null) {
				horoscopeBean.websiteTitle = sourceObj.optString("title");
				horoscopeBean.websiteUrl = sourceObj.optString("link");
			}
		}
		return horoscopeBean;
	}
}
