/*
 * Parcelable record that joins post stats (id, comments, circle type, likes) with a set of ad
 * fields and a date. parseBase reads a post object and passes its nested "ads" object to parseAds.
 * toJson and fromJson use one flat object for both groups of fields, and the Parcel constructor
 * reads values in the exact order writeToParcel writes them. date is carried only through the
 * Parcel path, not through JSON.
 */
package cn.ralvitor.ecalendar.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class LifeTimeMainBgBean implements Parcelable {
    public int id =-1;
    public int comments =0;
    public int circleType = -1;
    public int likeCount=0;
    public int isLike=0;
    public int isAnchor =0;// 是否是首位
    public int flag =1;// 是否是广告 1=是 0=不是
    public int requireUserid =0;
    public String actionTitle ="";
    public String keyName ="";
    public String actionUrl ="";
    public String extJson ="";
    public String banner ="";
    public String title ="";
    public String platform ="";
    public String callbackData ="";
    public long startTime =0;
    /**
     * Defaults to Long.MAX_VALUE, but parseAds and fromJson overwrite it with optLong("stopTime"),
     * which gives 0 when the key is absent.
     */
    public long stopTime = Long.MAX_VALUE;
    public String key ="";
    public int order =0;// 若isAnchor=1 此处为锚点
    public int isAd;//如果是广告，其下面广告是否包含广告 1包含 0不包含
    public LifeTimeMainBgBean() {
    }
    /**
     * Left out of toJson and fromJson, so only the Parcel path keeps it.
     */
    public DateBean date;

    /**
     * id falls back to 0 here, not the field default of -1. A missing or non-object "ads" value
     * becomes null, and parseAds then leaves the ad fields alone.
     */
    public void parseBase(JSONObject o) {
        try {
            this.id = o.optInt("id", 0);
            this.comments =
                    o.optInt("comments", 0);
            this.circleType = o.optInt("circle_type", -1);
            this.likeCount =
                    o.optInt("like", 0);
            this.isLike = o
                    .optInt("is_like", 0);
            // adbean
            parseAds(o.optJSONObject("ads"));
        } catch (Exception e) {
           ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * A null argument changes nothing. The fields are assigned in order, so a failure partway
     * keeps the values already set.
     */
    public void parseAds(JSONObject json) {
        if (json != null) {
            try {
				this.isAnchor = json.optInt("is_anchor", 0);
				this.flag = json.optInt("flag", 1);
				this.requireUserid = json.optInt("requireUserid", 0);
				this.actionTitle =
                        json.optString("actionTitle", "");
				this.keyName = json.optString("keyName", "");
				this.actionUrl = json.optString(
                        "actionUrl", "");
				this.extJson = json.optString(
                    "extJson", "");
                this.banner = json.optString(
						"banner", "");
				this.title = json.optString("title", "");
				this.platform = json.optString(
						"platform", "");
                this.callbackData = json.optString("callbackData", "");
				this.startTime = json.optLong(
						"startTime", 0);
				this.stopTime = json.optLong("stopTime");
				this.key = json.optString("key", "");// 不同时间段广告key相同
				this.order = json.optInt("order", 0);

                // Parsed last: an empty or non-JSON extJson throws, the catch logs it, and isAd
                // keeps its previous value while the other ad fields are already updated.
                JSONObject extjson = new JSONObject(this.extJson);
                // Here is_ad is read from inside extJson, and optInt with no fallback gives 0 when
                // it is absent.
                this.isAd = extjson.optInt("is_ad");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Writes is_ad at the top level, which is where fromJson reads it, so a toJson then fromJson
     * round trip keeps isAd. The repeated keyName and banner puts overwrite with the same values,
     * so each key appears once.
     */
    public String toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("comments", this.comments);
            json.put("circle_type", this.circleType);
            json.put("like", this.likeCount);
            json.put("is_like", this.isLike);
            json.put("is_anchor", this.isAnchor);
            json.put("flag", this.flag);
            json.put("requireUserid", this.requireUserid);
            json.put("actionTitle", this.actionTitle);
            json.put("keyName", this.keyName);
            json.put("actionUrl", this.actionUrl);
            json.put("extJson", this.extJson);
            json.put("banner", this.banner);
            json.put("title", this.title);
            json.put("platform", this.platform);
            json.put("callbackData", this.callbackData);
            json.put("startTime", this.startTime);
            json.put("stopTime", this.stopTime);
            json.put("keyName", this.keyName);
            json.put("banner", this.banner);
            json.put("key", this.key);
            json.put("order", this.order);
            json.put("is_ad", this.isAd);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return json.toString();
    }

    /**
     * The string is parsed before any field is assigned, so malformed input logs and leaves every
     * field unchanged; missing keys take the fallbacks given.
     */
    public void fromJson(String jStr){
        try {
            JSONObject json = new JSONObject(jStr);
            this.id = json.optInt("id", 0);
            this.comments = json.optInt("comments", 0);
            this.circleType = json.optInt("circle_type", -1);
            this.likeCount = json.optInt("like", 0);
            this.isLike = json.optInt("is_like", 0);
            this.isAnchor = json.optInt("is_anchor", 0);
            this.flag = json.optInt("flag", 1);
            this.requireUserid = json.optInt("requireUserid", 0);
            this.actionTitle = json.optString("actionTitle", "");
            this.keyName = json.optString("keyName", "");
            this.actionUrl = json.optString(
                    "actionUrl", "");
            this.extJson = json.optString(
                    "extJson", "");
            this.banner = json.optString(
                    "banner", "");
            this.title = json.optString("title", "");
            this.platform = json.optString(
                    "platform", "");
            this.callbackData = json.optString("callbackData", "");
            this.startTime = json.optLong(
                    "startTime", 0);
            this.stopTime = json.optLong("stopTime");
            this.key = json.optString("key", "");// 不同时间段广告key相同
            this.order = json.optInt("order", 0);
            this.isAd = json.optInt("is_ad", 0);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes; a new field has to go in the same
     * position in both, or every later value shifts.
     */
    protected LifeTimeMainBgBean(Parcel in) {
        id = in.readInt();
        comments = in.readInt();
        circleType = in.readInt();
        likeCount = in.readInt();
        isLike = in.readInt();
        isAnchor = in.readInt();
        flag = in.readInt();
        requireUserid = in.readInt();
        actionTitle = in.readString();
        keyName = in.readString();
        actionUrl = in.readString();
        extJson = in.readString();
        banner = in.readString();
        title = in.readString();
        platform = in.readString();
        callbackData = in.readString();
        startTime = in.readLong();
        stopTime = in.readLong();
        key = in.readString();
        order = in.readInt();
        isAd = in.readInt();
        // A null date written by writeParcelable comes back as null.
        date = in.readParcelable(DateBean.class.getClassLoader());
    }

    /**
     * 0: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(comments);
        dest.writeInt(circleType);
        dest.writeInt(likeCount);
        dest.writeInt(isLike);
        dest.writeInt(isAnchor);
        dest.writeInt(flag);
        dest.writeInt(requireUserid);
        dest.writeString(actionTitle);
        dest.writeString(keyName);
        dest.writeString(actionUrl);
        dest.writeString(extJson);
        dest.writeString(banner);
        dest.writeString(title);
        dest.writeString(platform);
        dest.writeString(callbackData);
        dest.writeLong(startTime);
        dest.writeLong(stopTime);
        dest.writeString(key);
        dest.writeInt(order);
        dest.writeInt(isAd);
        dest.writeParcelable(date, flags);
    }

    /**
     * Android rebuilds instances from a Parcel through this static CREATOR field.
     */
    public static final Creator<LifeTimeMainBgBean> CREATOR = new Creator<LifeTimeMainBgBean>() {
        @Override
        public LifeTimeMainBgBean createFromParcel(Parcel in) {
            return new LifeTimeMainBgBean(in);
        }

        @Override
        public LifeTimeMainBgBean[] newArray(int size) {
            return new LifeTimeMainBgBean[size];
        }
    };
}
