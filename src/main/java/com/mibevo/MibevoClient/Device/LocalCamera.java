/*
 * Wraps one native camera object behind a long handle so Java code can query and drive it. The
 * constructor gets the handle from a native call, and each camera operation passes that handle,
 * with its own arguments, to the private native method of the same name with Native appended,
 * returning that result unchanged. The handle is the only Java state these operations use. dispose
 * releases it and sets it to 0, and finalize calls dispose, so operations are meant to run while
 * the handle is still live.
 */
package com.mibevo.MibevoClient.Device;

import java.util.ArrayList;

public class LocalCamera {

  /**
   * Native handle for this camera. It is set from constructCopyNative and reset to 0 by dispose,
   * and every wrapper passes it as the first argument of its native call.
   */
  private long objPtr;
  
  /**
   * Returns the raw handle, or 0 once dispose has run. This object still releases it in dispose,
   * so a caller must not release it separately.
   */
  public long GetObjectPtr(){return this.objPtr;} 

  /**
   * rPtr goes to constructCopyNative and only the handle that call returns is kept; rPtr itself is
   * not stored.
   */
  public LocalCamera(long rPtr) { 
    objPtr = constructCopyNative(rPtr); 
  } 

  /**
   * The zero check means a second call skips destructNative, so the native object is released at
   * most once.
   */
  protected void dispose() {
    if(objPtr!=0)
      destructNative(objPtr);
    // The field is reset even when it was already 0, so it ends at 0 on every path that returns
    // normally.
    objPtr = 0;
  }
 
  @Override
  protected void finalize()
    throws Throwable
  {
    // super.finalize sits in the finally block, so it still runs if dispose throws.
    try{ dispose(); } finally { super.finalize(); }
  }
  
    /**
     * Unlike the other add and remove calls, this returns a long instead of a boolean, straight
     * from native code. The renderer object itself is handed over, not its handle.
     */
    public long addToLocalRenderer( LocalRenderer renderer) {
     return addToLocalRendererNative(objPtr, renderer);
   }
 
   public boolean addToRemoteRenderer( com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer) {
     return addToRemoteRendererNative(objPtr, remoteRenderer);
   }
 
   public boolean allowRemoteCameraControl( boolean allowControl) {
     return allowRemoteCameraControlNative(objPtr, allowControl);
   }
 
   /**
    * pan, tilt and zoom reach native code as given; nothing here checks their range.
    */
   public boolean controlPTZ( int pan,  int tilt,  int zoom) {
     return controlPTZNative(objPtr, pan, tilt, zoom);
   }
 
   public boolean getBacklightCompensation() {
     return getBacklightCompensationNative(objPtr);
   }
 
   public LocalCameraTradeOffProfile getFramerateTradeOffProfile() {
     return getFramerateTradeOffProfileNative(objPtr);
   }
 
   public String getId() {
     return getIdNative(objPtr);
   }
 
   public String getName() {
     return getNameNative(objPtr);
   }
 
   public LocalCameraPosition getPosition() {
     return getPositionNative(objPtr);
   }
 
   public String getPreviewLabel() {
     return getPreviewLabelNative(objPtr);
   }
 
   public LocalCameraTradeOffProfile getResolutionTradeOffProfile() {
     return getResolutionTradeOffProfileNative(objPtr);
   }
 
   /**
    * The caller supplies the list and the native call receives it directly; the boolean is the
    * native result. setCapabilitiesConstraint and setConstraints take the same element type.
    */
   public boolean getVideoCapabilities( ArrayList<VideoCapability> capabilities /* arraylist */) {
     return getVideoCapabilitiesNative(objPtr, capabilities);
   }
 
   public boolean isControlDigital() {
     return isControlDigitalNative(objPtr);
   }
 
   public boolean isPaused() {
     return isPausedNative(objPtr);
   }
 
   public boolean isSuspended() {
     return isSuspendedNative(objPtr);
   }
 
   public boolean removeFromLocalRenderer( LocalRenderer renderer) {
     return removeFromLocalRendererNative(objPtr, renderer);
   }
 
