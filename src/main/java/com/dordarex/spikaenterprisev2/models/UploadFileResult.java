package com.dordarex.spikaenterprisev2.models;

/**
 * Answer to a file upload: the stored file and its thumbnail.
 */
public class UploadFileResult extends BaseModel {

    /**
     * May be null; callers check it before they build a message.
     */
    public FileModel data;
}
