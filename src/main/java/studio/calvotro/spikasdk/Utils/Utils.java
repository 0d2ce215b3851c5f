/*
 * Looks up a MIME type from a URL's file extension, and holds the string constants the Retrofit
 * interface uses for endpoint paths and header names.
 */
package studio.calvotro.spikasdk.Utils;

import android.webkit.MimeTypeMap;

public class Utils {
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // The result stays null when no extension is found or the platform has no MIME type
            // for it.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static class Const {
        public static class Api {
            public static final String SIGN_IN = "user/signin";
            public static final String MESSAGE_SEND = "message/send";
            public static final String GET_MESSAGES = "message/list/{roomId}/{lastMessageId}/{direction}";
            public static final String UPLOAD_FILE = "file/upload";
            public static final String DOWNLOAD_FILE = "file/download/{fileId}";
        }

        public static class ApiKey {
            public static final String ACCESS_TOKEN = "access-token";
        }

        public static class HeaderKey {
            public static final String API_KEY = "apikey";
            public static final String ACCESS_TOKEN = "access-token";
        }
    }
}
