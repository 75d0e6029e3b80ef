package cn.ralvitor.ecalendar.custom.ad.download;

/** The ad app downloads; a {@link DownloadTask} reports its steps to a {@link DownloadListener}. */
public class AdDownLoadService {

    public interface DownloadListener {
        void onStart(String url);

        void onStop(String url);

        void onError(String url);

        void onExtract(String url);

        void onComplete(String path, String url);
    }
}
