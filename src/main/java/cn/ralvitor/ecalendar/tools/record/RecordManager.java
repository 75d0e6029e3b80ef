package cn.ralvitor.ecalendar.tools.record;

import cn.ralvitor.ecalendar.bean.AdDex24Bean;

import java.util.ArrayList;

/**
 * Holds the banner items of the records page between screens. The banners come from the ad
 * service, which this build has none of, so nothing is cached.
 */
public class RecordManager {

    public static class CachedData {
        public ArrayList<AdDex24Bean> items = new ArrayList<>();
    }

    private static RecordManager instance;
    private CachedData cachedData;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public CachedData getCachedData() {
        return cachedData;
    }
}
