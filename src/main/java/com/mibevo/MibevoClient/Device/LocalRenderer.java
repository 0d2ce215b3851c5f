/*
 * Wraps one native renderer object behind a long handle, and each method passes that handle and
 * its arguments to the matching private native method. LocalCamera and LocalMonitor pass instances
 * of this class to native code when attaching to a renderer or positioning within it. dispose
 * releases the handle once and sets it to 0, and finalize calls dispose.
 */
package com.mibevo.MibevoClient.Device;

public class LocalRenderer {

  private long objPtr;
  
  public long GetObjectPtr(){return this.objPtr;} 

  public LocalRenderer(long rPtr) { 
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
  
    public String getId() {
     return getIdNative(objPtr);
   }
 
   public String getName() {
     return getNameNative(objPtr);
   }
 
   public boolean isPaused() {
     return isPausedNative(objPtr);
   }
 
   public void pause() {
     pauseNative(objPtr);
   }
 
   public void resume() {
     resumeNative(objPtr);
   }
 
   public boolean setMaxStreams( int numStreams) {
     return setMaxStreamsNative(objPtr, numStreams);
   }
 
   /**
    * The coordinates and size reach native code unchecked; the boolean is the native result.
    */
   public boolean setPosition( int x,  int y,  int width,  int height) {
     return setPositionNative(objPtr, x, y, width, height);
   }

  /**
   * No method here takes or returns this enum.
   */
  public enum LocalRendererViewStyle {
    MIBEVO_LOCALRENDERERVIEWSTYLE_Default, 
    MIBEVO_LOCALRENDERERVIEWSTYLE_Tiles; 
  }
    
  public String id;
  public String name;
  private native void      destructNative( long objPtr);
  private native long      constructCopyNative( long rPtr);
 
    private native String getIdNative( long objPtr);
 
   private native String getNameNative( long objPtr);
 
   private native boolean isPausedNative( long objPtr);
 
   private native void pauseNative( long objPtr);
 
   private native void resumeNative( long objPtr);
 
   private native boolean setMaxStreamsNative( long objPtr,  int numStreams);
 
   private native boolean setPositionNative( long objPtr,  int x,  int y,  int width,  int height);


};
