/*
 * Provides a lazily created shared instance whose resetNewPhotoState zeroes the stored
 * lastNewPhotoTime preference and empties the checkPhotos list kept by AlbumDataManager.
 */
package cn.ralvitor.ecalendar.tools.album;

import cn.ralvitor.ecalendar.common.ApplicationManager;
import cn.ralvitor.ecalendar.common.AppPreferences;

public class LocalPhotoManager {

    private static LocalPhotoManager instance;

    public static LocalPhotoManager getInstance() {
        if (instance == null) {
            synchronized (LocalPhotoManager.class) {
                if (instance == null) {
                    instance = new LocalPhotoManager();
                }
            }
        }
        return instance;
    }

    private static final String[] mediaColumns = new String[]{"_data", "_display_name", "latitude", "longitude",
            "_id", "orientation", "date_added"};

    /**
     * Both steps run together: the preference is set to 0, and the shared list is cleared in
     * place, so anyone holding that list sees it empty.
     */
    public void resetNewPhotoState() {
        AppPreferences.getInstance(ApplicationManager.appContext).setLong("lastNewPhotoTime", 0L);
        AlbumDataManager.getInstance().getCheckPhotos().clear();
    }
}
