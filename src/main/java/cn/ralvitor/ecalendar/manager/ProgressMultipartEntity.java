/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the target stream in a
 * ProgressOutputStream, which passes every byte on and gives the listener the running count and
 * the total length.
 */
package cn.ralvitor.ecalendar.manager;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity {

    private final ProgressListener listener;
    private long                   contentLength = 0;

    public ProgressMultipartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // The length is computed once and reused on later writes; 0 means it has not been computed
        // yet.
        if (contentLength == 0) {
            contentLength = this.getContentLength();
        }
        super.writeTo(new ProgressOutputStream(outstream, contentLength, listener));
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long                   transferred;
        private long                   total;

        public ProgressOutputStream(OutputStream out, long total, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.total = total;
            transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            // The listener may be null, in which case bytes are only counted.
            if (this.listener != null) {
                this.listener.onProgress(this.transferred, total);
            }
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            if (this.listener != null) {
                this.listener.onProgress(this.transferred, total);
            }
        }
    }

    public interface ProgressListener {

        void onProgress(long transferred, long total);
    }
}
