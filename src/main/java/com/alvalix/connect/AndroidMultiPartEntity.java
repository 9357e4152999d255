/*
 * Wraps the output stream a multipart HTTP body is written into so that bytes are counted as they
 * pass through, and the running total is reported to a listener after each write. The entity
 * stores only the listener. Its writeTo swaps in a new counting stream and hands it to the
 * superclass, which does the actual multipart encoding.
 */
package com.alvalix.connect;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode,
                                  final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary,
                                  final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    /**
     * A new CountingOutputStream is built on each call, so the reported total starts again at zero
     * every time the body is written.
     */
    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public static interface ProgressListener {
        void transferred(long progress);
    }

    /**
     * Forwards every write to the wrapped stream and keeps a cumulative byte count in transferred.
     * The listener must be non-null: a null one throws only after the bytes have already been
     * written.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out,
                                    final ProgressListener listener) {
            super(out);
            this.listener = listener;
            transferred = 0;
        }

        /**
         * Writes the whole slice to the wrapped stream in one call rather than byte by byte. The
         * listener gets the cumulative total, not len; for example, writes of 100 and then 50
         * bytes report 100 and then 150.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            this.listener.transferred(transferred);
        }

        /**
         * The single-byte path adds exactly one to the same counter, so mixed write calls still
         * produce one consistent total.
         */
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            this.listener.transferred(transferred);
        }
    }

}
