package cn.ralvitor.ecalendar.manager;

/** Bytes written so far of a ProgressMultipartEntity, against its whole length. */
public interface ProgressListener {
    void onProgress(long transferred, long total);
}
