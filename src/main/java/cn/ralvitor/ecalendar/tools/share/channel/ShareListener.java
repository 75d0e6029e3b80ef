package cn.ralvitor.ecalendar.tools.share.channel;

/** What a share channel reports: started, handed over, a result (0 is success) and messages. */
public interface ShareListener {
    void onStart();

    void onComplete();

    void onResult(int code, String msg);

    void onMessage(String msg);
}
