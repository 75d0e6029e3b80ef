/*
 * Parses a fortune response into nested holders. status is read at the top level and everything
 * else under data. Weather comes from ttx_fortune, while the user's scores in four areas, the Rp
 * index list and the info block all come from user_fortune. Each nested class parses its own
 * object and ignores null input. parseJson never touches loaded.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FortuneBean {
	public WeatherFortune weather;
	public UserFortune userFortune;
	public FortuneInfo info;
	public int status = 0; 
	/**
	 * Cleared and refilled whenever user_fortune is present, with one entry per Rp element.
	 */
	public ArrayList<FortuneIndex> indexes = new ArrayList<FortuneBean.FortuneIndex>();
	public boolean loaded = false;
	
	public static class WeatherFortune {
		public String weatherDescription = "";
		public int temperatureScore = 0;
		public String temperatureDescription = "";
		public int errorCode = 0;
		public int temperatureLevel = 0;
	}
	
	public static class UserFortune {
		public int score = 0;
		public String sex = "";
		public String born = "";
		public String username = "";
		
		/**
		 * These start as zero-valued objects, so scores can be read even when a fortune key is
		 * missing. One is replaced only when its key holds an object.
		 */
		public FortuneScore all = new FortuneScore();
		public FortuneScore love = new FortuneScore();
		public FortuneScore money = new FortuneScore();
		public FortuneScore cause = new FortuneScore();
		
		public static class FortuneScore {
			public int score = 0;
			public int coordinate = 0;
			
			void parseJson(JSONObject json) {
				if(json == null){
					return;
				}
				// Missing keys give 0 for both values.
				score = json.optInt("score");
				coordinate = json.optInt("coordinate");
			}
		}
	}
	
	public static class FortuneIndex {
		public int current = 0;
		public String text = "";
		public int type = 0;
		public ArrayList<Integer> values = new ArrayList<Integer>();
		
		/**
		 * values keeps its old contents when value is absent or empty, and is otherwise cleared
		 * and refilled. Non-numeric elements become 0.
		 */
		public void parseJson(JSONObject json) {
			if(json != null){
				current = json.optInt("current");
				text = json.optString("text");
				type =  json.optInt("type");
				JSONArray array = json.optJSONArray("value");
				
				if(array != null && array.length() > 0){
					values.clear();
					
					for(int i = 0 ; i < array.length() ; i++){
						values.add(array.optInt(i));
					}
				}
				
			}			
		}
	}
	
	public static class FortuneInfo {
		public String wealthPosition = "";
		public ArrayList<String> luckyNumbers = new ArrayList<String>();
		public String luckyFood = "";
		public String description = "";
		/**
		 * Filled from the key solar. It stays null until parsed, unlike the string fields around
		 * it.
		 */
		public String wealthPosition2;// solar
		public String luckyColor = "";
		public String luckyColorUrl = "";
		public String proverbs = "";
		
		public ProductItem product;
		public static class ProductItem {
			public String icon = "";
			public String link = "";
			public String description = "";
			public String title = "";
			
			void parseJson(JSONObject json) {
				if(json != null){
					icon = json.optString("icon");
					link = json.optString("link");
					description = json.optString("description");
					title = json.optString("title");
				}
			}
		}
		
		/**
		 * The plain-text advice and the structured per-area advice are read from separate keys,
		 * and both may be present.
		 */
		public String luckyAdvice;
		public LuckyAdvice luckyAdvices;
		public static class LuckyAdvice{
			public String all = "";
			public String love = "";
			public String money = "";
			public String cause = "";
			
			public void parseJson(JSONObject json) {
				if(json != null){
					all = json.optString("all");
					love = json.optString("love");
					money = json.optString("money");
					cause = json.optString("cause");
				}
			}
		}
		
		void parseJson(JSONObject json) {
			if(json == null){
				return;
			}
			wealthPosition = json.optString("wealthPosition");
			
			JSONArray array = json.optJSONArray("luckyNumber");
			// Like values, the lucky numbers survive an absent or empty array and are replaced
			// otherwise.
			if(array != null && array.length() > 0){
				luckyNumbers.clear();
				
				for(int i = 0 ; i < array.length() ; i++){
					luckyNumbers.add(array.optString(i));
				}
			}
			
			luckyFood = json.optString("luckyFood");
			description = json.optString("description");
			wealthPosition2 = json.optString("solar");
			luckyColor = json.optString("luckyColor");
			luckyColorUrl = json.optString("luckyColorUrl");
			proverbs = json.optString("proverbs");
			luckyAdvice = json.optString("luckyAdvice");
			
			// product and luckyAdvices are created only when their keys hold objects, so they stay
			// null or keep older values otherwise.
			JSONObject obj = json.optJSONObject("product");
			if(obj != null){
				product = new ProductItem();
				product.parseJson(obj);
			}
			
			obj = json.optJSONObject("luckyAdvices");
			if(obj != null){
				luckyAdvices = new LuckyAdvice();
				luckyAdvices.parseJson(obj);
			}
		}
	}
	
	/**
	 * status is always reset. weather, userFortune and info are replaced only when their keys
	 * exist, so a response without data leaves them as they were.
	 */
	public void parseJson(JSONObject json){
		if(json == null){
			return;
		}
		
		status = json.optInt("status");
		// json now points at the data object, and every later read is relative to it.
		json = json.optJSONObject("data");
		
		if(json != null){
			JSONObject ttxObj = json.optJSONObject("ttx_fortune");
			
			if(ttxObj != null){
				weather = new WeatherFortune();
				weather.weatherDescription = ttxObj.optString("weatherDescription");
				weather.temperatureScore = ttxObj.optInt("temperatureScore");
				weather.temperatureDescription = ttxObj.optString("temperatureDescription");
				weather.errorCode = ttxObj.optInt("errorCode");
				weather.temperatureLevel = ttxObj.optInt("temperatureLevel", 0);
			}
			
			JSONObject obj = json.optJSONObject("user_fortune");
			if(obj != null){
				JSONObject userObj = obj.optJSONObject("user");
				// userFortune is replaced only when user exists, but Rp and info are still read
				// without it.
				if(userObj != null){
					userFortune = new UserFortune();
					userFortune.score = userObj.optInt("score");
					userFortune.sex = userObj.optString("sex");
					userFortune.born = userObj.optString("born");
					userFortune.username = userObj.optString("username");
					JSONObject fortuneObj = userObj.optJSONObject("fortune");
					if(fortuneObj != null){
						JSONObject tempObj = fortuneObj.optJSONObject("all");
						if(tempObj != null){
							userFortune.all = new UserFortune.FortuneScore();
							userFortune.all.parseJson(tempObj);
						}
						
						tempObj = fortuneObj.optJSONObject("love");
						if(tempObj != null){
							userFortune.love = new UserFortune.FortuneScore();
							userFortune.love.parseJson(tempObj);
						}
						
						tempObj = fortuneObj.optJSONObject("money");
						if(tempObj != null){
							userFortune.money = new UserFortune.FortuneScore();
							userFortune.money.parseJson(tempObj);
						}
						
						tempObj = fortuneObj.optJSONObject("cause");
						if(tempObj != null){
							userFortune.cause = new UserFortune.FortuneScore();
							userFortune.cause.parseJson(tempObj);
						}
					} 	
				} 
				
				JSONArray rpArray = obj.optJSONArray("Rp");
				// Unlike values and luckyNumbers, indexes is emptied whenever user_fortune exists,
				// even if Rp is missing.
				indexes.clear();
				
				if(rpArray != null && rpArray.length()> 0){
					for(int i = 0 ; i < rpArray.length() ; i++){
						FortuneIndex FortuneIndex = new FortuneIndex();
						// A non-object element yields a default FortuneIndex, because its
						// parseJson ignores null. indexes therefore keeps one entry per array
						// slot.
						FortuneIndex.parseJson(rpArray.optJSONObject(i));
						indexes.add(FortuneIndex);
					}
				}
				
				JSONObject infoObj = obj.optJSONObject("info");
				if(infoObj != null){
					info = new FortuneInfo();
					info.parseJson(infoObj);
				}
			}  	
		}
	}
	
}
