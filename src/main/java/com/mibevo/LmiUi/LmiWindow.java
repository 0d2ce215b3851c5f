/*
 * Wraps a TextureView whose surface, layout and touch events are handed to native code through the
 * notify methods, for a native object whose pointer is given at construction. The constructor
 * gives the view a unique ID, registers the view as its own surface, layout, touch and key
 * listener, and leaves it hidden (GONE); stopCallbacks undoes that registration. The static
 * helpers let a caller on another thread attach, move, show or remove a view by running the change
 * on the activity's UI thread and blocking until it has finished.
 */
package com.mibevo.LmiUi;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class LmiWindow extends TextureView implements TextureView.SurfaceTextureListener, View.OnLayoutChangeListener, View.OnTouchListener, View.OnKeyListener {
    private static String TAG = "LmiWindow";
    /**
     * Set once, from the constructor argument.
     */
    private long        nativePtr;

	/**
	 * Values sent as tapState to notifyTouchEvent: START when a finger goes down, MOVE for each
	 * pointer on a move, STOP when a finger lifts.
	 */
	private final static int LMI_TOUCHSTATE_START = 0;
	private final static int LMI_TOUCHSTATE_MOVE = 1;
	private final static int LMI_TOUCHSTATE_STOP = 2;

    /**
     * Shared by all instances; starts at 1, so the first fallback ID handed out is 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    
    public LmiWindow(Context context, long ptr) {
        super(context);

        nativePtr           = ptr;

        int newId;
        // View.generateViewId exists only from API 17 (JELLY_BEAN_MR1); older devices use the
        // counter below, so each LmiWindow still gets an ID that no other LmiWindow has.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            newId           = generateViewId();
        }
        else {
            newId           = generateViewIdFallback();
        }
        setId(newId);
        
        setSurfaceTextureListener(this);
        addOnLayoutChangeListener(this);
        setOnTouchListener(this);
        setOnKeyListener(this);
        // Starts hidden; a caller shows it later, for example with setVisibilityOnUiThread.
        setVisibility(View.GONE);

        Log.d(TAG, "LmiWindow constructed in Java");
    }

    private static int generateViewIdFallback() {
        //fallback for API levels below 17, which lack View.generateViewId()
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Detaches all four listeners that the constructor registered, so after this returns none of
     * the callbacks below fire and this view sends no more notify calls to native code.
     */
    public void stopCallbacks() {
        setSurfaceTextureListener(null);
        removeOnLayoutChangeListener(this);
        setOnTouchListener(null);
        setOnKeyListener(null);
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.TextureView.SurfaceTextureListener#onSurfaceTextureAvailable
     * ( android.graphics.SurfaceTexture, int, int)
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
            int height) {
        Log.d(TAG, "Surface texture available: " + width + "x" + height);
        
        // Tells native code that the surface now exists, with its size in pixels.
        notifySurfaceTextureAvailable(width, height);
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.TextureView.SurfaceTextureListener#onSurfaceTextureDestroyed
     * (android.graphics.SurfaceTexture)
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Native code is told before this method returns true. Returning true lets TextureView
        // release the SurfaceTexture itself, so the native side has to stop using it during this
        // call.
        notifySurfaceTextureDestroyed();
        Log.d(TAG, "Surface texture destroyed");
        
        return true;
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.TextureView.SurfaceTextureListener#onSurfaceTextureSizeChanged
     * (android.graphics.SurfaceTexture, int, int)
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
            int height) {
        Log.d(TAG, "Surface texture size changed: " + width + "x" + height);
        notifySurfaceTextureSizeChanged(width, height);
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.TextureView.SurfaceTextureListener#onSurfaceTextureUpdated
     * (android.graphics.SurfaceTexture)
     */
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View.OnLayoutChangeListener#onLayoutChange(android.view.View
     * , int, int, int, int, int, int, int, int)
     */
    public void onLayoutChange(View v, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener is registered only on this view, so any other view arriving here means the
        // listener was attached elsewhere, and it fails at once.
        if (v != this) {
            throw new IllegalArgumentException(
                    "only want to listen for my own layout changes");
        }

        // Only the new edges are used. Example: left 10, right 330, top 0, bottom 240 gives
        // 320x240 at 10,0.
        final int width = right - left;
        final int height = bottom - top;
        Log.d(TAG, "Layout changed: " + width + "x" + height + "@" + left + "," + top);

        notifyLayoutChanged(width, height, left, top);
    }

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View,
     * android.view.MotionEvent)
     */
	public boolean onTouch(View v, MotionEvent event) {
		if (v != this) {
			throw new IllegalArgumentException("only want to listen for my own touch events");
		}
		boolean ret = false;
		// The low byte is the action without a pointer index. The next byte, extracted below for
		// the pointer actions, is the index of the pointer that changed. For example, action
		// 0x0105 is ACTION_POINTER_DOWN (5) for pointer index 1.
		switch (event.getAction() & 0x000000ff) {
		// A second or later finger going down; only that pointer is reported, as START.
		case MotionEvent.ACTION_POINTER_DOWN:
			{
				ret = true;
				int idxTap = (event.getAction() & 0xff00) >> 8;
				// Native code receives getPointerId as tapId because it stays fixed for a finger,
				// while its index can shift as other fingers lift. Coordinates are relative to
				// this view and truncated to int.
				notifyTouchEvent(event.getPointerId(idxTap), LMI_TOUCHSTATE_START, (int)event.getX(idxTap), (int)event.getY(idxTap));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			{
				ret = true;
				int idxTap = (event.getAction() & 0xff00) >> 8;
				notifyTouchEvent(event.getPointerId(idxTap), LMI_TOUCHSTATE_STOP, (int)event.getX(idxTap), (int)event.getY(idxTap));
			}
			break;
		// A move event carries every active pointer, so each one is reported as MOVE; the
		// historical samples batched in the event are not read.
		case MotionEvent.ACTION_MOVE:
			ret = true;
			for (int idx = 0; idx < event.getPointerCount(); idx++) {
				notifyTouchEvent(event.getPointerId(idx), LMI_TOUCHSTATE_MOVE, (int)event.getX(idx), (int)event.getY(idx));
			}
			break;
		// For the first finger down and the last finger up, the event holds a single pointer, so
		// index 0 is that finger.
		case MotionEvent.ACTION_DOWN:
			{
				ret = true;
				int idxTap = 0;
				notifyTouchEvent(event.getPointerId(idxTap), LMI_TOUCHSTATE_START, (int)event.getX(idxTap), (int)event.getY(idxTap));
			}
			break;
		case MotionEvent.ACTION_UP:
			{
				ret = true;
				int idxTap = 0;
				notifyTouchEvent(event.getPointerId(idxTap), LMI_TOUCHSTATE_STOP, (int)event.getX(idxTap), (int)event.getY(idxTap));
			}
			break;
		// These actions, and any action not listed, leave ret false, so the event is not consumed
		// and native code gets no notification.
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_HOVER_ENTER:
			break;
		case MotionEvent.ACTION_HOVER_EXIT:
			break;
		case MotionEvent.ACTION_SCROLL:
			break;
		}
		// True for the handled actions means the view's own onTouchEvent is not called for that
		// event.
		return ret;
	}

    @Override
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnKeyListener#onKey(android.view.View, int,
     * android.view.KeyEvent)
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v != this) {
            throw new IllegalArgumentException(
                    "only want to listen for my own key events");
        }

        // Key events are never consumed, so they go on to the normal key handling.
        return false;
    }

	/* 
	 * helper methods
	 */

    public static void setContentViewOnUiThread(final Activity activity, final View view, final int width, final int height, final int left, final int top) throws Exception {
        // Each helper builds a Runnable, wraps it in a FutureTask, hands it to runOnUiThread and
        // blocks in get() until it has run. An exception thrown on the UI thread comes back
        // wrapped in ExecutionException. When called on the UI thread, runOnUiThread runs the task
        // at once, so get() does not wait.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);

        Runnable task = new Runnable () {
            @Override
            public void run() {
                // Replaces the activity's whole content with the view. Left and top are set
                // directly after it is attached, and a later layout pass of the parent can move
                // the view again.
                activity.setContentView(view, layoutParams);
                view.setLeft(left);
                view.setTop(top);
            }
        };

        FutureTask<Void> action = new FutureTask<Void>(task, null);
        activity.runOnUiThread(action);

        action.get();
    }

    public static void addViewOnUiThread(final Activity activity, final ViewGroup viewGroup, final View view, final int width, final int height, final int left, final int top) throws Exception {
        Runnable task = new Runnable () {
            @Override
            public void run() {
                // addView with a width and height creates the view's layout params, which
                // setPositionOnUiThread later edits.
                viewGroup.addView(view, width, height);
                view.setLeft(left);
                view.setTop(top);
            }
        };

        FutureTask<Void> action = new FutureTask<Void>(task, null);
        activity.runOnUiThread(action);

        action.get();
    }

    public static void setVisibilityOnUiThread(final Activity activity, final View view, final int visibility) throws Exception {
        Runnable task = new Runnable () {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        };

        FutureTask<Void> action = new FutureTask<Void>(task, null);
        activity.runOnUiThread(action);

        action.get();
    }

    public static void setPositionOnUiThread(final Activity activity, final View view, final int width, final int height, final int left, final int top) throws Exception {
        Runnable task = new Runnable () {
            @Override
            public void run() {
                // Reuses the params set when the view was attached, so the view must already have
                // been added by one of the helpers above. setLayoutParams then requests a new
                // layout.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);

                view.setLeft(left);
                view.setTop(top);
            }
        };

        FutureTask<Void> action = new FutureTask<Void>(task, null);
        activity.runOnUiThread(action);

        action.get();
    }

    public static void removeViewOnUiThread(final Activity activity, final View view) throws Exception {
        // The task removes the view from whatever parent it has when the task runs, cast to
        // ViewGroup, so the view must still be attached at that point.
        Runnable task = new Runnable () {
            @Override
            public void run() {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        };

        FutureTask<Void> action = new FutureTask<Void>(task, null);
        activity.runOnUiThread(action);

        action.get();
    }

	/* 
	 * helper native methods
	 */
    public native void notifySurfaceTextureAvailable(int width, int height);
    public native void notifySurfaceTextureDestroyed();
    public native void notifySurfaceTextureSizeChanged(int width, int height);

    public native void notifyLayoutChanged(int width, int height, int left, int top);

	/**
	 * tapId is the MotionEvent pointer ID, tapState is one of the LMI_TOUCHSTATE values, and x and
	 * y are pixels within this view.
	 */
	public native void notifyTouchEvent(int tapId, int tapState, int x, int y);
}
