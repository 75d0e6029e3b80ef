package cn.ralvitor.eloader.core;

import java.io.File;
import java.security.MessageDigest;

/** The disk cache of downloaded images: one file a key, named by the key's MD5. */
public class CacheIndex {
    private final File directory;

    public CacheIndex(File directory) {
        this.directory = directory;
    }

    /** The file that will hold the key's image. */
    public File getFile(String key) {
        return new File(directory, md5(key));
    }

    /** The path of the key's cached file, or null when it is not cached. */
    public String getFilename(String key) {
        if (key == null) {
            return null;
        }
        File file = getFile(key);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
