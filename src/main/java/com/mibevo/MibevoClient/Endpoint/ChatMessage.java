/*
 * Carries one chat message as public fields, and two messages are equal only when all six fields
 * match, checked in a chain of nested ifs.
 */
package com.mibevo.MibevoClient.Endpoint;

public class ChatMessage {

	//-- enums --//
	public enum ChatMessageSenderType {
		MIBEVO_CHATMESSAGESENDERTYPE_User,
		MIBEVO_CHATMESSAGESENDERTYPE_Room,
		MIBEVO_CHATMESSAGESENDERTYPE_System,
		MIBEVO_CHATMESSAGESENDERTYPE_None
	};
	public enum ChatMessageType {
		MIBEVO_CHATMESSAGETYPE_Chat,
		MIBEVO_CHATMESSAGETYPE_MediaStart,
		MIBEVO_CHATMESSAGETYPE_MediaStop
	};
	public enum ChatMessageTypingIndication {
		MIBEVO_CHATMESSAGETYPINGINDICATION_Active,
		MIBEVO_CHATMESSAGETYPINGINDICATION_Composing,
		MIBEVO_CHATMESSAGETYPINGINDICATION_Gone,
		MIBEVO_CHATMESSAGETYPINGINDICATION_Inactive,
		MIBEVO_CHATMESSAGETYPINGINDICATION_Paused,
		MIBEVO_CHATMESSAGETYPINGINDICATION_None
	};

	//-- public fields --//
	public String body;
	public long id;
	public ChatMessageSenderType senderType;
	public long timestamp;
	public ChatMessageType type;
	public String userId;

	//-- public methods --//
	@Override
	public boolean equals( Object object ) {
		boolean result = false;
		if( object instanceof ChatMessage) {
			ChatMessage chatMessage = (ChatMessage) object;
			// body and userId use String.equals, so a null in this object throws
			// NullPointerException while a null only in the other makes the result false; the
			// enums and longs compare with ==.
			if( body.equals( chatMessage.body ))
			 if( id == chatMessage.id )
			 if( senderType == chatMessage.senderType )
			 if( timestamp == chatMessage.timestamp )
			 if( type == chatMessage.type )
			 if( userId.equals( chatMessage.userId ))
				result = true;
		}
		return result;
	}
}
