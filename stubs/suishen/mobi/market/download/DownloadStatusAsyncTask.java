/*
 * Plain stand-in written for this project from its callers: reports an install to the maker's
 * tracking urls. The stand-in sends nothing.
 */
package suishen.mobi.market.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadStatusAsyncTask {

    private List<String> trackUrls = new ArrayList<>();

    public void setTrackUrls(List<String> trackUrls) {
        this.trackUrls = trackUrls;
    }

    public void execute() {
    }
}
