/*
 * Wraps a native call object through a long handle that constructCopyNative supplies and dispose
 * releases, with each public method passing that handle to a matching native method. Methods that
 * take a listener first store it in a private field and then ask native code to start or register.
 * The on-methods at the end hand each event to whichever listener is stored at that moment. accept
 * and initiate write the same field, so the later of the two replaces the earlier listener, and a
 * stored listener stays until another call of the same method replaces it.
 */
package com.mibevo.MibevoClient.Endpoint;

import com.mibevo.MibevoClient.Device.RemoteRenderer;
import com.mibevo.MibevoClient.Device.RemoteSpeaker;

import java.util.ArrayList;

public class Call {

	/**
	 * Set by the constructor and reset to 0 by dispose; the forwarding methods pass it as it is,
	 * including 0 after disposal.
	 */
	private long objPtr = 0;
	public long GetObjectPtr() { return objPtr; }

	//-- constructors --//
	public Call( long rPtr) { objPtr = constructCopyNative( rPtr ); }
	/**
	 * Calling destructNative only while the handle is non-zero, and then zeroing it, means an
	 * explicit dispose followed by finalize frees the native object once.
	 */
	protected void dispose() {
		if (objPtr != 0) destructNative( objPtr );
		objPtr = 0;
	}
	/**
	 * The finally block runs super.finalize even when dispose throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try { dispose(); }
		finally { super.finalize(); }
	}

	//-- enums --//
	public enum CallEndReason {
		MIBEVO_CALLENDREASON_Ended,
		MIBEVO_CALLENDREASON_ConnectionFailed,
		MIBEVO_CALLENDREASON_ConnectionLost,
		MIBEVO_CALLENDREASON_ParticipantBusy,
		MIBEVO_CALLENDREASON_ParticipantRejected,
		MIBEVO_CALLENDREASON_ParticipantEnded,
		MIBEVO_CALLENDREASON_MiscError
	};
	public enum CallInitiatedResult {
		MIBEVO_CALLINITIATEDRESULT_OK,
		MIBEVO_CALLINITIATEDRESULT_Cancelled,
		MIBEVO_CALLINITIATEDRESULT_NoResponse,
		MIBEVO_CALLINITIATEDRESULT_UnknownParticipant,
		MIBEVO_CALLINITIATEDRESULT_MiscLocalError,
		MIBEVO_CALLINITIATEDRESULT_MiscRemoteError
	};

	//-- public fields --//
	public String id;

	//-- private fields --//
	private IAccept Accept;
	/**
	 * Each listener field holds only the last listener passed in; registering again replaces it
	 * rather than adding a second one.
	 */
	private IRegisterMessageEventListener RegisterMessageEventListener;
	private IRegisterSubjectEventListener RegisterSubjectEventListener;

	//-- public methods --//
	public boolean accept( IAccept iaccept ) { this.Accept = iaccept; return acceptNative( objPtr ); }
	/**
	 * Reads the id from native code on each call; the public id field is neither read nor written
	 * here.
	 */
	public String getId() { return getIdNative( objPtr ); }
	/**
	 * The caller supplies the list and it goes unchanged to native code with the handle; the
	 * native boolean is returned as it is, and the renderer and speaker getters below work the
	 * same way.
	 */
	public boolean getParticipants( ArrayList<Participant> participants ) { return getParticipantsNative( objPtr, participants ); }
	public boolean getRemoteRenderers( ArrayList<RemoteRenderer> remoteRenderers ) { return getRemoteRenderersNative( objPtr, remoteRenderers ); }
	public boolean getRemoteSpeakers( ArrayList<RemoteSpeaker> remoteSpeakers ) { return getRemoteSpeakersNative( objPtr, remoteSpeakers ); }
	public String getSubject() { return getSubjectNative( objPtr ); }
	public User getUser() { return getUserNative( objPtr ); }
	public void hangUp() { hangUpNative( objPtr ); }
	/**
	 * Stores into the same Accept field as accept, so onEnded and onInitiated reach whichever
	 * listener was stored last.
	 */
	public boolean initiate( IAccept iaccept ) { this.Accept = iaccept; return initiateNative( objPtr ); }
	/**
	 * The listener is stored before the native call and is kept even when registration returns
	 * false.
	 */
	public boolean registerMessageEventListener( IRegisterMessageEventListener iregisterMessageEventListener ) { this.RegisterMessageEventListener = iregisterMessageEventListener; return registerMessageEventListenerNative( objPtr ); }
	public boolean registerSubjectEventListener( IRegisterSubjectEventListener iregisterSubjectEventListener ) { this.RegisterSubjectEventListener = iregisterSubjectEventListener; return registerSubjectEventListenerNative( objPtr ); }
	public void reject() { rejectNative( objPtr ); }
	public boolean sendMessage( String body ) { return sendMessageNative( objPtr, body ); }
	public boolean setSubject( String subject ) { return setSubjectNative( objPtr, subject ); }

