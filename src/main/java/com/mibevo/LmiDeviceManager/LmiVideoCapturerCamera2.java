/*
 * Drives one Camera2 device as a video source that streams preview frames and takes still pictures
 * through two ImageReaders. The constructor caches the camera's characteristics, rejects the
 * camera when no autoexposure range starts below 1000 or the ranges cannot be read, and prepares
 * an orientation listener. startInternal creates the readers, opens the device and configures a
 * session, blocking on semaphores until handler callbacks report back, then starts a repeating
 * preview request. onImageAvailable wraps each image as an LmiVideoFrame for frameReceived or
 * pictureReceived, and releaseFrame closes it again. ImageReaderWrapper counts frames still held
 * and pictures still pending, so a reader is closed only once its last frame comes back.
 */
package com.mibevo.LmiDeviceManager;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Listens on both readers itself, so onImageAvailable tells preview images from picture images by
 * comparing the reader against the two fields.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LmiVideoCapturerCamera2 extends LmiVideoCapturer implements ImageReader.OnImageAvailableListener {
    /**
     * Filled lazily by enumerateCapabilities; stays null if enumeration throws, so the next
     * getCapabilities() call tries again.
     */
    private LmiVideoCapturerCapability[] capabilityArray = null;
    /**
     * JPEG-only counterpart of capabilityArray, filled lazily by enumerateCapabilitiesJPEG with
     * the same retry-on-null behaviour.
     */
    private LmiVideoCapturerCapability[] capabilityArrayCapture = null;
    /**
     * Set by a full stopInternal(true) and cleared at the start of every startInternal call.
     */
    private boolean stopping = false;
    /**
     * Frame duration in nanoseconds of the running preview request; 1,000,000,000 / 33,333,333
     * gives 30 fps. setTorchModeInternal reuses it when it rebuilds the repeating request.
     */
    private long frameInterval = 33333333L;
    /**
     * Holds a CameraMetadata FLASH_MODE value, not the 0/1 code of the public torch methods;
     * getTorchModeInternal and setTorchModeInternal translate between the two.
     */
    private int torchMode = CameraMetadata.FLASH_MODE_OFF;
    /**
     * Sensor orientation in degrees from the characteristics; both orientation getters subtract it
     * from the device or UI rotation.
     */
    private int cameraRotation = 0;
    /**
     * Copied onto every frame and returned by getMirrored(); only its initial value is assigned in
     * this class.
     */
    private boolean mirrored = false;
    /**
     * Normalised by the constructor to either BACK or FRONT, so any lens that does not report BACK
     * is handled with the front-camera orientation formulas.
     */
    private int facing = CameraCharacteristics.LENS_FACING_FRONT;
    private String name = null;
    /**
     * Integer.MAX_VALUE means no orientation event has arrived yet; getDeviceRotation() reports 0
     * in that case.
     */
    private Integer mDeviceRotation = Integer.MAX_VALUE;
    /**
     * Same sentinel as mDeviceRotation; getAppUiRotation() reports 0 until syncAppUiRotation has
     * stored a value.
     */
    private Integer mAppUiRotation = Integer.MAX_VALUE;
    /**
     * Last flash argument given to CapturePicture; startInternal replays it when it reissues
     * pictures still pending from an earlier session.
     */
    private int capturePictureFlashMode = CameraMetadata.FLASH_MODE_OFF;
    /**
     * Format name handed to pixelFormatFromString whenever the picture reader is created or sized.
     */
    private String capturePictureFormat = "JPEG";
    /**
     * 0 means no JPEG_QUALITY is put on the request; CapturePicture only replaces it with values
     * from 1 to 100.
     */
    private byte capturePictureQuality = 0;
    /**
     * Created with zero permits for each open; startInternal waits on it until one of the device
     * state callbacks releases it.
     */
    private Semaphore openComplete = null;
    /**
     * Created with zero permits for each session; released by either session callback so
     * startInternal can go on and read startSuccess.
     */
    private Semaphore createCaptureComplete = null;
    /**
     * Set true by onOpened and set false by onConfigureFailed; startInternal reads it after each
     * semaphore wait to decide whether to throw.
     */
    private boolean startSuccess = false;
    private CameraDevice cameraDevice = null;
    private ImageReader imagereader = null;
    private ImageReaderWrapper imageReaderWrapper = null;
    private CameraCaptureSession captureSession = null;
    private ImageReader imagereadercapture = null;
    private ImageReaderWrapper imageReaderCaptureWrapper = null;
    /**
     * Size of the preview reader's queue; frames handed to frameReceived and not yet released take
     * up slots in it.
     */
    private final int NUM_IMAGES = 8;
    private Context context;
    private String deviceId;
    private CameraManager manager;
    private CameraCharacteristics cameraCharacteristics;
    private OrientationEventListener rotationNotifier;

    /**
     * Calls pictureReceivedStop() from its own thread once callStop() has been called,
     * unless the active flag has been cleared in the meantime.
     */    
    private class CaptureThreadRunnable implements Runnable {
        
        /**
         * Checked by run(); once true the polling loop ends.
         */
        boolean doneWaiting = false;

        /**
         * Marks the shared flag active, so clearing captureThreadRunnableActive from outside makes
         * a waiting run() return without calling pictureReceivedStop().
         */
        CaptureThreadRunnable() {
            captureThreadRunnableActive = true;
        }
        
        /**
         * Ends the wait so that pictureReceivedStop() is called.
         */
        public void callStop() {
            this.doneWaiting = true;
        }

        
        @Override
        public void run() {
            // Polls every 10 ms. At each call site here callStop() runs before the thread starts,
            // so the loop is skipped and pictureReceivedStop() follows at once.
            while (!this.doneWaiting) {
                SystemClock.sleep(10);
                if (!captureThreadRunnableActive) {
                    this.doneWaiting = true;
                    return;
                }
            }

            // Runs on this new thread, not on the camera handler thread that delivered the picture
            // or the failure.
            pictureReceivedStop();
            this.doneWaiting = true;
            captureThreadRunnableActive = false;
        }
    }
    
    /**
     * Replaced on each delivered or failed picture; only the most recent runnable is kept.
     */
    private CaptureThreadRunnable captureThreadRunnable = null;
    /**
     * Shared by all CaptureThreadRunnable instances; the constructor sets it and a finished run()
     * clears it.
     */
    private boolean captureThreadRunnableActive = false;
    
    /**
     * Throws CameraAccessException if the characteristics cannot be read and
     * CameraNotSupportedException if checkForKnownCameraBugs rejects the camera; either way no
     * capturer is built.
     */
    public LmiVideoCapturerCamera2(Context ctx, String id, long cptr) throws CameraAccessException, LmiVideoCapturer.CameraNotSupportedException {
        super(cptr);
        Log.i(TAG, "constructing Camera2 capturer for camera " + id);
        deviceId = id;
        // Stores the application context rather than the given one, so the capturer does not keep
        // a shorter-lived context alive.
        context = ctx.getApplicationContext();
        manager = LmiVideoCapturerManagerCamera2.getManager(ctx);
        cameraCharacteristics = manager.getCameraCharacteristics(deviceId);
        // The comparison unboxes the LENS_FACING value, and every result other than BACK becomes
        // FRONT.
        facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT; 
        cameraRotation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Only id "0" facing back and id "1" facing front get the short names; for example id "2"
        // becomes "Camera 2", as does a back-facing camera with id "1".
        if (facing == CameraCharacteristics.LENS_FACING_BACK && deviceId.equals("0"))
            name = "Back";
        else if (facing == CameraCharacteristics.LENS_FACING_FRONT && deviceId.equals("1"))
            name = "Front";
        else
            name = String.format("Camera %s", deviceId);
        // Runs after name is set, because its log messages include the name.
        checkForKnownCameraBugs();
        // Created here but only enabled by startInternal and disabled again on a full stop or a
        // failed start.
        rotationNotifier = new OrientationEventListener(ctx) {
            public void onOrientationChanged(int i) {
                // Refreshes the UI rotation on every callback, including those with an unknown
                // orientation.
                syncAppUiRotation();
                if (i == ORIENTATION_UNKNOWN)
                    return;
                
                // Rounds to the nearest multiple of 90: 44 gives 89/90*90 = 0, 46 gives 91/90*90 =
                // 90, and 350 gives 395/90*90 = 360, which % 360 turns into 0.
                int round = ((i+45)/90 * 90) % 360;
                // Updated under a lock because getDeviceRotation reads the value from the camera
                // handler thread.
                synchronized (mDeviceRotation) {
                    if (mDeviceRotation != round) {
                        Log.i(TAG, String.format("Camera \"%s\" device rotation changed, new value %d (camera rotation %d, facing %s)", name, round, cameraRotation, facing == CameraCharacteristics.LENS_FACING_FRONT ? "Front" : "Back"));
                        mDeviceRotation = round;
                    }
                }
            }
        };      
        Log.i(TAG, "constructor exit");
    }

    /**
     * Updates the app rotation storage {@link #mAppUiRotation} only (and only if it's changed!)
     * @return the app UI rotation value corresponding to current {@code getWindowManager().getDefaultDisplay().getRotation()} value.
     */
    public int
    syncAppUiRotation()
    {
        // Stays 0 if the display reports a value outside the four Surface constants; the default
        // branch only logs.
        int rotation = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int displayRotationCode = display.getRotation();
        // Maps the display's clockwise rotation to its complement: ROTATION_90 gives 270 and
        // ROTATION_270 gives 90, while 0 and 180 map to themselves.
        switch (displayRotationCode)
        {
            case Surface.ROTATION_90:
                rotation = 270;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 90;
                break;
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            default:
                Log.i(TAG,String.format("UNEXPECTED enum value %d from Display.getRotation().",displayRotationCode));
                break;
        }
        // Writes the field only when the value differs, so the log line appears once per change;
        // the computed rotation is returned either way.
        synchronized (mAppUiRotation)
        {
            if (mAppUiRotation != rotation)
            {
                Log.i(TAG, String.format("App's UI rotation changed from %d to %d (camera \"%s\", facing %s)", mAppUiRotation, rotation, name, facing == CameraCharacteristics.LENS_FACING_FRONT ? "Front" : "Back"));
                mAppUiRotation = rotation;
            }
        }
        return rotation;
    }

    /**
     *  Performs certain checks on capabilities of particular camera, and throws {@link LmiVideoCapturer.CameraNotSupportedException} if camera has that particular issue
     */
    private void checkForKnownCameraBugs() throws LmiVideoCapturer.CameraNotSupportedException {
        try {
            // The loop lets the camera pass when at least one range has a lower bound below 1000;
            // a camera listing only [15000, 30000] and [30000, 30000] is rejected.
            Range<Integer> ranges[] = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            boolean ok = false;
            for (Range<Integer> r : ranges) {
                if (r.getLower() < 1000) {
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                Log.w(TAG, "Not using Camera2 API for camera " + name + ": absurd autoexposure ranges " + Arrays.toString(ranges));
                throw new LmiVideoCapturer.CameraNotSupportedException();
            }
        } catch (LmiVideoCapturer.CameraNotSupportedException someRelatedException) {
            throw someRelatedException;
        } catch (Exception unrelated) {
            Log.e(TAG, "Exception checking for camera bugs for camera " + name, unrelated);
            throw new LmiVideoCapturer.CameraNotSupportedException();
        }
    }

    /**
     * Returns video capture capabilities
     *
     * @return array of capabilities
     */
    public LmiVideoCapturerCapability[] getCapabilities() {
        // On first use it enumerates the capabilities; if that throws, null is returned and the
        // next call tries again.
        Log.i(TAG, "getCapabilities()");
        if (capabilityArray == null)
            enumerateCapabilities();
        return capabilityArray;
    }

    public LmiVideoCapturerCapability[] getCapabilitiesCapture() {
        // Enumerates JPEG sizes on first use, with the same null-and-retry behaviour as
        // getCapabilities().
        Log.i(TAG, "getCapabilitiesCapture()");
        if (capabilityArrayCapture == null)
            enumerateCapabilitiesJPEG();
        return capabilityArrayCapture;
    }

    /**
     * Picks the range containing fps that is narrowest (lowest upper bound, then highest lower
     * bound); failing that, the highest range below fps; failing that, the lowest range above it.
     * For fps 30 with [15,30], [7,30] and [30,30], all contain 30 with equal upper bounds, so
     * [30,30] wins.
     */
    private Range<Integer> findClosestRange(Range<Integer> ranges[], int fps) {
        Range<Integer> rangeExact = null;
        Range<Integer> rangeBelow = null;
        Range<Integer> rangeAbove = null;
        // Returns null when the camera lists no ranges; setFrameRate then leaves the target range
        // unset.
        if (ranges == null) {
            return null;
        }
        for (Range<Integer> r : ranges) {
            if (r.contains(fps)) {
                if (rangeExact == null)
                    rangeExact = r;
                else {
                    if (rangeExact.getUpper() > r.getUpper())
                        rangeExact = r;
                    else if (rangeExact.getUpper().equals(r.getUpper()) && rangeExact.getLower() < r.getLower())
                        rangeExact = r;
                }
            }
            // A range lies wholly below fps here; the candidate with the highest upper bound is
            // kept, so for fps 60 with [15,15] and [24,30] the result is [24,30].
            if (r.getUpper() < fps) {
                if (rangeBelow == null)
                    rangeBelow = r;
                else {
                    if (rangeBelow.getUpper() < r.getUpper())
                        rangeBelow = r;
                    else if (rangeBelow.getUpper().equals(r.getUpper()) && rangeBelow.getLower() < r.getLower())
                        rangeBelow = r;
                }
            }
            // A range lies wholly above fps here; the one with the lowest lower bound is kept, and
            // on a tie the one with the lower upper bound.
            if (r.getLower() > fps) {
                if (rangeAbove == null)
                    rangeAbove = r;
                else {
                    if (rangeAbove.getLower() > r.getLower())
                        rangeAbove = r;
                    else if (rangeAbove.getLower().equals(r.getLower()) && rangeAbove.getUpper() > r.getUpper())
                        rangeAbove = r;
                }
            }
        }
        // Exact matches beat lower ranges, which beat higher ones, so a request is slowed rather
        // than sped up when nothing contains it.
        if (rangeExact != null)
            return rangeExact;
        if (rangeBelow != null)
            return rangeBelow;
        return rangeAbove;
    }

    /**
     * Needs imagereader to exist, since the minimum frame duration is looked up for that reader's
     * format and size.
     */
    private void setFrameRate(CaptureRequest.Builder b, long frameDuration) {
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        long minDuration = map.getOutputMinFrameDuration(imagereader.getImageFormat(), new Size(imagereader.getWidth(), imagereader.getHeight()));
        int modes[] = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        Range<Long> exposureRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        // Integer division truncates: 33,333,333 ns gives 1,000,000,000 / 33,333,333 = 30 fps.
        int fps = (int) ((TimeUnit.SECONDS.toNanos(1)) / (frameDuration));
        Range<Integer> aeranges[] = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> range = findClosestRange(aeranges, fps);
        // Autoexposure is switched on so that the device applies the target fps range set below.
        b.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        if (range != null) {
            b.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
        }
        // A minimum duration of 0 means none is reported, and SENSOR_FRAME_DURATION is then not
        // set. Otherwise a shorter request is raised to it: 16,666,666 ns (60 fps) against a
        // minimum of 33,333,333 ns is sent as 33,333,333.
        if (minDuration != 0) {
            if (frameDuration < minDuration)
                frameDuration = minDuration;
            b.set(CaptureRequest.SENSOR_FRAME_DURATION, frameDuration);
        }
    }

    /**
     * Linear search; a null list, meaning the characteristic is absent, counts as unsupported.
     */
    private static boolean isSupported(int values[], int value) {
        if (values != null)
            for (int v : values)
                if (v == value)
                    return true;
        return false;
    }

    /**
     * Writes the same settings into the initial preview request and into the one rebuilt for a
     * torch change, so the two stay alike.
     */
    private void setAdvancedCameraParameters(CaptureRequest.Builder b) {
        int modes[] = null;

        Log.i(TAG, "Setting advanced camera parameters");

        // Set to Auto
        b.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

        // Set AFMode
        modes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        // Continuous-video focus is preferred and plain AUTO is the fallback; if neither is
        // listed, CONTROL_AF_MODE is left at the template's value.
        if(isSupported(modes, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
            b.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        } else if(isSupported(modes, CameraMetadata.CONTROL_AF_MODE_AUTO)) {
            b.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        }

        // Set white balance to auto, then pick optical or digital stabilization
        b.set(CaptureRequest.CONTROL_AWB_MODE, CameraMetadata.CONTROL_AWB_MODE_AUTO);
        int[] opt = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        int[] vid = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);

        // Optical stabilisation, when available, switches digital video stabilisation off; digital
        // stabilisation is used only when optical is missing.
        if (isSupported(opt, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON)) {
            b.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON);
            b.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
        } else {
            if (isSupported(vid, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON)) {
                b.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            }
        }
    }

    /**
     * Turns a CameraDevice.StateCallback error code into text for the log and for notifyError;
     * codes not listed come out as "unknown error" plus the number.
     */
    private static String cameraDeviceErrToString(int err) {
        String errDescr;
        switch (err) {
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                errDescr = "fatal device error";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                errDescr = "camera disabled";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                errDescr = "camera in use";
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                errDescr = "fatal camera service error";
                break;
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                errDescr = "too many open cameras";
                break;
            default:
                errDescr = "unknown error " + err;
                break;
        }
        return errDescr;
    }

    /**
     * Starts video capture
     *
     * @param desiredFormat       desired pixel format
     * @param desiredWidth        desired width
     * @param desiredHeight       desired height
     * @param interval            frame interval
     * @param startPicCap         whether the video stream is started as well
     * @param pictureCaptureWidth picture Capture Width
	 * @param pictureCaptureHeight picture Capture Height
	 * @param maxNumberOfPictures maxNumberOfPictures	 
     * @return true in case of success, false otherwise
     */
    public boolean startInternal(String desiredFormat, int desiredWidth, int desiredHeight, long interval, boolean startPicCap, int pictureCaptureWidth, int pictureCaptureHeight, int maxNumberOfPictures) {
        // An unknown format name maps to 0 and fails the start before any reader or camera
        // resource is created.
        int format = pixelFormatFromString(desiredFormat);
        // Cleared on every start, so a later start follows a full stop normally.
        stopping = false;
        if (format == 0) {
            Log.e(TAG, "Unknown format " + desiredFormat);
            return false;
        }

		// Check limits for maxNumberOfPictures
		if (maxNumberOfPictures < 1) {
            maxNumberOfPictures = 1;
		}
        if (maxNumberOfPictures > 33) {
            maxNumberOfPictures = 33;
		}

        // open a picture reader here
		if (imagereadercapture == null) {
			// An explicit picture size is used when both dimensions are positive.
			if ((pictureCaptureWidth > 0) && (pictureCaptureHeight > 0)) {
				imagereadercapture = ImageReader.newInstance(pictureCaptureWidth, pictureCaptureHeight, pixelFormatFromString(capturePictureFormat), maxNumberOfPictures);
                Log.i(TAG, "startInternal: using width: " + pictureCaptureWidth + " height: " + pictureCaptureHeight + " for " + capturePictureFormat + " capture");
			} else {
				// Otherwise the largest JPEG output size by area is used; a failure reading the
				// characteristics is swallowed and leaves map null.
				StreamConfigurationMap map = null;
				try {
					CameraCharacteristics cc = manager.getCameraCharacteristics(deviceId);
					map = cc.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
				} catch (Exception ex) {
				}
				if ( map != null) {
					Size captureSize = Collections.max(
							Arrays.asList(map.getOutputSizes(pixelFormatFromString(capturePictureFormat))),
							new CompareRectArea());
					imagereadercapture = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), pixelFormatFromString(capturePictureFormat), maxNumberOfPictures);
                    Log.i(TAG, "startInternal: using sensor width: " + captureSize.getWidth() + " sensor height: " + captureSize.getHeight() + " for " + capturePictureFormat + " capture");
				} else {
					// Without a size map, the preview size is the last fallback, and only when a
					// preview stream is also being started.
					if (startPicCap) {
						imagereadercapture = ImageReader.newInstance(desiredWidth, desiredHeight, pixelFormatFromString(capturePictureFormat), maxNumberOfPictures);
						Log.e(TAG, "startInternal: using width: " + desiredWidth + " height: " + desiredHeight + " for " + capturePictureFormat + " capture");
					} else {
						Log.e(TAG, "startInternal: unable to get width or height for " + capturePictureFormat + " capture");
					}
				}
			}
			if (imagereadercapture != null) {
                // Every picture image goes out through this wrapper, which counts pending pictures
                // and defers closing the reader.
                imageReaderCaptureWrapper = new ImageReaderWrapper(imagereadercapture);
			}
        }

		// open a preview reader here
		if (startPicCap) {
            imagereader = ImageReader.newInstance(desiredWidth, desiredHeight, format, NUM_IMAGES);
		} else if (imagereadercapture == null){
            Log.e(TAG, "startInternal: unable to get imageReader for " + capturePictureFormat + " capture");
			return false;
		}

        // Enabled before the camera opens, so the rotations are current when the first frames
        // arrive.
        rotationNotifier.enable();
        // Every camera callback and image callback in this class runs on this shared handler.
        Handler handler = LmiVideoCapturerManagerCamera2.getHandler();
        if (imagereader != null) {
            imagereader.setOnImageAvailableListener(this, handler);
            // Frames handed out from the preview reader are counted by this wrapper until
            // releaseFrame returns them.
            imageReaderWrapper = new ImageReaderWrapper(imagereader);
        }
        try {
            // Checked before openCamera, which would otherwise fail without the CAMERA permission.
            if (context.checkPermission(Manifest.permission.CAMERA, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Application does not have Camera permission");
                return false;
            }

            // After a video-only stop the device stays open and is reused; only a full stop or a
            // failed start sets it back to null.
            if (cameraDevice == null) {
                openComplete = new Semaphore(0);
                manager.openCamera(deviceId, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice camera) {
                        Log.i(TAG, "Camera " + deviceId + " opened");
                        startSuccess = true;
                        cameraDevice = camera;
                        // The release lets startInternal, blocked below, go on; startSuccess is
                        // set first so the waiting thread sees the success.
                        openComplete.release();
                    }

                    @Override
                    public void onDisconnected(CameraDevice camera) {
                        Log.e(TAG, "Camera " + deviceId + " disconnected");
                        // Closes the device and releases the waiting thread without setting
                        // startSuccess, then reports the disconnect.
                        camera.close();
                        openComplete.release();
                        notifyDisconnected();
                    }

                    @Override
                    public void onError(CameraDevice camera, int error) {
                        Log.e(TAG, "Camera " + deviceId + " error #" + error + ": " + cameraDeviceErrToString(error));
                        // Same handling as a disconnect, but the error code goes to notifyError as
                        // text.
                        camera.close();
                        openComplete.release();
                        notifyError(cameraDeviceErrToString(error));
                    }
                }, handler);
                // Blocks until one of the three callbacks runs on the handler thread, so
                // startInternal must not be called on that thread or the wait never ends.
                openComplete.acquireUninterruptibly();
                if (!startSuccess)
                    throw new Exception("Open camera failed");
            }

            // Every surface a later request targets must be in the session: the picture surface
            // for CapturePicture and the preview surface for the repeating request.
            ArrayList<Surface> cameraOutputs = new ArrayList<Surface>();
			if (imagereadercapture != null) {
                cameraOutputs.add(imagereadercapture.getSurface());
            }
			if (imagereader != null) {
                cameraOutputs.add(imagereader.getSurface());
            }

            createCaptureComplete = new Semaphore(0);
            // Session setup is asynchronous; onConfigured stores the session and onConfigureFailed
            // clears startSuccess, and both release the semaphore.
            cameraDevice.createCaptureSession(cameraOutputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = null;
                    captureSession = session;
                    createCaptureComplete.release();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    startSuccess = false;
                    createCaptureComplete.release();
                }
            }, handler);
            // Waits for the session callbacks the same way as for the open above, with the same
            // thread rule.
            createCaptureComplete.acquireUninterruptibly();
            if (!startSuccess)
                throw new Exception("Create Capture failed");
            // A picture-only session gets no repeating request, so no preview images arrive and
            // the picture reader is the only one in use.
            if (imagereader != null) {
                CaptureRequest.Builder b = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                b.addTarget(imagereader.getSurface());
                // The stored torch mode is put on the new request, so a torch set while stopped
                // takes effect here.
                b.set(CaptureRequest.FLASH_MODE, torchMode);
                setFrameRate(b, interval);
                // Advanced Capturing
                setAdvancedCameraParameters(b);
                CaptureRequest cr = b.build();
                captureSession.setRepeatingRequest(cr, null, handler);
                // Stored only after the request is accepted, so setTorchModeInternal rebuilds with
                // the running frame duration.
                frameInterval = interval;
            }
            // Pictures still counted as pending from an earlier session are taken again. The count
            // is cleared first because each CapturePicture call adds one back: two pending become
            // 0 and then 2 again, with the last quality and flash mode.
            final int numPhotos = imageReaderCaptureWrapper.getCountRequested();
            imageReaderCaptureWrapper.clearCountRequested();
            for (int ii = 0; ii < numPhotos; ii++) {
                CapturePicture(capturePictureQuality, capturePictureFlashMode);
            }
            if (numPhotos > 0) {
                Log.i(TAG, "resume capturing of expected " + numPhotos + " pictures");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to open camera", ex);
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            // Readers are closed through their wrappers, so a reader whose frames are still held
            // downstream closes only when the last one is released.
            if (imageReaderWrapper != null) {
                imageReaderWrapper.close();
                imageReaderWrapper = null;
            }
            if (imageReaderCaptureWrapper != null) {
                imageReaderCaptureWrapper.close();
                imageReaderCaptureWrapper = null;
            }
			if (imagereader != null) {
                imagereader = null;
			}
			if (imagereadercapture != null) {
                imagereadercapture = null;
			}
            // Disabled again because the orientation updates are only needed while capturing.
            rotationNotifier.disable();
            return false;
        }
        return true;
    }

    /**
     * Stops video capture
     */
    public void stopInternal(boolean stopAllData) {
		// With stopAllData false only the repeating preview request stops; session, device and
		// readers stay open so pictures can still be taken and a restart is quicker.
		if (stopAllData) {
			Log.i(TAG, "stopInternal");
			stopping = true;
		} else {
			Log.i(TAG, "stopInternal : only video");
		}
        if (captureSession != null) {
            try {
                // Stopped first in both modes; an error here is only logged, so a full stop still
                // goes on to close everything.
                captureSession.stopRepeating();
            } catch (Exception ex) {
                Log.e(TAG, "Unable to stop Camera capture session", ex);
            }
        }
		if (stopAllData) {
			if (captureSession != null) {
				// Closed before the device, then both fields are set to null so the next
				// startInternal opens a new device and session.
				captureSession.close();
				captureSession = null;
			}
			if (cameraDevice != null) {
				cameraDevice.close();
				cameraDevice = null;
			}
			// Readers are closed through their wrappers, which defer the close while frames are
			// still held.
			if (imagereader != null) {
				imageReaderWrapper.close();
				imagereader = null;
			}
			if (imagereadercapture != null) {
				imageReaderCaptureWrapper.close();
				imagereadercapture = null;
			}
			// Only a full stop disables the listener; a video-only stop keeps the rotations
			// updating.
			rotationNotifier.disable();
        }
    }

    /**
     * Checks if torch is available.
     *
     * @return true if torch is available
     */
    public boolean hasTorchInternal() {
        try {
            // Reads the characteristics again from the manager; a CameraAccessException is
            // rethrown unchecked.
            boolean ret = manager.getCameraCharacteristics(deviceId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            return ret;
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks if torch mode is supported.
     *
     * @return true if torch mode is supported
     */
    public boolean isTorchModeSupportedInternal(int desiredTorchMode) {
        // Accepts 0 (off) and 1 (torch) whatever the hardware; whether a flash exists is checked
        // separately by hasTorchInternal.
        switch (desiredTorchMode) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns current torch mode.
     *
     * @return torch mode (note: value is undefined if isTorchSupported() returns false)
     */
    public int getTorchModeInternal() {
        // Only FLASH_MODE_OFF and FLASH_MODE_TORCH are ever stored by setTorchModeInternal, so
        // only they map to 0 and 1.
        switch (torchMode) {
            case CameraMetadata.FLASH_MODE_OFF:
                return 0;
            case CameraMetadata.FLASH_MODE_TORCH:
                return 1;
            default:
                throw new RuntimeException("Unknown or unsupported torch mode");
        }
    }

    /**
     * Sets torch mode
     *
     * @param desiredTorchMode torch mode
     */
    public void setTorchModeInternal(int desiredTorchMode) {
        try {
            int flashMode;
            // An unsupported code is rejected before any state changes.
            switch (desiredTorchMode) {
                case 0:
                    flashMode = CameraMetadata.FLASH_MODE_OFF;
                    break;
                case 1:
                    flashMode = CameraMetadata.FLASH_MODE_TORCH;
                    break;
                default:
                    throw new RuntimeException("Unknown or unsupported torch mode");
            }
            // While a preview is running, the repeating request is rebuilt with the new flash mode
            // and the same frame rate and advanced settings; otherwise the mode is only stored and
            // applied by the next startInternal.
            if (captureSession != null && imagereader != null) {
                CaptureRequest.Builder b = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                b.addTarget(imagereader.getSurface());
                b.set(CaptureRequest.FLASH_MODE, flashMode);
                setFrameRate(b, frameInterval);
                // Advanced Capturing
                setAdvancedCameraParameters(b);
                CaptureRequest cr = b.build();
                // The running request is stopped before its replacement is set.
                captureSession.stopRepeating();
                captureSession.setRepeatingRequest(cr, null, LmiVideoCapturerManagerCamera2.getHandler());
            }
            // Stored only after the new request was accepted; a CameraAccessException leaves the
            // previous mode in place and is rethrown unchecked.
            torchMode = flashMode;
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Captures Picture
     *
     * @param quality    JPEG quality
     * @param flashMode  flash is fired when greater than 0
     */
    public boolean CapturePicture(int quality,int flashMode) {

		// the picture reader must already exist
		if (imagereadercapture == null) {
			// Returns false when no picture reader exists, which is the case after a full stop or
			// when startInternal found no size.
			Log.e(TAG, "CapturePicture: Failed to access camera");
			return false;
		}

        Handler handler = LmiVideoCapturerManagerCamera2.getHandler();
		// Base on quality.
		if ((quality > 0) && (quality <= 100)){
			capturePictureQuality = (byte)quality;
		}
        // Stored for the next CapturePicture and for pictures reissued by startInternal.
        capturePictureFlashMode = flashMode;
        // Limits pending pictures to the reader's maxImages, which startInternal clamped to 1..33;
        // with maxImages 4 and 4 pictures pending, a fifth request returns false.
        if(this.imagereadercapture.getMaxImages() <= this.imageReaderCaptureWrapper.getCountRequested()) {
            Log.i(TAG, "unable to take picture number " + (this.imageReaderCaptureWrapper.getCountRequested() + 1) + " as max number of allowed pictures is " + this.imagereadercapture.getMaxImages());
            return false;
        } else {
            boolean incremented = false;
            try {
                // Uses the video-snapshot template so a picture can be taken while the repeating
                // preview request keeps running.
                CaptureRequest.Builder b = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_VIDEO_SNAPSHOT);
                b.addTarget(this.imagereadercapture.getSurface());
                if (this.manager != null) {
                    // Takes the device-rotation orientation, not the UI-relative one.
                    int orientation = LmiVideoCapturerCamera2.this.getOrientation();
                    // getOrientation() returns 0..359, so this sends 0..359; an orientation of 0
                    // stays 0.
                    b.set(CaptureRequest.JPEG_ORIENTATION, (360 - orientation) % 360);
                }
                // Only a quality stored from a value between 1 and 100 is put on the request.
                if (capturePictureQuality > 0) {
                    b.set(CaptureRequest.JPEG_QUALITY, (byte) capturePictureQuality);
                }

                // Looked up again for each picture; a CameraAccessException here is rethrown
                // unchecked and is not caught by the outer handler.
                boolean hasFlash = false;
                try {
                    hasFlash = this.manager.getCameraCharacteristics(this.deviceId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                } catch (CameraAccessException e) {
                    throw new RuntimeException(e);
                }

                // With the torch on, FLASH_MODE is left at the template value so the picture does
                // not change the torch; otherwise a single flash fires only for a positive flash
                // argument.
                if (hasFlash && (this.torchMode == CameraMetadata.FLASH_MODE_OFF)) {
                    if (flashMode > 0) {
                        b.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_SINGLE);
                    } else {
                        b.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                    }
                }
                CaptureRequest cr = b.build();
                // Set again for each picture so picture images reach onImageAvailable on the
                // shared handler.
                this.imagereadercapture.setOnImageAvailableListener(this, handler);
                // Counted before the capture is submitted so the failure callbacks can undo it;
                // incremented records that the catch must undo it too.
                this.imageReaderCaptureWrapper.incCountRequested();
                incremented = true;
                // Plays the shutter sound when the request is submitted, not when the image
                // arrives.
                new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
                // Success is handled in onImageAvailable; these callbacks cover the failure paths,
                // each delivering a null picture so the receiver sees a result for every request.
                captureSession.capture(cr, new CameraCaptureSession.CaptureCallback() {

                    @Override
                    public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
                        Log.e(TAG, "CapturePicture:onCaptureBufferLost Error");
                        // A null picture tells the receiver this request produced no image, then
                        // the pending count drops and pictureReceivedStop is run on its own
                        // thread.
                        pictureReceived(null);
                        imageReaderCaptureWrapper.decCountRequested();
                        captureThreadRunnable = new CaptureThreadRunnable();
                        Thread captureStopThread = new Thread(captureThreadRunnable);
                        captureThreadRunnable.callStop();
                        captureStopThread.start();
                    }

                    @Override
                    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                        Log.e(TAG, "CapturePicture:onCaptureFailed Error");
                        // Handled like a lost buffer: a null picture, one fewer pending, and
                        // pictureReceivedStop on a new thread.
                        pictureReceived(null);
                        imageReaderCaptureWrapper.decCountRequested();
                        captureThreadRunnable = new CaptureThreadRunnable();
                        Thread captureStopThread = new Thread(captureThreadRunnable);
                        captureThreadRunnable.callStop();
                        captureStopThread.start();
                    }
                }, handler);
            } catch (CameraAccessException ex) {
                // Undoes the count only if it was raised before the failure, so an error while
                // building the request leaves the count untouched.
                if (incremented) {
                    this.imageReaderCaptureWrapper.decCountRequested();
                }
                Log.e(TAG, "CapturePicture: Failed to capture image", ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Converts pixel format from string representation to ImageFormat constant
     *
     * @param pixelFormatString pixel format as string
     * @return pixel format as integer
     */
    private static int pixelFormatFromString(String pixelFormatString) {
        // 0 is returned for any unrecognised name and callers treat it as unknown; "I420" maps to
        // the flexible YUV_420_888 format.
        int argbConstant = 0;
        if (pixelFormatString.equals("JPEG"))
            argbConstant = ImageFormat.JPEG;
        else if (pixelFormatString.equals("NV16"))
            argbConstant = ImageFormat.NV16;
        else if (pixelFormatString.equals("NV21"))
            argbConstant = ImageFormat.NV21;
        else if (pixelFormatString.equals("YUY2"))
            argbConstant = ImageFormat.YUY2;
        else if (pixelFormatString.equals("YV12"))
            argbConstant = ImageFormat.YV12;
        else if (pixelFormatString.equals("I420"))
            argbConstant = ImageFormat.YUV_420_888;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            argbConstant = pixelFormatFromStringApi23(pixelFormatString);
        return argbConstant;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static int pixelFormatFromStringApi23(String pixelFormatString) {
        // Called only on API 23 and later; any name not listed here gives 0.
        int argbConstant = 0;
        if (pixelFormatString.equals("I422"))
            argbConstant = ImageFormat.YUV_422_888;
        else if (pixelFormatString.equals("I444"))
            argbConstant = ImageFormat.YUV_444_888;
        else if (pixelFormatString.equals("PRGB"))
            argbConstant = ImageFormat.FLEX_RGB_888;
        else if (pixelFormatString.equals("PRGA"))
            argbConstant = ImageFormat.FLEX_RGBA_8888;
        return argbConstant;
    }

    /**
     * Converts ImageFormat pixel format integer into a string name
     *
     * @param pixelFormatInt pixel format as integer
     * @return pixel format as string, or null if not supported
     */
    static String pixelFormatToString(int pixelFormatInt) {
        String constantName = null;
        // Not the exact inverse of pixelFormatFromString: NV21 returns null here, so
        // enumerateCapabilities never lists it.
        switch(pixelFormatInt) {
            case ImageFormat.JPEG:
                constantName = "JPEG";
                break;
            case ImageFormat.NV16:
                constantName = "NV16";
                break;
            case ImageFormat.YUY2:
                constantName = "YUY2";
                break;
            case ImageFormat.YV12:
                constantName = "YV12";
                break;
            case ImageFormat.YUV_420_888:
                constantName = "I420";
                break;
            case ImageFormat.FLEX_RGB_888:
                constantName = "PRGB";
                break;
            case ImageFormat.FLEX_RGBA_8888:
                constantName = "PRGA";
                break;

            // These known formats return null without logging; only formats outside every case
            // reach the log line below.
            case ImageFormat.NV21:
            case ImageFormat.RGB_565:
            case ImageFormat.PRIVATE:
            case ImageFormat.DEPTH_POINT_CLOUD:
            case ImageFormat.RAW_SENSOR:
            case ImageFormat.RAW10:
            case ImageFormat.RAW12:
            case ImageFormat.DEPTH16:
            case ImageFormat.RAW_PRIVATE:
            case ImageFormat.UNKNOWN:
                break;

            case ImageFormat.YUV_422_888:
                constantName = "I422";
                break;
            case ImageFormat.YUV_444_888:
                constantName = "I444";
                break;
            default:
                Log.i(TAG, "Unknown/unsupported pixel format " + pixelFormatInt);
        }
        return constantName;
    }

    /**
     * For each supported format and stall-free size, adds one capability per autoexposure range,
     * holding the range's longest frame interval (1e9 / lower) and its shortest (1e9 / upper), the
     * latter raised to the stream's minimum frame duration.
     */
    private void enumerateCapabilities() {
        try {
            StreamConfigurationMap scmap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Range<Integer> fpsRanges[] = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            Log.i(TAG, "Camera " + deviceId + ": AE ranges " + Arrays.toString(fpsRanges));
            ArrayList<LmiVideoCapturerCapability> listSupportedFormats = new ArrayList<LmiVideoCapturerCapability>();

            int formats[] = scmap.getOutputFormats();
            for (int formatInt : formats) {
                String formatName = pixelFormatToString(formatInt);
                if (formatName == null)
                    continue;
				// JPEG is dropped whenever the camera lists any other output format, even one that
				// has no name here.
				if ((formatInt == ImageFormat.JPEG) && (formats.length > 1)) {
					// JPEG is skipped unless it is the only format.
                    continue;
                }
                Size sizes[] = scmap.getOutputSizes(formatInt);
                for (Size s : sizes) {
                    long minFrameDuration = scmap.getOutputMinFrameDuration(formatInt, s);
                    long stallDuration = scmap.getOutputStallDuration(formatInt, s);
                    // Sizes with a positive stall duration are left out, since each such frame
                    // would pause the stream.
                    if (stallDuration > 0) // skip formats with positive stall duration
                        continue;
                    for (Range<Integer> r : fpsRanges) { // Range values are frames per second
                        long frameInterval = TimeUnit.SECONDS.toNanos(1) / r.getUpper(); // Frame Interval ns
                        long minFrameInterval = TimeUnit.SECONDS.toNanos(1) / r.getLower(); // Frame Interval ns
                        // Example: with a minimum of 50,000,000 ns, range [15,30] gives 66,666,666
                        // and 33,333,333, the latter raised to 50,000,000; range [30,30] gives
                        // 33,333,333 and is skipped because the size cannot even reach 30 fps.
                        if (minFrameDuration > 0) {
                            if (minFrameInterval < minFrameDuration)
                                continue;
                            if (frameInterval < minFrameDuration)
                                frameInterval = minFrameDuration;
                        }

                        Log.i(TAG, "Found Configuration format for device " + deviceId + " (" + name + "): " + pixelFormatToString(formatInt) + " size: " + s.getWidth() + "x" + s.getHeight() + " range: " + r.getLower() + " - " + r.getUpper());
                        listSupportedFormats.add(new LmiVideoCapturerCapability(s.getWidth(), s.getHeight(), minFrameInterval, frameInterval, formatName));
                    }
                }
            }
            // Assigned only after the whole loop succeeds; an exception leaves capabilityArray
            // null and is only logged.
            capabilityArray = (listSupportedFormats.toArray(new LmiVideoCapturerCapability[listSupportedFormats.size()]));
        } catch (Exception ex) {
            Log.e(TAG, "Exception enumerating capabilities", ex);
        }
    }

    /**
     * Lists JPEG sizes for still pictures, deriving a picture rate from each size's stall duration
     * instead of from the autoexposure ranges.
     */
    private void enumerateCapabilitiesJPEG() {
        try {
            StreamConfigurationMap scmap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            ArrayList<LmiVideoCapturerCapability> listSupportedFormats = new ArrayList<LmiVideoCapturerCapability>();

            int formats[] = scmap.getOutputFormats();
            for (int formatInt : formats) {
                String formatName = pixelFormatToString(formatInt);
                if (formatName == null)
                    continue;
				if (formatInt != ImageFormat.JPEG) {
					// JPEG is only of interest.
                    continue;
                }

                Size sizes[] = scmap.getOutputSizes(formatInt);
                for (Size s : sizes) {
                    long minFrameDuration = scmap.getOutputMinFrameDuration(formatInt, s);
                    long stallDurationnsec = scmap.getOutputStallDuration(formatInt, s); // nanosecond
                    // A stall of 0 is treated as 10 ms, giving a cap of 100 pictures per second.
                    if (stallDurationnsec == 0) // no stall reported
                        stallDurationnsec = 10 * 1000 * 1000; // Max of 100 pictures / sec.
                    // Integer division: a 200 ms stall gives 5, and any stall longer than one
                    // second gives 0.
                    long maxFPS = TimeUnit.SECONDS.toNanos(1) / stallDurationnsec;
                    // The same maxFPS value is passed in both rate positions of the capability.
                    listSupportedFormats.add(new LmiVideoCapturerCapability(s.getWidth(), s.getHeight(), maxFPS, maxFPS, formatName));

                    Log.i(TAG, "Found Configuration format for device " + deviceId + " (" + name + "): " + pixelFormatToString(formatInt) + " size: " + s.getWidth() + "x" + s.getHeight() + " range: " + maxFPS + " - " + maxFPS + " stall[msec]: " + (stallDurationnsec / (1000 * 1000)));
                }
            }
            // Assigned only after the loop completes; on an exception it stays null and
            // getCapabilitiesCapture retries later.
            capabilityArrayCapture = (listSupportedFormats.toArray(new LmiVideoCapturerCapability[listSupportedFormats.size()]));
        } catch (Exception ex) {
            Log.e(TAG, "Exception enumerating capabilities", ex);
        }
    }

    private int getDeviceRotation() {
        synchronized (mDeviceRotation) {
            // Reports 0 until the first orientation event has replaced the sentinel.
            return mDeviceRotation == Integer.MAX_VALUE ? 0 : mDeviceRotation;
        }
    }

    private int getAppUiRotation() {
        synchronized (mAppUiRotation) {
            // Reports 0 until syncAppUiRotation has stored a value.
            return (mAppUiRotation == Integer.MAX_VALUE) ? 0 : mAppUiRotation;
        }
    }
    
    /**
     * Compute camera-specific device rotation correction, based on the physical device rotation.
     * @return rotation in degrees
     */
    public int getOrientation() {
        // Result is 0..359 because the device rotation is a multiple of 90 below 360. Front,
        // sensor 270, device 90: (90 - 270 + 360) % 360 = 180. Back, sensor 90, device 0: (720 -
        // 90 - 0) % 360 = 270.
        int deviceRotation = getDeviceRotation();
        return facing == CameraCharacteristics.LENS_FACING_FRONT
                ? ((deviceRotation - cameraRotation + 360) % 360)
                : ((720 - cameraRotation - deviceRotation) % 360);
    }

    /**
     * Compute camera-specific device rotation correction.  This one is useful to correct camera image orientation related
     * to current static interface rotation. For example, in order to make front (user-facing) camera never appear upside
     * down.
     * @return rotation in degrees
     */
    public int getOrientationRelativeToInterface() {
        // Same structure as getOrientation but based on the UI rotation, which the front camera
        // adds instead of subtracting: front, sensor 270, UI 0 gives (720 - 270 + 0) % 360 = 90.
        int appUiRotation = getAppUiRotation();
        return facing == CameraCharacteristics.LENS_FACING_FRONT
                ? ((720 - cameraRotation + appUiRotation) % 360)
                : ((720 - cameraRotation - appUiRotation) % 360);
    }

    /**
     * Computes whether the video is to be mirrored for selected camera
     * @return -- false
     */
    public boolean getMirrored() {
        // Returns the same value that onImageAvailable copies onto each frame.
        return mirrored;
    }

    /**
     * Returns the normalised value set by the constructor, so only BACK or FRONT.
     */
    public int getFacing() {
        return facing;
    }

    public String getName() {
        return name;
    }


    @Override
    public void onImageAvailable(ImageReader reader) {
        // Runs on the shared handler for both readers; which branch runs depends on the reader
        // passed in.
        final Image image;
        try {
            // Preview frames use acquireLatestImage(), which drops older queued images; pictures
            // are taken one at a time in order. A null return just means nothing is pending.
            image = (reader == imagereadercapture) ? reader.acquireNextImage() : reader.acquireLatestImage();
            if (image == null) {
                return;
            }
        } catch (Exception ex) {
            // Acquiring throws, for example, when every slot up to maxImages is already held by
            // frames not yet released; the image is then dropped.
            Log.e(TAG, "unable to acquire latest frame", ex);
            return;
        }
        boolean added = false;
        // capture image
        if (reader == imagereader) {
            try {
                final LmiVideoFrame frame = new LmiVideoFrame(image);
                frame.setMirrored(mirrored);           // TODO: mirroring
                frame.setOrientation(getOrientation());
                frame.setOrientationRelativeToInterface(getOrientationRelativeToInterface());
                // Counted before handing out; if the wrapper is already closed this throws, added
                // stays false, and only the image is closed below.
                imageReaderWrapper.incCount();
                added = true;
                // The wrapper rides on the frame so releaseFrame knows which reader's counts to
                // lower.
                frame.setObject(imageReaderWrapper);
                frameReceived(frame);
            } catch (Exception ex) {
                Log.e(TAG, "unable to add captured frame", ex);
                if (added) {
                    // A failure after counting undoes the count, so the reader can still close
                    // when the rest come back.
                    imageReaderWrapper.decCount();
                }
                image.close();
            }
        }
        // Capturing image frame
        else if (reader == imagereadercapture) {
			final Image.Plane[] planes = image.getPlanes();
			int width = image.getWidth();
			int height = image.getHeight();

            // Only the first plane is logged; for JPEG it holds the whole compressed picture.
            ByteBuffer b0 = planes[0].getBuffer();
			if (b0 != null) {
                Log.i(TAG, "OnImageAvailable: captured picture ts:" + image.getTimestamp() + " width:" + width + " height:" + height + " nBytes:" + b0.capacity() + " format:" + pixelFormatToString(image.getFormat()));
            } else {
                Log.i(TAG, "OnImageAvailable: captured picture ts:" + image.getTimestamp() + " width:" + width + " height:" + height + " format:" + pixelFormatToString(image.getFormat()));
            }

            try {
                final LmiVideoFrame frame = new LmiVideoFrame(image);
                frame.setMirrored(mirrored);           // TODO: mirroring
                frame.setOrientation(getOrientation());
                frame.setOrientationRelativeToInterface(getOrientationRelativeToInterface());
                // Same counting as the preview branch, with the picture's pending count lowered
                // later by releaseFrame.
                imageReaderCaptureWrapper.incCount();
                added = true;
                frame.setObject(imageReaderCaptureWrapper);
                pictureReceived(frame);
                // After each delivered picture, pictureReceivedStop is run on a new thread rather
                // than on the handler thread.
                captureThreadRunnable = new CaptureThreadRunnable();
                Thread captureStopThread = new Thread(captureThreadRunnable);
                captureThreadRunnable.callStop();
                captureStopThread.start();
            } catch (Exception ex) {
                Log.e(TAG, "unable to add captured frame", ex);
                if (added) {
                    // Undoes the pending-picture count along with the frame count, unlike the
                    // preview branch, which has no pictures pending.
                    imageReaderCaptureWrapper.decCountRequested();
                    imageReaderCaptureWrapper.decCount();
                }
                image.close();
            }
        }
    }

    @Override
    public void releaseFrame(LmiVideoFrame frame) {
        // Closes the image before lowering the counts, since lowering the last count may close the
        // reader that owns it.
        frame.getImage().close();
        ImageReaderWrapper wr = (ImageReaderWrapper) frame.getObject();
        // For preview frames the pending count is 0 and decCountRequested leaves it there, so this
        // call only matters for pictures.
        wr.decCountRequested();
        wr.decCount();
    }
    /*
    * ImageReader wrapper class;
    * counts images handed out and closes the reader once it is closed and the last image is released
    * */
    private class ImageReaderWrapper {
        /**
         * The wrapper closes this reader itself; callers hand it over through close() instead of
         * closing it directly.
         */
        private ImageReader reader;
        /**
         * Frames handed out through frameReceived or pictureReceived and not yet released.
         */
        private int count = 0;
        /**
         * Pictures requested but not yet finished; for the preview wrapper it stays 0.
         */
        private int countRequested = 0;
        private boolean closed = false;

        ImageReaderWrapper(ImageReader reader) {
            this.reader = reader;
        }

        /**
         * Closes the reader now if nothing is held, otherwise only marks it closed so decCount
         * closes it on the last release.
         */
        synchronized void close() {
            closed = true;
            if (count == 0) {
                countRequested = 0;
                reader.close();
            }
        }

        synchronized void clearCountRequested() throws IllegalStateException {
            // Used by startInternal before it reissues pending pictures, which raise the count
            // again one by one.
            countRequested = 0;
        }

        synchronized int getCountRequested() throws IllegalStateException {
            return countRequested;
        }

        synchronized void incCountRequested() throws IllegalStateException {
            ++countRequested;
        }

        synchronized void decCountRequested() throws IllegalStateException {
            // Never drops below 0, which lets releaseFrame call it for preview frames too.
            if (countRequested > 0)
                --countRequested;
        }

        synchronized void incCount() throws IllegalStateException {
            // No new frame can be handed out once close() was called, so the reader cannot be
            // needed again after it closes.
            if (closed)
                throw new IllegalStateException("count incremented after image reader wrapper closed");
            ++count;
        }

        synchronized void decCount() {
            --count;
            // The release that brings a closed wrapper to zero closes the reader.
            if (closed && count == 0)
                reader.close();
        }
    }

	/*
	 * Compares sizes by area;
	 * */
	private class CompareRectArea implements Comparator<Size> {
		/**
		 * Used by startInternal to pick the largest picture size; the areas are computed in long
		 * so neither the products nor their difference can overflow an int before signum reduces
		 * it to -1, 0 or 1.
		 */
		public int compare(Size rt1, Size rt2) {
			return Long.signum(
					(long) rt1.getWidth() * rt1.getHeight() -
					(long) rt2.getWidth() * rt2.getHeight());
		}
	}


}
