package cn.ralvitor.ecalendar.update;

import com.google.gson.annotations.SerializedName;

/** The server's answer to an update check; resultCode 1000 is a good answer. */
public class UpdateResult {
    @SerializedName("status")
    public int resultCode;
    public int versionCode;
    public int minVersionCode;
    public String versionName = "";
    /** What the new version brings. */
    public String desc = "";
    /** Where the new version's APK is. */
    public String url = "";
}
