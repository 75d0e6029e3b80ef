/*
 * Holds one record-style row from the shared calendar table and turns its extra JSON into the
 * typed bean its kind needs, chosen by lineType and subCatId in applyExtraData. Notes, tasks and
 * notice rows are folded into recordData, so the media, place and count helpers read only that
 * bean. The format methods then rewrite title and note for list display, and setNextTimeFrom picks
 * the start time from a times list in data. applyExtraData has to run before formatting, since the
 * generated titles depend on the media it loads.
 */
package cn.ralvitor.ecalendar.refactoring.bean;

import android.text.TextUtils;

import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.manager.CalendarUtils;
import cn.ralvitor.ecalendar.play.R;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataAlarmBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestival4BirBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFestivalBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataFlightBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataMoreTimesBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataNoteBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataNoticeBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataRecordBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.DataTaskBean;
import cn.ralvitor.ecalendar.refactoring.bean.data.MediaItem;
import cn.ralvitor.ecalendar.refactoring.bean.data.SysCalendarDataBean;
import cn.ralvitor.ecalendar.tools.systemcalendar.SystemCalendarEvent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class EcalendarTableDataRecordBean extends EcalendarTableDataBean {

    /**
     * Shared target for records and for note, task and notice rows; getDataStr serializes only
     * this bean, whatever the row kind.
     */
    public DataRecordBean recordData;
    public DataAlarmBean alarmData;
    public DataFestivalBean festivalData;
    public DataFestival4BirBean birthdayData;
    public DataMoreTimesBean moreTimesData;
    public DataFlightBean flightData;
    public SysCalendarDataBean sysCalendarData;
    public SystemCalendarEvent calendarHelper;
    /**
     * applyExtraData clears this for subCatId 5017 and 5019 rows.
     */
    public boolean hasLayoutPrefs;

    public String getDataStr() {
        if (recordData == null) {
            recordData = new DataRecordBean();
        }
        return recordData.getDataStr();
    }

    /**
     * Passes limit true, so a title taken from title or note in fillTitle is cut to 60 characters.
     * Newlines are replaced after formatting, so generated text is flattened too; rows of any
     * other lineType only get the newline replacement.
     */
    public void formatTextWithTitle(){
        if (lineType == 1) {
            applyNoteFormat();
        } else if (lineType == 8) {
            fillTitle(true);
        }
        title = title.replace("\n", " ");
        note = note.replace("\n", " ");
    }

    /**
     * Same as formatTextWithTitle, except that fillTitle keeps the full text instead of cutting it
     * at 60 characters.
     */
    public void formatTextWithoutTitle(){
        if (lineType == 1) {
            applyNoteFormat();
        } else if (lineType == 8) {
            fillTitle(false);
        }
        title = title.replace("\n", " ");
        note = note.replace("\n", " ");
    }

    /**
     * Branch order matters: lineType 8 and 2 are tested before subCatId, so a 5001 row with
     * lineType 8 is parsed as a record, not an alarm.
     */
    @Override
    public void applyExtraData(String json) {
        if (8 == lineType) {//1.如果是记录，直接取出内容
            if (recordData == null) {
                recordData = new DataRecordBean();
            }
            recordData.json2DataBean(json);
        }else if (2 == lineType) {//2.如果是节日
            if (subCatId == 1003) {//生日
                if (birthdayData == null) {
                    birthdayData = new DataFestival4BirBean();
                }
                birthdayData.json2DataBean(json);
            } else {
                if (festivalData == null) {
                    festivalData = new DataFestivalBean();
                }
                festivalData.json2DataBean(json);
            }
        }else if (5001 == subCatId) {//闹钟数据解析
            if (alarmData == null) {
                alarmData = new DataAlarmBean();
            }
            alarmData.json2DataBean(json);
        } else {//其他类型解析到记录数据中
            if (recordData == null) {
                recordData = new DataRecordBean();
            }
            // Note and task JSON go through a temporary bean, and only the fields copied below
            // reach recordData; the rest of that bean is dropped.
            if (1 == lineType) {
                DataNoteBean note = new DataNoteBean();

                note.json2DataBean(json);
                recordData.city = note.city;
                recordData.weather = note.weather;
                recordData.templ = note.templ;
                recordData.temph = note.temph;
                recordData.note_bg = note.note_bg;
                recordData.medias = note.medias;

            } else if (3 == lineType) {
                DataTaskBean task = new DataTaskBean();
                task.json2DataBean(json);

                recordData.peoples = task.peoples;
                recordData.place = task.place;
                recordData.is_allday = task.isAllDayTask ? 1 : 0;
                recordData.medias = task.medias;
                recordData.refer = task.refer;
                recordData.advances = task.advances;
                recordData.color = task.color;

                if (task.nDate != null) {
                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero-based, hence month - 1, so nDate month 3 maps to
                    // Calendar.MARCH; seconds are set to 0.
                    cal.set(task.nDate.year, task.nDate.month - 1, task.nDate.date,
                            task.nDate.hour, task.nDate.minute, 0);
                    recordData.end_date = cal.getTimeInMillis();
                }

            } else if (5006 == subCatId ||
                    5007 == subCatId ||
                    5009 == subCatId ||
                    5014 == subCatId) {//通知类数据

                DataNoticeBean notice = new DataNoticeBean();
                notice.json2DataBean(json);

                recordData.peoples = notice.peoples;
                recordData.place = notice.place;

            } else if (5017 == subCatId) {
                // These two kinds keep their data in their own bean, yet recordData has still been
                // created above, and getDataStr returns its serialization.
                hasLayoutPrefs = false;
                if (moreTimesData == null) {
                    moreTimesData = new DataMoreTimesBean();
                }
                moreTimesData.json2DataBean(json);

            } else if (5019 == subCatId) {
                hasLayoutPrefs = false;
                if (flightData == null) {
                    flightData = new DataFlightBean();
                }
                flightData.json2DataBean(json);
            }
        }

    }



    /**
     * Returns the path of the first type 1 media item in list order, or an empty string when there
     * is none.
     */
    public String getFirstImagePath() {
        if (recordData == null || recordData.medias.size() == 0) {
            return "";
        }
        for (MediaItem imgItem : recordData.medias) {
            if (imgItem.type == 1) {
                return imgItem.path;
            }
        }
        return "";
    }

    /**
     * Counts media items of type 1, the type that fillTitle and buildDefaultTitle treat as
     * pictures.
     */
    public int getPicCount() {
        if (recordData == null || recordData.medias.size() == 0) {
            return 0;
        }
        int picCount = 0;
        for (MediaItem imgItem : recordData.medias) {
            if (imgItem.type == 1) {
                picCount++;
            }
        }
        return picCount;
    }

    /**
     * Counts media items of type 2, which the title builders treat as voice.
     */
    public int getVoiceCount() {
        if (recordData == null || recordData.medias.size() == 0) {
            return 0;
        }
        int voiceCount = 0;
        for (MediaItem voiceItem : recordData.medias) {
            if (voiceItem.type == 2) {
                voiceCount++;
            }
        }
        return voiceCount;
    }

    /**
     * Prefers the place name and falls back to the address whenever the name is null or empty,
     * returning the address as it is.
     */
    public String getPlaceName() {
        if (recordData == null || recordData.place == null) {
            return "";
        }
        if (!TextUtils.isEmpty(recordData.place.name)) {
            return recordData.place.name;
        } else {
            return recordData.place.address;
        }
    }


    /**
     * Title priority: the existing title, then note if it is not blank, then a label for a single
     * media type, otherwise the no-title label. Example: two type 1 items and one type 2 item
     * count as mixed, so the no-title label is used. The blank test trims note, but the untrimmed
     * note is copied.
     */
    public void fillTitle(boolean limit) {
        int picCount = 0, voiceCount = 0, attachCount = 0;
        if (recordData != null && recordData.medias != null) {
            for (MediaItem item : recordData.medias) {
                if (item.type == 1) {
                    picCount++;
                } else if (item.type == 2) {
                    voiceCount++;
                } else if (item.type == 3) {
                    attachCount++;
                }
            }
        }
        if (!TextUtils.isEmpty(title)) {
            title = limit ? ellipsizeTo60(title) : title;
        } else if (!TextUtils.isEmpty(note.trim())) {
            title = limit ? ellipsizeTo60(note) : note;
        } else if (voiceCount <= 0 && picCount > 0 && attachCount <= 0) {
            title = ApplicationManager.appContext.getString(R.string.picNote);
        } else if (voiceCount > 0 && picCount <= 0 && attachCount <= 0) {
            title = ApplicationManager.appContext.getString(R.string.voiceNote);
        } else if (attachCount > 0 && picCount <= 0 && voiceCount <= 0) {
            title = ApplicationManager.appContext.getString(R.string.Attach_note);
        } else {
            title = ApplicationManager.appContext.getString(R.string.notitleNote);
        }
    }

    /**
     * Moves the raw note into extraText, then replaces note with a summary that buildDefaultTitle
     * builds from the original note, because note is reassigned only after that call returns. The
     * formatted title is cut to 60 characters last.
     */
    private void applyNoteFormat() {
        title = CalendarUtils.formatText(title);
        extraText = note;

        note = buildDefaultTitle();
        title = ellipsizeTo60(title);
    }

    /**
     * 生成笔记的摘要文本：优先取内容，其次取标题，否则按附件类型给出默认文字
     *
     * @return String
     */
    private String buildDefaultTitle() {
        int picCount = 0, voiceCount = 0, attachCount = 0;
        if (recordData != null && recordData.medias != null) {
            for (MediaItem item : recordData.medias) {
                if (item.type == 1) {
                    picCount++;
                } else if (item.type == 2) {
                    voiceCount++;
                } else if (item.type == 3) {
                    attachCount++;
                }
            }
        }
        String defaultTitle = "";
        // Unlike fillTitle, note wins over title here; the empty test is on note as it is, the
        // blank test on the trimmed title.
        if (!TextUtils.isEmpty(note)) {
            defaultTitle = ellipsizeTo60(note);
        } else if (!TextUtils.isEmpty(title.trim())) {
            defaultTitle = ellipsizeTo60(title);
        } else if (voiceCount <= 0 && picCount > 0 && attachCount <= 0) {
            defaultTitle = ApplicationManager.appContext.getString(R.string.picNote);
        } else if (voiceCount > 0 && picCount <= 0 && attachCount <= 0) {
            defaultTitle = ApplicationManager.appContext.getString(R.string.voiceNote);
        } else if (attachCount > 0 && picCount <= 0 && voiceCount <= 0) {
            defaultTitle = ApplicationManager.appContext.getString(R.string.Attach_note);
        } else {
            defaultTitle = ApplicationManager.appContext.getString(R.string.notitleNote);
        }
        return defaultTitle;
    }

    /**
     * Example: a 75-character text becomes its first 60 characters plus "...", 63 in all; text of
     * 60 characters or fewer comes back unchanged.
     */
    public String ellipsizeTo60(String text) {
        return text.length() > 60 ? text.substring(0, 60) + "..." : text;
    }


    /**
     * Reads the comma-separated minute-of-day values under times in data and sets startHour and
     * startMinute from the first one in list order that is at least minutesBef, or from the last
     * value if none is. Example: times "480,720,1080" with minutesBef 700 gives 12:00, and with
     * minutesBef 1100 gives 18:00.
     */
    public void setNextTimeFrom(int minutesBef) {
        // With empty data, no times key, or a parse error, the start fields keep their earlier
        // values.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(data);
            if (obj.has("times")) {
                String val = obj.getString("times");
                String[] timeStr = val.split(",");
                int i = 0, timeInt, len = timeStr.length;
                for (String nextStr : timeStr) {
                    timeInt = Integer.parseInt(nextStr);
                    if (timeInt - minutesBef >= 0) {
                        startHour = timeInt / 60;
                        startMinute = timeInt % 60;
                        return;
                    }
                    // Reached only when the last value is below minutesBef, since a qualifying
                    // value has already returned above.
                    if (i == len - 1) {
                        startHour = timeInt / 60;
                        startMinute = timeInt % 60;
                    }
                    i++;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


}