   public boolean removeFromRemoteRenderer( com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer) {
     return removeFromRemoteRendererNative(objPtr, remoteRenderer);
   }

   /**
    * Returns nothing, so the caller gets no result from the native resume.
    */
   public void resume() {
     resumeNative(objPtr);
   }
 
   public boolean setAspectRatioConstraint( int arWidth,  int arHeight) {
     return setAspectRatioConstraintNative(objPtr, arWidth, arHeight);
   }
 
   public boolean setBacklightCompensation( boolean enable) {
     return setBacklightCompensationNative(objPtr, enable);
   }
 
   /**
    * All nine values go to native code in this order with no checks here. maxFrameInterval comes
    * before minFrameInterval, so swapping them at a call site is not caught.
    */
   public boolean setBoundsConstraint( int minWidth,  int minHeight,  int maxWidth,  int maxHeight,  long maxFrameInterval,  long minFrameInterval,  int arWidth,  int arHeight,  int maxTradeOff) {
     return setBoundsConstraintNative(objPtr, minWidth, minHeight, maxWidth, maxHeight, maxFrameInterval, minFrameInterval, arWidth, arHeight, maxTradeOff);
   }
 
   public boolean setCapabilitiesConstraint( ArrayList<VideoCapability> capabilities /* arraylist */,  int maxTradeOff) {
     return setCapabilitiesConstraintNative(objPtr, capabilities, maxTradeOff);
   }
 
   /**
    * Combines the bounds values with a capability list in one call. Here the two frame intervals
    * are int, whereas setBoundsConstraint takes them as long.
    */
   public boolean setConstraints( int minWidth,  int minHeight,  int maxWidth,  int maxHeight,  int maxFrameInterval,  int minFrameInterval,  int arWidth,  int arHeight,  int maxTradeOff,  ArrayList<VideoCapability> capabilities /* arraylist */) {
     return setConstraintsNative(objPtr, minWidth, minHeight, maxWidth, maxHeight, maxFrameInterval, minFrameInterval, arWidth, arHeight, maxTradeOff, capabilities);
   }
 
   public void setControlDigital( boolean digital) {
     setControlDigitalNative(objPtr, digital);
   }
 
   public boolean setFramerateTradeOffProfile( LocalCameraTradeOffProfile profile) {
     return setFramerateTradeOffProfileNative(objPtr, profile);
   }
 
   public boolean setMaxConstraint( int width,  int height,  long frameInterval) {
     return setMaxConstraintNative(objPtr, width, height, frameInterval);
   }
 
   /**
    * The nudge times are long values, while controlPTZ takes int pan, tilt and zoom.
    */
   public boolean setNudgeTimes( long pan,  long tilt,  long zoom) {
     return setNudgeTimesNative(objPtr, pan, tilt, zoom);
   }
 
   /**
    * Hands the target renderer, the rectangle and a frame interval to native code in a single
    * call.
    */
   public boolean setPositionInLocalRenderer( LocalRenderer renderer,  int x,  int y,  int width,  int height,  long frameInterval) {
     return setPositionInLocalRendererNative(objPtr, renderer, x, y, width, height, frameInterval);
   }
 
   public boolean setPreviewLabel( String label) {
     return setPreviewLabelNative(objPtr, label);
   }
 
   public boolean setResolutionTradeOffProfile( LocalCameraTradeOffProfile profile) {
     return setResolutionTradeOffProfileNative(objPtr, profile);
   }
 
   public void setTargetBitRate( int targetBitRate) {
     setTargetBitRateNative(objPtr, targetBitRate);
   }
 
   public boolean showCameraControl( boolean show) {
     return showCameraControlNative(objPtr, show);
   }

  public enum LocalCameraPosition {
    MIBEVO_LOCALCAMERAPOSITION_Unknown, 
    MIBEVO_LOCALCAMERAPOSITION_Front, 
    MIBEVO_LOCALCAMERAPOSITION_Back; 
  }
  
