package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.content.Intent;

/**
 * The photo picker of the room screens (CreateRoomOrConversationActivity, RoomDetailsActivity):
 * the chat's photo preview, returning the scaled JPEG as "PATH_OF_PHOTO_INTENT" (request 3). The
 * caller owns that file.
 */
public class CameraPhotoPreviewActivity extends com.dordarex.spikaenterprisev2.chat.CameraPhotoPreviewActivity {

    public static void starCameraPhotoPreviewActivity(Activity activity) {
        start(activity, CameraPhotoPreviewActivity.class, false);
    }

    public static void starCameraFromGalleryPhotoPreviewActivity(Activity activity) {
        start(activity, CameraPhotoPreviewActivity.class, true);
    }

    /**
     * This override puts only the scaled path in the result; originalPath is not passed on to the
     * room screens.
     */
    @Override
    protected void putResult(Intent intent, String originalPath, String scaledPath) {
        intent.putExtra("PATH_OF_PHOTO_INTENT", scaledPath);
    }
}
