/*
 * Streams a file into an OkHttp request body in 4 KB chunks, with an optional listener that is
 * given progress after every chunk written to the sink.
 */
package com.dordarex.spikaenterprisev2.api.retrofit_file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * Request body that streams a file and reports, after each written chunk, the percentage and the
 * number of bytes written so far. The callback runs on the thread that sends the request.
 */
public class ProgressRequestBody extends RequestBody {

    /**
     * Chunk size; a 10,000-byte file is written as 4096, 4096 and 1808 bytes, giving three
     * progress callbacks.
     */
    private static final int BUFFER_SIZE = 4096;

    private final File file;
    private final String contentType;
    private final UploadCallbacks listener;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage, long bytesCopied);
    }

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        // File.length() returns 0 for a missing file, and writeTo then fails with
        // FileNotFoundException when it opens the stream.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                uploaded += read;
                if (listener != null) {
                    // The multiply happens on a long before dividing, so 4096 of 10,000 bytes
                    // gives 409,600 / 10,000 = 40 rather than 0. The length check keeps the
                    // division away from zero.
                    int percentage = fileLength > 0 ? (int) (100 * uploaded / fileLength) : 100;
                    listener.onProgressUpdate(percentage, uploaded);
                }
            }
        } finally {
            // Runs even when a sink write throws, so the file handle is released on a failed
            // upload.
            in.close();
        }
    }
}
