/*
 * Plain stand-in written for this project from its callers: a download of the maker's
 * app-download service, as its listeners receive it.
 */
package suishen.mobi.market.download;

public class DownloadInfo {
}
