/*
 * Keeps a process-wide static list of DownloadInfo entries, together with download limits. Each
 * lookup or update walks the list in insertion order and acts on the first entry whose downloadUrl
 * equals the given URL, returning whether one was found. addTask rejects a new entry that shares a
 * URL or a non-empty prefetch title with a stored one. nextOrder derives the next priority from
 * the entries present.
 */
package cn.ralvitor.ecalendar.custom.ad.download;

import cn.ralvitor.ecalendar.common.util.StringUtils;
import cn.ralvitor.ecalendar.custom.ad.download.info.DownloadInfo;

import java.util.ArrayList;

public class DownloadTaskList {
    /**
     * Shared through static access by every caller; insertion order is the order in which all
     * lookups search.
     */
    public static ArrayList<DownloadInfo> tasks = new ArrayList<DownloadInfo>();
    public static int maxDownloads;
    public static int maxRetries;

    static {
        // Both limits are set to 3 when the class loads; they are public, so other code may
        // reassign them.
        DownloadTaskList.maxDownloads = 3;
        DownloadTaskList.maxRetries = 3;
    }

    /**
     * Returns one more than the highest priority, with 49 as the floor. An empty list gives 50,
     * and priorities 30 and 62 give 63.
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
     * Stores size into totalBytes of the first matching entry. The loop exits with i at the match
     * or at the list size, so the return is true only when a match was found.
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
     * Writes downloadedBytes into lastUpdate of the first matching task.
     */
    public static boolean updateProgress(final String url, final int downloadedBytes) {
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(url)) {
                    DownloadTaskList.tasks.get(i).lastUpdate = downloadedBytes;
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        // False means no entry has this URL and nothing was changed.
        return i < DownloadTaskList.tasks.size();
    }

    /**
     * Stores code in the progress field of the first matching entry. addTask treats a progress of
     * 404 as the signal to reset an entry.
     */
    public static boolean updateErrorCode(final String url, final int code) {
        boolean found = false;
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(url)) {
                    DownloadTaskList.tasks.get(i).progress = code;
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        if (i < DownloadTaskList.tasks.size()) {
            found = true;
        }
        return found;
    }

    /**
     * Stores deeplink in deepLink of the first matching entry; it returns false and changes
     * nothing when the URL is absent.
     */
    public static boolean updatePath(final String url, final String deeplink) {
        boolean found = false;
        int i = 0;
        while (true) {
            if (i < DownloadTaskList.tasks.size()) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(url)) {
                    DownloadTaskList.tasks.get(i).deepLink = deeplink;
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        if (i < DownloadTaskList.tasks.size()) {
            found = true;
        }
        return found;
    }

    /**
     * The new entry is added only when no stored entry has the same URL and none shares its
     * non-empty prefetch title. When a URL matches and that entry's progress is 404, the stored
     * entry is reset to progress 0, lastUpdate 0 and totalBytes 1, and it is kept in place of the
     * new one.
     */
    public static void addTask(final DownloadInfo downloadInfo) {
        boolean exists = false;
        for (final DownloadInfo existing : DownloadTaskList.tasks) {
            if (existing.downloadUrl.equals(downloadInfo.downloadUrl)) {
                if (existing.progress == 404) {
                    existing.progress = 0;
                    existing.lastUpdate = 0L;
                    existing.totalBytes = 1L;
                }
                exists = true;
                break;
            }
            // Reached only for entries with a different URL. A missing title on either side
            // means the titles cannot match, so the next entry is checked.
            if (downloadInfo.prefetchTask == null || StringUtils.isEmptyOrNull(downloadInfo.prefetchTask.title)) {
                continue;
            }
            if (existing.prefetchTask == null || StringUtils.isEmptyOrNull(existing.prefetchTask.title)) {
                continue;
            }
            if (!downloadInfo.prefetchTask.title.equals(existing.prefetchTask.title)) {
                continue;
            }
            // A title match marks a duplicate, but the loop goes on. A later entry with the same
            // URL and progress 404 is therefore still reset.
            exists = true;
        }
        if (!exists) {
            DownloadTaskList.tasks.add(downloadInfo);
        }
    }

    /**
     * A miss returns a fresh DownloadInfo that is not in the list, so callers always get a
     * non-null value, but changes to it are not stored.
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

    /**
     * Removes only the first entry whose downloadUrl equals url.
     */
    public static boolean removeTask(final String url) {
        boolean found = false;
        // size before removal, so a removed entry still counts as found
        final int size = DownloadTaskList.tasks.size();
        int i = 0;
        while (true) {
            if (i < size) {
                if (DownloadTaskList.tasks.get(i).downloadUrl.equals(url)) {
                    // Breaking right after the removal keeps the index from reading past the end
                    // of the shortened list.
                    DownloadTaskList.tasks.remove(i);
                    break;
                }
                ++i;
            } else {
                break;
            }
        }
        if (i < size) {
            found = true;
        }
        return found;
    }
}
