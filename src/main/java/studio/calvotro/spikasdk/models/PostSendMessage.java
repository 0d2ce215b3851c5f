/*
 * Request body for sending a message to a target, with optional attachment metadata.
 */
package studio.calvotro.spikasdk.models;

public class PostSendMessage {
    public String message;
    public String target;
    public String messageType;
    public String targetType;
    public File file;

    /**
     * Pairs the main file's metadata with its thumbnail's metadata, and both use the FileInside
     * shape.
     */
    public static class File {
        public FileInside file;
        public FileInside thumb;
    }

    public static class FileInside {
        public String id;
        public String name;
        public int size;
        public String mimeType;
    }

}
