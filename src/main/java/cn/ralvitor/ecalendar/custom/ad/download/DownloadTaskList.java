package cn.ralvitor.ecalendar.custom.ad.download;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.custom.ad.download.info.DownloadInfo;

import java.util.ArrayList;

/**
 * Process-wide download list keyed by downloadUrl; every method reads and writes the one static
 * list.
 */
public class DownloadTaskList {
    public static ArrayList<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
    public static int maxDownloads;
    public static int maxRetries;

    static {
        DownloadTaskList.maxDownloads = 3;
        DownloadTaskList.maxRetries = 3;
    }

    /**
     * Priority just above the highest in the list, never below 50: empty list gives 50, and
     * priorities 55 and 60 give 61.
     */
    public static int nextOrder() {
        int i = 49;
        for (DownloadInfo info : DownloadTaskList.tasks) {
            if (info.priority > i) {
                i = info.priority;
            }
        }
        return i + 1;
    }

    /**
     * Writes totalBytes on the first task with this URL. The loop stops at the match, so i < size
     * exactly when one was found.
     */
    public static boolean updateStatus(final String url, final int size) {
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(url)) {
                    final DownloadInfo downloadInfo = DownloadTaskList.tasks.get(i);
                    downloadInfo.totalBytes = size;
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return i < DownloadTaskList.tasks.size();
    }

    /**
     * Writes n into lastUpdate of the first matching task.
     */
    public static boolean updateProgress(final String s, final int n) {
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(s)) {
                    DownloadTaskList.tasks.get(i).lastUpdate = n;
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        return i < DownloadTaskList.tasks.size();
    }

    /**
     * The code goes into progress, the same field addTask checks for 404.
     */
    public static boolean updateErrorCode(final String s, final int n) {
        boolean b = false;
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(s)) {
                    DownloadTaskList.tasks.get(i).progress = n;
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        if (i < DownloadTaskList.tasks.size()) {
            b = true;
        }
        return b;
    }

    public static boolean updatePath(final String s, final String deeplink) {
        boolean b = false;
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(s)) {
                    DownloadTaskList.tasks.get(i).deepLink = deeplink;
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        if (i < DownloadTaskList.tasks.size()) {
            b = true;
        }
        return b;
    }

    /**
     * Adds a task unless one with the same URL, or both with the same non-empty title, already
     * exists.
     */
    public static void addTask(final DownloadInfo downloadInfo) {
        boolean b = false;
        for (final DownloadInfo downloadInfo2 : DownloadTaskList.tasks) {
            if (downloadInfo2.downloadUrl.equals(downloadInfo.downloadUrl)) {
                // A duplicate URL whose progress is 404 is reset so it can run again.
                if (downloadInfo2.progress == 404) {
                    downloadInfo2.progress = 0;
                    downloadInfo2.lastUpdate = 0L;
                    downloadInfo2.totalBytes = 1L;
                }
                b = true;
                break;
            }
            // Reached only for entries with a different URL. A missing title on either side
            // means the titles cannot match, so the next entry is checked.
            if (downloadInfo.prefetchTask == null || StringUtils.isEmptyOrNull(downloadInfo.prefetchTask.title)) {
                continue;
            }
            if (downloadInfo2.prefetchTask == null || StringUtils.isEmptyOrNull(downloadInfo2.prefetchTask.title)) {
                continue;
            }
            if (!downloadInfo.prefetchTask.title.equals(downloadInfo2.prefetchTask.title)) {
                continue;
            }
            b = true;
        }
        if (!b) {
            DownloadTaskList.tasks.add(downloadInfo);
        }
    }

    /**
     * Never returns null. A miss yields a fresh DownloadInfo that is not in the list.
     */
    public static DownloadInfo findTask(final String url) {
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(url)) {
                    return DownloadTaskList.tasks.get(i);
                }
                ++i;
            } else {
                break;
            }
        }
        return new DownloadInfo();
    }

    public static boolean removeTask(final String s) {
        boolean b = false;
        // size before removal, so a removed entry still counts as found
        final int size = DownloadTaskList.tasks.size();
        int i = 0;
        while (true) {
            if (i < size) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(s)) {
                    // Only the first task with this URL is removed.
                    DownloadTaskList.tasks.remove(i);
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        if (i < size) {
            b = true;
        }
        return b;
    }
}
