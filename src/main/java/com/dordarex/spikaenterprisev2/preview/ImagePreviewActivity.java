/*
 * Shows one image full-screen with pinch zoom and caches it under the image folder. A start
 * overload passes the image URL plus one source model, and onCreate picks a cache file name from
 * whichever model arrived, checking user, room, group, file and then message. If a cached file
 * over 50 bytes exists it goes straight to showImage. Otherwise DownloadFileManager fetches the
 * URL into that file while the percent label tracks progress. showImage decodes the file, attaches
 * zooming and loads it into the PhotoView, hiding the loading views once loading finishes or
 * fails.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.api.DownloadFileManager;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.models.FileModel;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewActivity extends BaseActivity {

    @Bind(R.id.percentLoading) TextView percentLoading;
    @Bind(R.id.progressBarLoading) ProgressBar progressBarLoading;
    @Bind(R.id.photoIv) PhotoView photoIv;

    String imageUrl;
    Message message;
    UserModel userModel;
    RoomModel roomModel;
    GroupModel groupModel;
    FileModel fileModel;
    /**
     * Total size reported by onSetMax. onProgress divides by it, so it must be stored before
     * progress arrives.
     */
    int maxToDownload;

    /**
     * Each overload stores the URL under "IMAGE" and its model under its own key, so onCreate
     * finds just one of the models non-null.
     */
    public static void start(Context context, String image, Message message){
        Intent intent= new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("IMAGE",image);
        intent.putExtra("MESSAGE",message);
        startActivityFromLeft(context,intent);
    }

    public static void start(Context context, String image, UserModel user){
        Intent intent= new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("IMAGE",image);
        intent.putExtra("USER",user);
        startActivityFromLeft(context,intent);
    }

    public static void start(Context context, String image, RoomModel roomModel){
        Intent intent= new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("IMAGE",image);
        intent.putExtra("ROOM",roomModel);
        startActivityFromLeft(context,intent);
    }

    public static void start(Context context, String image, GroupModel groupModel){
        Intent intent= new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("IMAGE",image);
        intent.putExtra("GROUP",groupModel);
        startActivityFromLeft(context,intent);
    }

    public static void start(Context context, String image, FileModel fileModel){
        Intent intent= new Intent(context, ImagePreviewActivity.class);
        intent.putExtra("IMAGE",image);
        intent.putExtra("FILE",fileModel);
        startActivityFromLeft(context,intent);
    }

    /**
     * Drops any directory part and keeps only the last name segment.
     */
    private static String fileNameOf(String name) {
        return new File(name).getName();
    }

    private static void startActivityFromLeft(Context context,Intent intent) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityFromLeft(intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._m_activity_preview_photo);
        setToolbar(R.id.tToolbar,R.layout.custom_home_toolbar);
        ButterKnife.bind(this);

        showOnlyMenuToolbar();
        setMenuLikeBack();

        imageUrl  = getIntent().getStringExtra("IMAGE");
        message = getIntent().getParcelableExtra("MESSAGE");
        userModel = getIntent().getParcelableExtra("USER");
        roomModel = getIntent().getParcelableExtra("ROOM");
        groupModel = getIntent().getParcelableExtra("GROUP");
        fileModel = getIntent().getParcelableExtra("FILE");

        percentLoading.setText("0%");
        final File fileImage;
        // Avatars are cached as creation time plus server name, and attached files as id plus
        // name.
        if (userModel!=null) {
            fileImage = new File(Utils.getImageFolderPath() + "/" + fileNameOf(userModel.created+ userModel.avatar.picture.nameOnServer));
        }else if (roomModel!=null) {
            fileImage = new File(Utils.getImageFolderPath() + "/" + fileNameOf(roomModel.created + roomModel.avatar.picture.nameOnServer));
        }else if (groupModel!=null) {
            fileImage = new File(Utils.getImageFolderPath() + "/" + fileNameOf(groupModel.created + groupModel.avatar.picture.nameOnServer));
        }else if (fileModel!=null) {
            fileImage = new File(Utils.getImageFolderPath() + "/" + fileNameOf(fileModel.file.id + fileModel.file.name));
        }else {
            // Without an attached file, the message text is taken as a path or URL: text
            // "x/y/cat.png" with created 123 gives "from_web_123_cat.png".
            if (message.file==null){
                String[] str = message.message.split("/");
                String smallName= str[str.length-1];
                fileImage = new File(Utils.getImageFolderPath() + "/" + fileNameOf("from_web_" + message.created+"_"+smallName));
            }else {
                fileImage = new File(Utils.getImageFolderPath() + "/" + fileNameOf(message.file.file.id + message.file.file.name));
            }
        }

        // Files of 50 bytes or less are treated as absent and downloaded again.
        if (fileImage.exists() && fileImage.length()>50) {
            showImage(fileImage);
        } else {
            DownloadFileManager.downloadVideo(getActivity(), imageUrl, fileImage, new DownloadFileManager.OnDownloadListener() {
                @Override
                public void onStart() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentLoading.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onSetMax(int max) {
                    maxToDownload = max;
                }

                @Override
                public void onProgress(final int current) {
                    // Fraction of the total: 512 of 2048 gives 0.25, shown as "25%".
                    double currentProgress = (double) current / (double) maxToDownload;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentLoading.setText((int) (currentProgress * 100) + "%");
                        }
                    });

                }

                @Override
                public void onFinishDownload() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            percentLoading.setText("100%");
                        }
                    });
                }

                @Override
                public void onResponse(boolean isSuccess, String pathToFile) {
                    // A failure or a missing path only hides the loading views and leaves the
                    // image empty.
                    if (isSuccess && pathToFile!=null){
                        showImage(new File(pathToFile));
                    }else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                                findViewById(R.id.percentLoading).setVisibility(View.GONE);
                            }
                        });
                    }
                }
            });
        }

        setToolbarTitle(getString(R.string.preview));
    }

    private void showImage(File fileImage){

        // The full decode serves as a readability test, since decodeFile returns null for a file
        // it cannot decode.
        Bitmap myBitmap = BitmapFactory.decodeFile(fileImage.getAbsolutePath());

        if (myBitmap==null) {
            findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
            findViewById(R.id.percentLoading).setVisibility(View.GONE);
        }else {
            int width = getActivity().getResources().getDisplayMetrics().heightPixels;
            int height = getActivity().getResources().getDisplayMetrics().widthPixels;

            PhotoView photoSpika = (PhotoView) findViewById(R.id.photoIv);

            // The attacher enables pinch zoom up to 5 times the fitted size.
            PhotoViewAttacher mAttacher = new PhotoViewAttacher(photoSpika);
            mAttacher.setMaximumScale(5);

            // Each of the three branches makes the same call with the same callback, so the size
            // test does not change how the image is loaded.
            if (myBitmap.getWidth()> height) {
                // Success and error both hide the progress views, so the loading indicators never
                // stay up after loading ends.
                UtilsImage.setImageWithFileLoaderAndCallback(photoSpika, -1,null, fileImage, new UtilsImage.ImageCallback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                        findViewById(R.id.percentLoading).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                        findViewById(R.id.percentLoading).setVisibility(View.GONE);
                    }
                });
            } else if (myBitmap.getHeight()>width){
                UtilsImage.setImageWithFileLoaderAndCallback(photoSpika, -1,null, fileImage, new UtilsImage.ImageCallback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                        findViewById(R.id.percentLoading).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                        findViewById(R.id.percentLoading).setVisibility(View.GONE);
                    }
                });
            }else {
                UtilsImage.setImageWithFileLoaderAndCallback(photoSpika, -1,null, fileImage, new UtilsImage.ImageCallback() {
                    @Override
                    public void onSuccess() {
                        findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                        findViewById(R.id.percentLoading).setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        findViewById(R.id.progressBarLoading).setVisibility(View.GONE);
                        findViewById(R.id.percentLoading).setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