	//-- native methods --//
	private native boolean acceptNative( long objPtr );
	private native String getIdNative( long objPtr );
	private native boolean getParticipantsNative( long objPtr, ArrayList<Participant> participants );
	private native boolean getRemoteRenderersNative( long objPtr, ArrayList<RemoteRenderer> remoteRenderers );
	private native boolean getRemoteSpeakersNative( long objPtr, ArrayList<RemoteSpeaker> remoteSpeakers );
	private native String getSubjectNative( long objPtr );
	private native User getUserNative( long objPtr );
	private native void hangUpNative( long objPtr );
	private native boolean initiateNative( long objPtr );
	private native boolean registerMessageEventListenerNative( long objPtr );
	private native boolean registerSubjectEventListenerNative( long objPtr );
	private native void rejectNative( long objPtr );
	private native boolean sendMessageNative( long objPtr, String body );
	private native boolean setSubjectNative( long objPtr, String subject );
	private native long constructCopyNative( long ptr );
	private native void destructNative( long objPtr );

	/*====================================================================================
	   Listener for call accept / initiate results
	  ==================================================================================*/
	public interface IAccept {
		/**
		 * onInitiated takes the result first and the participant second, the reverse of onEnded's
		 * order, and Call's relaying methods keep the same orders.
		 */
		void onEnded( Participant participant, CallEndReason reason );
		void onInitiated( CallInitiatedResult reason, Participant participant );
	}

	/*===================================================================================
	   Listener for chat message events on the call
	  ================================================================================*/
	public interface IRegisterMessageEventListener {
		void onMessageAcknowledged( ChatMessage message );
		void onMessageRead( Participant participant, long lastMessageRead );
		void onMessageReceived( Participant participant, ChatMessage message );
		void onMessageTypingIndication( Participant participant, ChatMessage.ChatMessageTypingIndication indication );
	}

	/*======================================================================================
	   Listener for call subject changes
	  ====================================================================================*/
	public interface IRegisterSubjectEventListener { void onSetSubject( String subject ); }

	/*====================================================================
 					Call Verb Events
	/*--------------------------------------------------------------------*/

	public void onEnded( Participant participant, CallEndReason reason ) {
		// With no listener stored the event is dropped, and nothing is queued for a listener
		// registered later.
		if(Accept != null) Accept.onEnded( participant, reason );
	}
	public void onInitiated( CallInitiatedResult reason, Participant participant ) {
		if(Accept != null) Accept.onInitiated( reason, participant );
	}
	public void onMessageAcknowledged( ChatMessage message ) {
		// Each message event goes to the single stored message listener, or nowhere if none is
		// set.
		if(RegisterMessageEventListener != null) RegisterMessageEventListener.onMessageAcknowledged( message );
	}
	public void onMessageRead( Participant participant, long lastMessageRead ) {
		if(RegisterMessageEventListener != null) RegisterMessageEventListener.onMessageRead( participant, lastMessageRead );
	}
	public void onMessageReceived( Participant participant, ChatMessage message ) {
		if(RegisterMessageEventListener != null) RegisterMessageEventListener.onMessageReceived( participant, message );
	}
	public void onMessageTypingIndication( Participant participant, ChatMessage.ChatMessageTypingIndication indication ) {
		if(RegisterMessageEventListener != null) RegisterMessageEventListener.onMessageTypingIndication( participant, indication );
	}
	public void onSetSubject( String subject ) {
		// Subject changes reach the listener here; setSubject itself does not call this method.
		if(RegisterSubjectEventListener != null) RegisterSubjectEventListener.onSetSubject( subject );
	}
}
