/*
 * Holds a downloadable theme's metadata and converts it to and from JSON using the same keys in
 * both directions. selected, pinned, description, avatarRes and status are local state that
 * neither method reads or writes.
 */
package cn.ralvitor.ecalendar.bean;

import cn.ralvitor.ecalendar.play.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeBean {
    public enum DownloadStatus {
        NOT_DOWNLOAD, DOWNLOADING, DOWNLOADED, UPDATE
    }

    public long id = 0;
    public boolean selected = false;
    public boolean pinned = false;
    public String description = "";
    public String fontColor = "";
    public String themeColor = "";
    public String subColor = "";
    public String dotColor = "";
    public int avatarRes = R.drawable.skin_img_avatar_item_zhusha;

    public String title = "";
    public String cover = "";
    public String url = "";
    public int versionCode = 0;

    public DownloadStatus status = DownloadStatus.NOT_DOWNLOAD;

    /**
     * Returns this for chaining. A null obj leaves every field unchanged.
     */
    public ThemeBean parseJson(JSONObject obj) {

        if (obj != null) {
            id = obj.optLong("id");
            title = obj.optString("title", "");
            cover = obj.optString("cover", "");
            // The fallback is the current url, so a missing key keeps the old value, while title
            // and cover reset to empty strings.
            url = obj.optString("url", url);
            // Every # is stripped, so "#FF5722" becomes "FF5722", and toJson writes the colors
            // back without it.
            themeColor = obj.optString("theme_color").replaceAll("#", "");
            fontColor = obj.optString("font_color").replaceAll("#", "");
            subColor = obj.optString("sub_color").replaceAll("#", "");
            dotColor = obj.optString("dot_color").replaceAll("#", "");
            versionCode = obj.optInt("vcode");
        }

        return this;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("title", title);
            obj.put("cover", cover);
            obj.put("url", url);
            obj.put("theme_color", themeColor);
            obj.put("font_color", fontColor);
            obj.put("sub_color", subColor);
            obj.put("dot_color", dotColor);
            obj.put("vcode", versionCode);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return obj.toString();
    }

}
