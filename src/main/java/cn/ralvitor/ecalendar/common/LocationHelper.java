package cn.ralvitor.ecalendar.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.ralvitor.ecalendar.bean.CityBean;

/**
 * Finds where the device is with Android's location service (its last known position) and tells
 * the listeners, by the tag each was registered under. The position carries no city: the city
 * fields stay empty, the city told after the position is an empty one, and the listeners decide
 * what to do without one. Without permission or a known position, the listeners get
 * onLocationError.
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLocationChanged(String provinceName, String cityOriginalName, String cityName,
                               String locKey, String lon, String lat, String locType);

        void onCityChanged(CityBean city);

        void onLocationError();
    }

    private static LocationHelper instance;

    private final Context context;
    private final Map<String, LocationCallback> listeners = new LinkedHashMap<>();
    private final Map<String, LocationCallback> weatherListeners = new LinkedHashMap<>();

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /** Drops the helper and its listeners (when the app resets). */
    public static synchronized void reset() {
        instance = null;
    }

    /** Keeps the listener for every later position. */
    public void addListener(String tag, LocationCallback callback) {
        listeners.put(tag, callback);
    }

    /** Keeps the listener that updates the weather of the located city. */
    public void setWeatherListener(String tag, LocationCallback callback) {
        weatherListeners.put(tag, callback);
    }

    /** Looks the position up now and tells this listener and the kept ones. */
    public void requestLocation(String tag, LocationCallback callback) {
        if (callback != null) {
            listeners.put(tag, callback);
        }
        Location location = lastKnownLocation();
        LocationCallback[] all = allListeners();
        for (LocationCallback listener : all) {
            if (location == null) {
                listener.onLocationError();
            } else {
                listener.onLocationChanged("", "", "", "", String.valueOf(location.getLongitude()),
                        String.valueOf(location.getLatitude()), location.getProvider());
                listener.onCityChanged(new CityBean());
            }
        }
    }

    /** Forgets the listeners; nothing more is reported. */
    public void stopLocation() {
        listeners.clear();
    }

    private LocationCallback[] allListeners() {
        Map<String, LocationCallback> all = new LinkedHashMap<>(listeners);
        all.putAll(weatherListeners);
        return all.values().toArray(new LocationCallback[0]);
    }

    @SuppressLint("MissingPermission")
    private Location lastKnownLocation() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager == null) {
                return null;
            }
            Location best = null;
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }
}
