/*
 * The constructor sets the inherited lineType and advanceUnit for diary records, and setShortTitle
 * derives the inherited note preview from a title. parseJson sorts each stored media entry into
 * one of four lists by its type and action. toNoteJson writes those lists back into a single
 * medias array in a fixed order, so a later parseJson splits them the same way again.
 */
package cn.ralvitor.ecalendar.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diary entry record. Weather fields and the four media lists are kept in one JSON string read by
 * parseJson and written by toNoteJson.
 */
public class EcalendarTableNoteBook extends EcalendarTableDataBean {
	
	public String city = "";    //天气城市
	public String weather = "";//天气
	public String tempHigh = "";  //天气温度-高
	public String tempLow = "";  //天气温度-低
	public String remark = "";
	
	/**
	 * Starts null, unlike the other three lists; parseJson creates it when media arrive and
	 * toNoteJson skips it while it is null.
	 */
	public ArrayList<MediaBean> pictures = null;
	/**
	 * Entries whose action is "D" go here rather than into pictures; audios and audioActions are
	 * split the same way.
	 */
	public ArrayList<MediaBean> pictureActions = new ArrayList<MediaBean>();
	public ArrayList<MediaBean> audios = new ArrayList<MediaBean>();
	public ArrayList<MediaBean> audioActions = new ArrayList<MediaBean>();
	public String noteBg = "";
	public int color;

	public EcalendarTableNoteBook(){
		lineType = 1;
		advanceUnit = 0;
	}

	/**
	 * Stores the result in the inherited note field and returns it. A title longer than 30 chars
	 * keeps its first 30 plus "...", so a 35-char title becomes 33 chars; null or empty gives "".
	 */
	public String setShortTitle(String title){
		if(title != null && !"".equals(title)){
			if(title.length() > 30)
				note = title.substring(0, 30)+"...";
			else
				note = title;
		}else{
			note = "";
		}
		return note;
	}
	
