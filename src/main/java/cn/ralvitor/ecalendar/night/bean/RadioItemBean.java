/*
 * Holds one night-radio programme, built from a server JSON object by parse and passed between
 * components as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order, and CREATOR rebuilds instances through that constructor. Equality and hashing
 * use only id, so list lookups and removals match programmes by id rather than by object identity.
 */
package cn.ralvitor.ecalendar.night.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A programme of the night radio, as the server's radio list and detail send it. It travels in
 * the player's "play this programme" broadcast as a Parcelable.
 */
public class RadioItemBean implements Parcelable {
    public long id;
    public String title = "";
    public String playTitle = "";
    public String author = "";
    public String summary = "";
    public String audioUrl = "";
    public String coverUrl = "";
    public String imageUrl = "";
    public String shareUrl = "";
    public String posInfo = "";
    /** Duration in seconds. */
    public int duration;
    /** When the programme goes on air and off, in milliseconds. */
    public long startTime;
    public long endTime;
    /** The date shown in the history, in milliseconds. */
    public long time;
    public int playCount;
    public int clickCount;
    public int discussCount;
    public int zanCount;
    public boolean zaned;
    /** The post that holds the programme's praises and comments. */
    public long neighbourId;
    public String cm = "";

    public RadioItemBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read onto the wrong value.
     */
    protected RadioItemBean(Parcel in) {
        id = in.readLong();
        title = in.readString();
        playTitle = in.readString();
        author = in.readString();
        summary = in.readString();
        audioUrl = in.readString();
        coverUrl = in.readString();
        imageUrl = in.readString();
        shareUrl = in.readString();
        posInfo = in.readString();
        duration = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        time = in.readLong();
        playCount = in.readInt();
        clickCount = in.readInt();
        discussCount = in.readInt();
        zanCount = in.readInt();
        // zaned travels as a single byte: 1 for true, 0 for false.
        zaned = in.readByte() != 0;
        neighbourId = in.readLong();
        cm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(playTitle);
        dest.writeString(author);
        dest.writeString(summary);
        dest.writeString(audioUrl);
        dest.writeString(coverUrl);
        dest.writeString(imageUrl);
        dest.writeString(shareUrl);
        dest.writeString(posInfo);
        dest.writeInt(duration);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(time);
        dest.writeInt(playCount);
        dest.writeInt(clickCount);
        dest.writeInt(discussCount);
        dest.writeInt(zanCount);
        dest.writeByte((byte) (zaned ? 1 : 0));
        dest.writeLong(neighbourId);
        dest.writeString(cm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadioItemBean> CREATOR = new Creator<RadioItemBean>() {
        @Override
        public RadioItemBean createFromParcel(Parcel in) {
            return new RadioItemBean(in);
        }

        @Override
        public RadioItemBean[] newArray(int size) {
            return new RadioItemBean[size];
        }
    };

    /** Returns null for a null object. */
    public static RadioItemBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        RadioItemBean bean = new RadioItemBean();
        bean.id = json.optLong("id");
        bean.title = json.optString("title");
        // play_title falls back to the title already read, so title must be parsed first;
        // {"title":"A"} with no play_title gives playTitle "A".
        bean.playTitle = json.optString("play_title", bean.title);
        bean.author = json.optString("author");
        bean.summary = json.optString("summary");
        bean.audioUrl = json.optString("audio_url");
        bean.coverUrl = json.optString("cover_url");
        // image_url falls back to cover_url, which is read on the line above.
        bean.imageUrl = json.optString("image_url", bean.coverUrl);
        bean.shareUrl = json.optString("share_url");
        bean.posInfo = json.optString("pos_info");
        bean.duration = json.optInt("duration");
        bean.startTime = json.optLong("start_time");
        bean.endTime = json.optLong("end_time");
        // time falls back to start_time when the key is absent, so a history entry still has a
        // date to show.
        bean.time = json.optLong("time", bean.startTime);
        bean.playCount = json.optInt("play_count");
        bean.clickCount = json.optInt("click_count");
        bean.discussCount = json.optInt("discuss_count");
        bean.zanCount = json.optInt("zan_count");
        // Only the integer 1 counts as praised; 0, any other number or a missing key gives false.
        bean.zaned = json.optInt("zaned") == 1;
        bean.neighbourId = json.optLong("neighbour_id");
        bean.cm = json.optString("cm");
        return bean;
    }

    @Override
    public boolean equals(Object o) {
        // Beans with the same id are equal even if their other fields differ. This lets
        // PlayQueue's history.remove(currentItem) find an earlier entry for the same programme
        // before it is re-added at the front.
        return o instanceof RadioItemBean && ((RadioItemBean) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, so equal ids always hash
        // alike, as equals requires.
        return (int) (id ^ (id >>> 32));
    }
}