  /**
   * Serves as the result of both trade-off getters and the argument of both setters, for frame
   * rate and resolution alike.
   */
  public enum LocalCameraTradeOffProfile {
    MIBEVO_LOCALCAMERATRADEOFFPROFILE_High, 
    MIBEVO_LOCALCAMERATRADEOFFPROFILE_Medium, 
    MIBEVO_LOCALCAMERATRADEOFFPROFILE_Low; 
  }

    
  /**
   * No Java method here reads or writes these public fields. getId and getName ask native code on
   * each call instead.
   */
  public String id;
  public String name;
  /**
   * destructNative is called only from dispose, and constructCopyNative only from the constructor.
   */
  private native void      destructNative( long objPtr);
  private native long      constructCopyNative( long rPtr);
 
    private native long addToLocalRendererNative( long objPtr,  LocalRenderer renderer);
 
   private native boolean addToRemoteRendererNative( long objPtr,  com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer);
 
   private native boolean allowRemoteCameraControlNative( long objPtr,  boolean allowControl);
 
   private native boolean controlPTZNative( long objPtr,  int pan,  int tilt,  int zoom);
 
   private native boolean getBacklightCompensationNative( long objPtr);
 
   private native LocalCameraTradeOffProfile getFramerateTradeOffProfileNative( long objPtr);
 
   private native String getIdNative( long objPtr);
 
   private native String getNameNative( long objPtr);
 
   private native LocalCameraPosition getPositionNative( long objPtr);
 
   private native String getPreviewLabelNative( long objPtr);
 
   private native LocalCameraTradeOffProfile getResolutionTradeOffProfileNative( long objPtr);
 
   private native boolean getVideoCapabilitiesNative( long objPtr,  ArrayList<VideoCapability> capabilities /* arraylist */);
 
   private native boolean isControlDigitalNative( long objPtr);
 
   private native boolean isPausedNative( long objPtr);
 
   private native boolean isSuspendedNative( long objPtr);
 
   private native boolean removeFromLocalRendererNative( long objPtr,  LocalRenderer renderer);
 
   private native boolean removeFromRemoteRendererNative( long objPtr,  com.mibevo.MibevoClient.Device.RemoteRenderer remoteRenderer);

   private native boolean setPositionInLocalRendererNative( long objPtr,  LocalRenderer renderer,  int x,  int y,  int width,  int height,  long frameInterval);
 
   private native void resumeNative( long objPtr);
 
   private native boolean setAspectRatioConstraintNative( long objPtr,  int arWidth,  int arHeight);
 
   private native boolean setBacklightCompensationNative( long objPtr,  boolean enable);
 
   private native boolean setBoundsConstraintNative( long objPtr,  int minWidth,  int minHeight,  int maxWidth,  int maxHeight,  long maxFrameInterval,  long minFrameInterval,  int arWidth,  int arHeight,  int maxTradeOff);
 
   private native boolean setCapabilitiesConstraintNative( long objPtr,  ArrayList<VideoCapability> capabilities /* arraylist */,  int maxTradeOff);
 
   private native boolean setConstraintsNative( long objPtr,  int minWidth,  int minHeight,  int maxWidth,  int maxHeight,  int maxFrameInterval,  int minFrameInterval,  int arWidth,  int arHeight,  int maxTradeOff,  ArrayList<VideoCapability> capabilities /* arraylist */);
 
   private native void setControlDigitalNative( long objPtr,  boolean digital);
 
   private native boolean setFramerateTradeOffProfileNative( long objPtr,  LocalCameraTradeOffProfile profile);
 
   private native boolean setMaxConstraintNative( long objPtr,  int width,  int height,  long frameInterval);
 
   private native boolean setNudgeTimesNative( long objPtr,  long pan,  long tilt,  long zoom);
 
   private native boolean setPreviewLabelNative( long objPtr,  String label);
 
   private native boolean setResolutionTradeOffProfileNative( long objPtr,  LocalCameraTradeOffProfile profile);
 
   private native void setTargetBitRateNative( long objPtr,  int targetBitRate);
 
   private native boolean showCameraControlNative( long objPtr,  boolean show);


};
