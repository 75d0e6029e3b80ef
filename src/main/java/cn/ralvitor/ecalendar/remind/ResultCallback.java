package cn.ralvitor.ecalendar.remind;

/**
 * Result of a server request: the parsed data, or a failure message.
 */
public interface ResultCallback {
    void onSuccess(Object obj);

    void onFail(String msg);
}
