package cn.ralvitor.ecalendar.remind;

/**
 * Result of loading a reminder's record: the record, or a message when there is none.
 */
public interface RemindListener {
    void onError(String msg);

    void onDataLoaded(Object obj);
}
