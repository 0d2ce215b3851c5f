/*
 * Wraps one native monitor object behind a long handle, forwarding each operation with that handle
 * to the matching private native method. Besides the synchronous calls it has one asynchronous
 * path: getPreviewFrameDataUriAsync stores a listener in a field and starts the native request,
 * and onPreviewDataUriComplete passes an image string and a LocalMonitorState to whichever
 * listener is stored at that moment. Only one listener is held at a time, so overlapping requests
 * share the most recent one. dispose releases the handle once and sets it to 0, and finalize calls
 * it.
 */
package com.mibevo.MibevoClient.Device;

public class LocalMonitor {

  private long objPtr;
  
  public long GetObjectPtr(){return this.objPtr;} 

  public LocalMonitor(long rPtr) { 
    objPtr = constructCopyNative(rPtr); 
  } 

  protected void dispose() {
    if(objPtr!=0)
      destructNative(objPtr);
    objPtr = 0;
  }
 
  @Override
  protected void finalize()
    throws Throwable
  {
    try{ dispose(); } finally { super.finalize(); }
  }
  
   
   /**
    * If a listener is stored, it receives the image and state unchanged; if none is stored, the
    * result is dropped without error. The listener is not cleared afterwards, so later completions
    * reach it too.
    */
   public void onPreviewDataUriComplete(String base64Image, LocalMonitorState state)
   {
    if (GetPreviewFrameDataUriAsync != null) 
    {
      GetPreviewFrameDataUriAsync.onPreviewDataUriComplete(base64Image, state);
    }
   }
    
     public long addToLocalRenderer( LocalRenderer renderer) {
     return addToLocalRendererNative(objPtr, renderer);
   }
 
   public boolean addToRemoteRenderer( com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer) {
     return addToRemoteRendererNative(objPtr, remoteRenderer);
   }
 
   public void clearConstraints() {
     clearConstraintsNative(objPtr);
   }
 
   public String getId() {
     return getIdNative(objPtr);
   }
 
   public String getName() {
     return getNameNative(objPtr);
   }
 
   /**
    * The only result the caller gets back is the returned state. The base64Image string is passed
    * into the native call as given.
    */
   public LocalMonitorState getPreviewFrameDataUri( long maxWidth,  long maxHeight,  String base64Image) {
     return getPreviewFrameDataUriNative(objPtr, maxWidth, maxHeight, base64Image);
   }
  
  /**
   * Holds the listener from the latest getPreviewFrameDataUriAsync call. It is null until the
   * first such call, and nothing in this class clears it.
   */
  private IGetPreviewFrameDataUriAsync GetPreviewFrameDataUriAsync;
  public interface IGetPreviewFrameDataUriAsync
  {
    /* Called with the preview image data and the resulting state once an asynchronous request completes. */
    public void onPreviewDataUriComplete(String image, LocalMonitorState status);
  }
  public boolean getPreviewFrameDataUriAsync(long maxWidth,long maxHeight,IGetPreviewFrameDataUriAsync _event)
  {
     // The listener is stored before the native request starts, so it is already in place for
     // onPreviewDataUriComplete. A second call replaces the first listener even if that request is
     // still pending.
     this.GetPreviewFrameDataUriAsync = _event;
     // The boolean is the native result for starting the request; the image is delivered
     // separately through the listener.
     return getPreviewFrameDataUriAsyncNative(objPtr,maxWidth,maxHeight);
  }
   /**
    * Passes a LocalWindowShare object to native code and returns no result.
    */
   public void precludeWindow( LocalWindowShare w) {
     precludeWindowNative(objPtr, w);
   }
 
   public boolean removeFromLocalRenderer( LocalRenderer renderer) {
     return removeFromLocalRendererNative(objPtr, renderer);
   }
 
   public boolean removeFromRemoteRenderer( com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer) {
     return removeFromRemoteRendererNative(objPtr, remoteRenderer);
   }
 
   /**
    * Each pair is given max before min (frame interval, then width, then height).
    * LocalCamera.setBoundsConstraint instead lists sizes min first.
    */
   public boolean setBoundsConstraints( long maxFrameInterval,  long minFrameInterval,  int maxWidth,  int minWidth,  int maxHeight,  int minHeight) {
     return setBoundsConstraintsNative(objPtr, maxFrameInterval, minFrameInterval, maxWidth, minWidth, maxHeight, minHeight);
   }
 
   public boolean setCaptureInterval( long frameInterval) {
     return setCaptureIntervalNative(objPtr, frameInterval);
   }
 
   /**
    * Takes a single width and height plus a float scale factor, rather than min and max sizes.
    */
   public boolean setDiscrerteConstraints( long maxFrameInterval,  long minFrameInterval,  int width,  int height,  float scaleFactor) {
     return setDiscrerteConstraintsNative(objPtr, maxFrameInterval, minFrameInterval, width, height, scaleFactor);
   }
 
   public boolean setFrameInterval( long frameInterval) {
     return setFrameIntervalNative(objPtr, frameInterval);
   }
 
   public boolean setLowLatencyProfile( boolean enable) {
     return setLowLatencyProfileNative(objPtr, enable);
   }
 
   public boolean setPositionInLocalRenderer( LocalRenderer renderer,  int x,  int y,  int width,  int height,  long frameInterval) {
     return setPositionInLocalRendererNative(objPtr, renderer, x, y, width, height, frameInterval);
   }

  /**
   * The synchronous preview call returns this state, and the asynchronous path passes it to the
   * listener.
   */
  public enum LocalMonitorState {
    MIBEVO_LOCALMONITORSTATE_Ok, 
    MIBEVO_LOCALMONITORSTATE_NotVisible, 
    MIBEVO_LOCALMONITORSTATE_MiscError; 
  }
    
  /**
   * No Java method here reads or writes these public fields. getId and getName query native code
   * instead.
   */
  public String id;
  public String name;
  private native void      destructNative( long objPtr);
  private native long      constructCopyNative( long rPtr);
 
    private native long addToLocalRendererNative( long objPtr,  LocalRenderer renderer);
 
   private native boolean addToRemoteRendererNative( long objPtr,  com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer);
 
   private native void clearConstraintsNative( long objPtr);
 
   private native String getIdNative( long objPtr);
 
   private native String getNameNative( long objPtr);
 
   private native LocalMonitorState getPreviewFrameDataUriNative( long objPtr,  long maxWidth,  long maxHeight,  String base64Image);
 
   private native boolean getPreviewFrameDataUriAsyncNative( long objPtr,  long maxWidth,  long maxHeight);
 
   private native void precludeWindowNative( long objPtr,  LocalWindowShare w);
 
   private native boolean removeFromLocalRendererNative( long objPtr,  LocalRenderer renderer);
 
   private native boolean removeFromRemoteRendererNative( long objPtr,  com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer);
 
   private native boolean setBoundsConstraintsNative( long objPtr,  long maxFrameInterval,  long minFrameInterval,  int maxWidth,  int minWidth,  int maxHeight,  int minHeight);
 
   private native boolean setCaptureIntervalNative( long objPtr,  long frameInterval);
 
   private native boolean setDiscrerteConstraintsNative( long objPtr,  long maxFrameInterval,  long minFrameInterval,  int width,  int height,  float scaleFactor);
 
   private native boolean setFrameIntervalNative( long objPtr,  long frameInterval);
  
   private native boolean setLowLatencyProfileNative( long objPtr,  boolean enable);
 
   private native boolean setPositionInLocalRendererNative( long objPtr,  LocalRenderer renderer,  int x,  int y,  int width,  int height,  long frameInterval);


};
