/*
 * Builds the multipart part named "file" for an upload, using the file's own name as the filename
 * and a ProgressRequestBody as its content, and passes that body's progress callbacks on to the
 * caller's UploadProgressListener.
 */
package com.dordarex.spikaenterprisev2.api.retrofit_file;

import java.io.File;

import okhttp3.MultipartBody;

public class UploadFileHelper {

    public static MultipartBody.Part getMultipart(final String filePath, String contentType, final UploadProgressListener listener) {
        File file = new File(filePath);
        ProgressRequestBody fileBody = new ProgressRequestBody(file, contentType, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage, long bytesCopied) {
                // onProgress receives the byte count narrowed to int, not the percentage;
                // fileFinish runs on each update that reports 99 percent or more.
                listener.onProgress((int) bytesCopied);
                if (percentage >= 99) {
                    listener.fileFinish();
                }
            }
        });

        MultipartBody.Part filePart =
                MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        return filePart;
    }

    public interface UploadProgressListener {
        void onProgress(int readyData);
        void fileFinish();
    }
}
