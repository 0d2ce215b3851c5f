/*
 * Shows one image attachment in a zoomable PhotoView, reading it from a local image folder or
 * downloading it there first. newInstance stores the file details in the arguments. onCreateView
 * builds the local path from the file's id and name and rejects any path that resolves outside
 * that folder. It then shows an existing file at once, or starts a download whose callbacks update
 * the percentage label on the UI thread. showImage decodes the file, sets a zoom limit of 5 and
 * loads the image into the PhotoView, hiding the loading views once loading ends either way.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.api.DownloadFileManager;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.models.FileModelDetails;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MultiImagePreviewFragment extends BaseFragment {

    @Bind(R.id.percentLoading)
    TextView percentLoading;
    @Bind(R.id.progressBarLoading)
    ProgressBar progressBarLoading;
    @Bind(R.id.photoIv)
    PhotoView photoIv;

    /**
     * Total reported by onSetMax. onProgress divides by it to get the percentage.
     */
    int maxToDownload;

    /**
     * The details are stored in the arguments under FILE, where onCreateView reads them back.
     */
    public static MultiImagePreviewFragment newInstance(FileModelDetails fileModelDetails) {
        MultiImagePreviewFragment fragment = new MultiImagePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("FILE", fileModelDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout._m_fragment_preview_photo, container, false);
        ButterKnife.bind(this, view);

        // Starting text shown before any progress callback arrives.
        percentLoading.setText("0%");

        FileModelDetails file = (FileModelDetails) getArguments().get("FILE");

        // The id prefix gives attachments with different ids but the same name different local
        // files.
        String fileName = file.id + file.name;
        File currentFile = new File(Utils.getImageFolderPath() + "/" + fileName);
        String currentUrl = Utils.getFileUrlFromId(file.id);
        // Touch starts off so the pager, not the photo, gets swipes until the activity's lock
        // button turns it on.
        photoIv.setEnabled(false);
        // A name with parts such as ../ can make the path resolve outside the image folder. Then
        // nothing is read or downloaded, the loading views are hidden and the page stays empty.
        if (!isInsideFolder(currentFile, new File(Utils.getImageFolderPath() + "/"))) {
            progressBarLoading.setVisibility(View.GONE);
            percentLoading.setVisibility(View.GONE);
            return view;
        }
        // A file of 50 bytes or fewer counts as missing or incomplete and is downloaded again.
        if (currentFile.exists() && currentFile.length() > 50) {
            showImage(currentFile);
        } else {
            // The download writes into currentFile. View updates in these callbacks go through
            // runOnUiThread.
            DownloadFileManager.downloadVideo(getActivity(), currentUrl, currentFile,
                    new DownloadFileManager.OnDownloadListener() {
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
                        public void onProgress(int cur) {
                            // Example: cur 250 of maxToDownload 1000 gives t 0.25, which shows as
                            // 25%.
                            final double t = (double) cur / (double) maxToDownload;
                            // A fragment swiped away or closed during the download has no activity.
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    percentLoading.setText(((int) (t * 100)) + "%");
                                }
                            });
                        }

                        @Override
                        public void onFinishDownload() {
                            if (getActivity() == null) return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    percentLoading.setText("100%");
                                }
                            });
                        }

                        @Override
                        public void onResponse(boolean isSuccessful, String filePath) {
                            if (getActivity() == null) return;
                            // A failed result, or one without a path, hides the loading views and
                            // leaves the photo blank.
                            if (!isSuccessful || filePath == null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBarLoading.setVisibility(View.GONE);
                                        percentLoading.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                showImage(new File(filePath));
                            }
                        }
                    });
        }

        return view;
    }

    /**
     * Compares canonical paths, which resolve .. segments, and adds a trailing separator to the
     * folder so a sibling folder that shares its name as a prefix does not count as inside.
     * Example: with folder /data/img, the file /data/img/../x.jpg resolves to /data/x.jpg, which
     * does not start with /data/img/, so the result is false. An IOException while resolving also
     * gives false.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String folderPath = folder.getCanonicalPath();
            if (!folderPath.endsWith(File.separator)) {
                folderPath = folderPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    private void showImage(final File file) {
        // The decoded bitmap is used only to check that the file is a readable image and to get
        // its size. UtilsImage loads the image shown.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // A file that cannot be decoded just hides the loading views.
        if (bitmap == null) {
            progressBarLoading.setVisibility(View.GONE);
            percentLoading.setVisibility(View.GONE);
        } else {
            // Screen size in pixels, compared with the bitmap's size below.
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            PhotoViewAttacher attacher = new PhotoViewAttacher(photoIv);
            // Pinch zoom is capped at 5 times the base scale.
            attacher.setMaximumScale(5.0f);
            // All three branches make the same call with the same callback, so wide, tall and
            // small images load the same way.
            if (bitmap.getWidth() > width) {
                UtilsImage.setImageWithFileLoaderAndCallback(photoIv, -1, null, file, new UtilsImage.ImageCallback() {
                    @Override
                    public void onSuccess() {
                        // Success and error both end the loading state by hiding the label and the
                        // progress bar.
                        progressBarLoading.setVisibility(View.GONE);
                        percentLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBarLoading.setVisibility(View.GONE);
                        percentLoading.setVisibility(View.GONE);
                    }
                });
            } else if (bitmap.getHeight() > height) {
                UtilsImage.setImageWithFileLoaderAndCallback(photoIv, -1, null, file, new UtilsImage.ImageCallback() {
                    @Override
                    public void onSuccess() {
                        progressBarLoading.setVisibility(View.GONE);
                        percentLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBarLoading.setVisibility(View.GONE);
                        percentLoading.setVisibility(View.GONE);
                    }
                });
            } else {
                UtilsImage.setImageWithFileLoaderAndCallback(photoIv, -1, null, file, new UtilsImage.ImageCallback() {
                    @Override
                    public void onSuccess() {
                        progressBarLoading.setVisibility(View.GONE);
                        percentLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBarLoading.setVisibility(View.GONE);
                        percentLoading.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
