/*
 * Turns one JSON praise entry into a PraiseRecord, copying the user fields and splitting the
 * praise time in epoch milliseconds into local year, month, day, hour and minute.
 */
package cn.ralvitor.ecalendar.tools.astro.wishing;

import java.util.Calendar;

import org.json.JSONObject;

public class PraiseRecord {
    public String userGroup="";
    public String nick="";
    public String avatar="";
    public String userKey="";
    /**
     * Starts at 1, but parseRecord overwrites it with optInt, which gives 0 when the "own" key is
     * missing.
     */
    public int own=1;
    public long praiseTime;
    public int year,month,day,hour,minute;

    /**
     * Returns null for a null object; otherwise every field is filled, with optString giving ""
     * and optInt/optLong giving 0 for absent keys.
     */
    public static PraiseRecord parseRecord(JSONObject json) {
        if(json==null){
            return null;
        }
        PraiseRecord record=new PraiseRecord();
        record.userGroup=json.optString("user_group");
        record.nick=json.optString("nick");
        record.avatar=json.optString("avatar");
        record.userKey=json.optString("userKey");
        record.own=json.optInt("own");
        record.praiseTime=json.optLong("praise_time");
        // With no praise_time, or a value of 0 or below, the date and time fields keep their
        // default 0.
        if(record.praiseTime>0) {
            Calendar calendar=Calendar.getInstance();
            calendar.setTimeInMillis(record.praiseTime);
            record.year=calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so the +1 turns the third month's value of 2 into 3.
            record.month=calendar.get(Calendar.MONTH)+1;
            record.day=calendar.get(Calendar.DAY_OF_MONTH);
            record.hour=calendar.get(Calendar.HOUR_OF_DAY);
            record.minute=calendar.get(Calendar.MINUTE);
        }
        return record;
    }
}
