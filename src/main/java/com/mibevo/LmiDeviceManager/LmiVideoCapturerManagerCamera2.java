/*
 * Tracks camera devices through the Camera2 API and passes availability changes to the parent
 * manager. The CameraManager and a handler thread sit in static fields, are created lazily under
 * the class lock and are shared by every instance, while each instance owns its own availability
 * callback. startDeviceDetector registers that callback on the shared handler thread and fills
 * devicesArray with the current camera ids. Each later availability event re-enumerates the ids
 * before calling processDeviceChange and processAvailable. stopDeviceDetector marks the callback
 * stopped, unregisters it and shuts down the handler thread.
 */
package com.mibevo.LmiDeviceManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class LmiVideoCapturerManagerCamera2 extends LmiVideoCapturerManager
{
	private static CameraManager manager;
	private AvailabilityCallback callback;
	private static HandlerThread handlerThread;
	private static Handler handler;

	LmiVideoCapturerManagerCamera2(Context context, long nativeP)
	{
		super(nativeP);
		Log.i(TAG, "constructing Camera2 capturer manager");

		LmiVideoCapturerManagerCamera2.getManager(context);
	}

	void enumerateDevices() throws Exception
	{
		devicesArray = manager.getCameraIdList();
	}

	synchronized static CameraManager getManager(Context context)
	{
		if (manager == null)
		{
			// The application context keeps the cached static manager from holding a shorter-lived
			// context.
			manager = (CameraManager)context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
		}
		return manager;
	}

	synchronized static Handler getHandler()
	{
		if (handler == null)
		{
			handlerThread = new HandlerThread("Camera Manager handler");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());

		}
		return handler;
	}

	synchronized static void stopHandler()
	{
		if (handler != null)
		{
			try
			{
				// quitSafely lets messages already queued still run, and join then blocks until
				// the thread has exited before the fields are cleared.
				handlerThread.quitSafely();

				handlerThread.join();
			}
			catch(Exception e)
			{
				Log.e(TAG, "Unable to stop Camera Manager handler thread", e);
			}

			handler = null;
			handlerThread = null;
		}
	}

	private class AvailabilityCallback extends CameraManager.AvailabilityCallback
	{
		/**
		 * Set before the callback is unregistered, so an event already queued on the handler
		 * thread is ignored.
		 */
		boolean stopped = false;

		synchronized void stop()
		{
			stopped = true;
		}

		private synchronized boolean isStopped()
		{
			return stopped;
		}

		@Override
		public void onCameraAvailable(String cameraId)
		{
			if (!isStopped())
			{
				Log.i(TAG, "Camera " + cameraId + " marked available");
				try
				{
					enumerateDevices();
				}
				catch (Exception e)
				{
					Log.e(TAG, "Failed to enumerate cameras", e);
				}

				LmiVideoCapturerManagerCamera2.this.processDeviceChange();
				LmiVideoCapturerManagerCamera2.this.processAvailable(cameraId, true);
			}
		}

		@Override
		public void onCameraUnavailable(String cameraId)
		{
			if (!isStopped())
			{
				Log.i(TAG, "Camera " + cameraId + " marked unavailable");
				try
				{
					enumerateDevices();
				}
				catch (Exception e)
				{
					Log.e(TAG, "Failed to enumerate cameras", e);
				}

				LmiVideoCapturerManagerCamera2.this.processDeviceChange();
				LmiVideoCapturerManagerCamera2.this.processAvailable(cameraId, false);
			}
		}
	}

	public boolean startDeviceDetector()
	{
		boolean retVal = true;

		try
		{
			this.callback = new AvailabilityCallback();
			// Registering before enumerating means a change during enumeration still reaches the
			// callback, and an exception from either step makes the method return false.
			manager.registerAvailabilityCallback(this.callback, getHandler());
			enumerateDevices();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Failed to enumerate cameras", e);
			retVal = false;
		}

		return retVal;
	}

	public boolean stopDeviceDetector()
	{
		if (this.callback != null)
		{
			this.callback.stop();
			manager.unregisterAvailabilityCallback(this.callback);
			stopHandler();
			this.callback = null;
		}

		return true;
	}

}
