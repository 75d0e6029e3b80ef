/*
 * Plain stand-in written for this project from its callers: progress of a download of the
 * maker's app-download service.
 */
package suishen.mobi.market.download;

public class DownloadProgress {
}