	public void parseJson(String jsonText) {
		// Null or empty input leaves every field and list exactly as it was.
		if(null == jsonText || jsonText.equals(""))
			return ;
		try {
			JSONObject json = new JSONObject(jsonText);
				// A missing key resets the field to "", so each parse replaces the previous values
				// instead of merging with them.
				city = json.has("city") ? json.getString("city") : "";
				weather = json.has("weather") ? json.getString("weather") : "";
				tempHigh = json.has("temph") ? json.getString("temph") : "";
				tempLow = json.has("templ") ? json.getString("templ") : "";
                noteBg = json.optString("note_bg");
			
				// If medias is present but not an array, getJSONArray throws here after the
				// weather fields and noteBg have already been replaced.
				JSONArray medias = json.has("medias") ? json.getJSONArray("medias") : null;
				// A non-empty legacy image string becomes one extra picture entry appended after
				// the medias entries; its type is the string "1", which getInt later reads as 1.
				boolean isHaveOldImageData = json.has("image") && !"".equals(json.getString("image"));
				if(isHaveOldImageData) {
					if(medias == null) {
						medias = new JSONArray();
					}
					JSONObject media = new JSONObject();
					media.put("path", json.getString("image"));
					media.put("text", "");
					media.put("size", "");
					media.put("media_id", "");
					media.put("type", "1");
					media.put("action", "");
					media.put("length", 0);
					medias.put(media);
				}
				// Cleared so that parsing again does not duplicate entries; pictures is handled
				// below because it may still be null.
				if(pictureActions != null) pictureActions.clear();
				if(audios != null) audios.clear();
				if(audioActions != null) audioActions.clear();
				// With no media at all, pictures is emptied if it exists but is left null
				// otherwise.
				if(medias != null && medias.length() > 0) {
					if(pictures == null) {
						pictures = new ArrayList<>();
					} else {
						pictures.clear();
					}
					for(int i = 0, len = medias.length(); i < len; i++) {
						// A malformed entry is logged and skipped, and the loop goes on with the
						// next one.
						try{
							MediaBean mediaBean = new MediaBean();
							JSONObject mediaJson = medias.getJSONObject(i);

							if (mediaJson.has("action")) {
								mediaBean.action = mediaJson.getString("action");
							}

							if (mediaJson.has("path")) {
								mediaBean.path = mediaJson.getString("path");
							}

							if (mediaJson.has("name")) {
								mediaBean.name = mediaJson.getString("name");
							}

							if (mediaJson.has("size")) {
								mediaBean.size = mediaJson.getString("size");
							}

							if (mediaJson.has("media_id")) {
								mediaBean.mediaId = mediaJson.getString("media_id");
							}

							mediaBean.length = mediaJson.optInt("length", 0);

							// Entries with no type, or a type other than 1 or 2, are read but
							// stored in no list; e.g. type 2 with action "" lands in audios, and
							// type 1 with action "D" lands in pictureActions.
							if (mediaJson.has("type")) {
								mediaBean.type = mediaJson.getInt("type");

								if (mediaBean.type == 1) {
									if("D".equals(mediaBean.action)){
										pictureActions.add(mediaBean);
									}else{
										pictures.add(mediaBean);
									}
								} else if (mediaBean.type == 2) {
									if("D".equals(mediaBean.action)){
										audioActions.add(mediaBean);
									}else{
										audios.add(mediaBean);
									}
								}
							}
						}catch(Exception e){
							ThrowableExtension.printStackTrace(e);
						}
					}
				} else if(pictures != null){
					pictures.clear();
				}
        } catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
        }
	}
	
	/**
	 * 将日记的信息存储到json字符串
	 * 
	 * @return 包含城市、天气、温度高、温度低信息的json字符串
	 */
	public String toNoteJson() {
		// Builds a fresh object on each call; the legacy image key is never written, so an image
		// read from it is saved back as an ordinary media entry.
		JSONObject json = new JSONObject();
		JSONArray medias = null;
		try {
			json.put("city", city);
			json.put("weather", weather);
			json.put("temph", tempHigh);
			json.put("templ", tempLow);
            json.put("note_bg",noteBg);
			
			// The lists are written in this order: pictures, pictureActions, audios, audioActions.
			medias = new JSONArray();
			JSONObject obj = null;
			if(pictures != null){
				for(MediaBean picture : pictures){
					obj = new JSONObject();
					obj.put("path", picture.path);
					obj.put("name", picture.name);
					// MediaBean.size has no default, and putting a null value leaves the key out,
					// so parseJson then leaves size null on reading.
					obj.put("size", picture.size);
					obj.put("media_id", picture.mediaId);
					obj.put("type", picture.type);
					obj.put("action", picture.action);
					obj.put("length", picture.length);
					medias.put(obj);
				}
			}
			
			if(pictureActions != null){
				for(MediaBean picture : pictureActions){
					obj = new JSONObject();
					obj.put("path", picture.path);
					obj.put("name", picture.name);
					obj.put("size", picture.size);
					obj.put("media_id", picture.mediaId);
					obj.put("type", picture.type);
					obj.put("action", picture.action);
					obj.put("length", picture.length);
					medias.put(obj);

				}
			}
			
			if(audios != null){
				for(MediaBean audio : audios){
					obj = new JSONObject();
					obj.put("path", audio.path);
					obj.put("name", audio.name);
					obj.put("size", audio.size);
					obj.put("media_id", audio.mediaId);
					obj.put("type", audio.type);
					obj.put("action", audio.action);
					obj.put("length", audio.length);
					medias.put(obj);
				}
			}
			
			if(audioActions != null){
				for(MediaBean audio : audioActions){
					obj = new JSONObject();
					obj.put("path", audio.path);
					obj.put("name", audio.name);
					obj.put("size", audio.size);
					obj.put("media_id", audio.mediaId);
					obj.put("type", audio.type);
					obj.put("action", audio.action);
					obj.put("length", audio.length);
					medias.put(obj);
				}
			}
			
			json.put("medias", medias);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// If a put fails, the partly filled object is still returned.
		return json.toString();
	}
}
