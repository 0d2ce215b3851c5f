/*
 * Wraps one native speaker object behind a long handle, passing that handle for volume, pause and
 * tone operations to the matching private native methods. LocalMicrophone takes instances of this
 * class when routing audio and setting echo cancellation. dispose releases the handle once and
 * sets it to 0, and finalize calls dispose.
 */
package com.mibevo.MibevoClient.Device;

public class LocalSpeaker {

  private long objPtr;
  
  public long GetObjectPtr(){return this.objPtr;} 

  public LocalSpeaker(long rPtr) { 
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
 
   public int getVolume() {
     return getVolumeNative(objPtr);
   }
 
   public boolean isPaused() {
     return isPausedNative(objPtr);
   }
 
   public void pause() {
     pauseNative(objPtr);
   }
 
   /**
    * The tone char is passed straight through, and stopSound is a separate call.
    */
   public void playTone( char dtmfTone) {
     playToneNative(objPtr, dtmfTone);
   }
 
   public void resume() {
     resumeNative(objPtr);
   }
 
   /**
    * Volume is an int sent without range checks; getVolume reads it back from native code.
    */
   public void setVolume( int volume) {
     setVolumeNative(objPtr, volume);
   }
 
   public void stopSound() {
     stopSoundNative(objPtr);
   }

    
  public String id;
  public String name;
  private native void      destructNative( long objPtr);
  private native long      constructCopyNative( long rPtr);
 
    private native String getIdNative( long objPtr);
 
   private native String getNameNative( long objPtr);
 
   private native int getVolumeNative( long objPtr);
 
   private native boolean isPausedNative( long objPtr);
 
   private native void pauseNative( long objPtr);
 
   private native void playToneNative( long objPtr,  char dtmfTone);
 
   private native void resumeNative( long objPtr);
 
   private native void setVolumeNative( long objPtr,  int volume);
 
   private native void stopSoundNative( long objPtr);


};
