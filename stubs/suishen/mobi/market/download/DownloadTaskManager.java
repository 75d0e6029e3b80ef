/*
 * Plain stand-in written for this project from its callers: the running downloads of the maker's
 * app-download service. The stand-in service runs none, so the list stays empty.
 */
package suishen.mobi.market.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTaskManager {

    public static final List<String> downloadingTasks = new CopyOnWriteArrayList<>();

    private DownloadTaskManager() {
    }
}
