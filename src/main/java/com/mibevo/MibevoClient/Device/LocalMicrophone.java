/*
 * Wraps one native microphone object behind a long handle. The constructor gets the handle from
 * native code, and each microphone operation passes it, with its arguments, to the matching
 * private native method and returns that result unchanged. dispose releases the handle once and
 * sets it to 0, and finalize calls dispose. Audio routing comes in pairs, with add and remove
 * calls for both local and remote speakers.
 */
package com.mibevo.MibevoClient.Device;

public class LocalMicrophone {

  /**
   * Native handle passed first to every native call. It is 0 after dispose.
   */
  private long objPtr;
  
  public long GetObjectPtr(){return this.objPtr;} 

  public LocalMicrophone(long rPtr) { 
    objPtr = constructCopyNative(rPtr); 
  } 

  /**
   * The zero check means repeated calls release the native object only once.
   */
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
  
    public boolean addToLocalSpeaker( LocalSpeaker speaker) {
     return addToLocalSpeakerNative(objPtr, speaker);
   }
 
   public boolean addToRemoteSpeaker( com.mibevo.MibevoClient.Device.RemoteSpeaker remoteSpeaker) {
     return addToRemoteSpeakerNative(objPtr, remoteSpeaker);
   }
 
   public boolean disableDebugRecording() {
     return disableDebugRecordingNative(objPtr);
   }
 
   /**
    * dir is passed to native code unchecked. disableDebugRecording and isDebugRecordingEnabled act
    * on the same handle.
    */
   public boolean enableDebugRecording( String dir) {
     return enableDebugRecordingNative(objPtr, dir);
   }
 
   public boolean getAutoGain() {
     return getAutoGainNative(objPtr);
   }
 
   public String getId() {
     return getIdNative(objPtr);
   }
 
   public String getName() {
     return getNameNative(objPtr);
   }
 
   /**
    * The signal type enum comes from the Device class and is shared with setSignalType.
    */
   public Device.DeviceAudioSignalType getSignalType() {
     return getSignalTypeNative(objPtr);
   }
 
   public boolean getVoiceProcessing() {
     return getVoiceProcessingNative(objPtr);
   }
 
   public int getVolume() {
     return getVolumeNative(objPtr);
   }
 
   public void hideDebugDialog() {
     hideDebugDialogNative(objPtr);
   }
 
   public boolean isDebugRecordingEnabled() {
     return isDebugRecordingEnabledNative(objPtr);
   }
 
   public boolean isPaused() {
     return isPausedNative(objPtr);
   }
 
   public void pause() {
     pauseNative(objPtr);
   }
 
   /**
    * The tone is a single char passed straight through. LocalSpeaker has a playTone with the same
    * signature.
    */
   public void playTone( char dtmfTone) {
     playToneNative(objPtr, dtmfTone);
   }
 
   public boolean removeFromLocalSpeaker( LocalSpeaker speaker) {
     return removeFromLocalSpeakerNative(objPtr, speaker);
   }
 
   public boolean removeFromRemoteSpeaker( com.mibevo.MibevoClient.Device.RemoteSpeaker remoteSpeaker) {
     return removeFromRemoteSpeakerNative(objPtr, remoteSpeaker);
   }
 
   public void resume() {
     resumeNative(objPtr);
   }
 
   public boolean setAutoGain( boolean autoGain) {
     return setAutoGainNative(objPtr, autoGain);
   }
 
   /**
    * Takes a LocalSpeaker as well as the flag, and both go to native code in one call.
    */
   public boolean setEchoCancellation( LocalSpeaker speaker,  boolean echoCancel) {
     return setEchoCancellationNative(objPtr, speaker, echoCancel);
   }
 
   public boolean setSignalType( Device.DeviceAudioSignalType signalType) {
     return setSignalTypeNative(objPtr, signalType);
   }
 
   public boolean setVoiceProcessing( boolean voiceProcessing) {
     return setVoiceProcessingNative(objPtr, voiceProcessing);
   }
 
   /**
    * Volume is an int sent without range checks, and unlike setAutoGain this returns nothing.
    */
   public void setVolume( int volume) {
     setVolumeNative(objPtr, volume);
   }
 
   public void showDebugDialog() {
     showDebugDialogNative(objPtr);
   }
    

    
  /**
   * No Java method here reads or writes these public fields. getId and getName query native code
   * each time.
   */
  public String id;
  public String name;
  private native void      destructNative( long objPtr);
  private native long      constructCopyNative( long rPtr);
 
    private native boolean addToLocalSpeakerNative( long objPtr,  LocalSpeaker speaker);
 
   private native boolean addToRemoteSpeakerNative( long objPtr,  com.mibevo.MibevoClient.Device.RemoteSpeaker remoteSpeaker);
 
   private native boolean disableDebugRecordingNative( long objPtr);
 
   private native boolean enableDebugRecordingNative( long objPtr,  String dir);
 
   private native boolean getAutoGainNative( long objPtr);
 
   private native String getIdNative( long objPtr);
 
   private native String getNameNative( long objPtr);
 
   private native Device.DeviceAudioSignalType getSignalTypeNative( long objPtr);
 
   private native boolean getVoiceProcessingNative( long objPtr);
 
   private native int getVolumeNative( long objPtr);
 
   private native void hideDebugDialogNative( long objPtr);
 
   private native boolean isDebugRecordingEnabledNative( long objPtr);
 
   private native boolean isPausedNative( long objPtr);
 
   private native void pauseNative( long objPtr);
 
   private native void playToneNative( long objPtr,  char dtmfTone);
 
   private native boolean removeFromLocalSpeakerNative( long objPtr,  LocalSpeaker speaker);
 
   private native boolean removeFromRemoteSpeakerNative( long objPtr,  com.mibevo.MibevoClient.Device.RemoteSpeaker remoteSpeaker);
 
   private native void resumeNative( long objPtr);
 
   private native boolean setAutoGainNative( long objPtr,  boolean autoGain);
 
   private native boolean setEchoCancellationNative( long objPtr,  LocalSpeaker speaker,  boolean echoCancel);
 
   private native boolean setSignalTypeNative( long objPtr,  Device.DeviceAudioSignalType signalType);
 
   private native boolean setVoiceProcessingNative( long objPtr,  boolean voiceProcessing);
 
   private native void setVolumeNative( long objPtr,  int volume);
 
   private native void showDebugDialogNative( long objPtr);


};
