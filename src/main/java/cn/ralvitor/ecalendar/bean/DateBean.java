/*
 * Carries a single long through a Parcel, so a day can be passed in intents or bundles.
 */
package cn.ralvitor.ecalendar.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a date range, as the time in milliseconds of its start.
 */
public class DateBean implements Parcelable {
    public long time;

    public DateBean() {
    }

    /**
     * Must read the same fields in the same order that writeToParcel writes them; here that is one
     * long.
     */
    protected DateBean(Parcel in) {
        time = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DateBean> CREATOR = new Creator<DateBean>() {
        @Override
        public DateBean createFromParcel(Parcel in) {
            return new DateBean(in);
        }

        @Override
        public DateBean[] newArray(int size) {
            return new DateBean[size];
        }
    };
}
