package cn.ralvitor.ecalendar.tools.locked;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The notebook's gesture lock: the pattern (a sequence of cells 1-9 of a 3x3 grid) is kept only
 * as its SHA-256 hash. While a pattern is set the notebook is locked.
 */
public class LockedScreenManager {
    private static final String PREFS = "note_lock";
    private static final String KEY_PATTERN = "pattern_hash";
    /** Fewest cells a pattern has. */
    public static final int MIN_CELLS = 4;

    private final SharedPreferences prefs;

    public LockedScreenManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLocked() {
        return prefs.contains(KEY_PATTERN);
    }

    /** Called before a new pattern is drawn; a half-finished one is forgotten by the screen. */
    public void prepareNewPassword() {
    }

    public void setPattern(String pattern) {
        prefs.edit().putString(KEY_PATTERN, hash(pattern)).apply();
    }

    public boolean checkPattern(String pattern) {
        return isLocked() && hash(pattern).equals(prefs.getString(KEY_PATTERN, ""));
    }

    /** Removes the pattern, which unlocks the notebook. */
    public void resetLock() {
        prefs.edit().remove(KEY_PATTERN).apply();
    }

    static String hash(String pattern) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(pattern.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
