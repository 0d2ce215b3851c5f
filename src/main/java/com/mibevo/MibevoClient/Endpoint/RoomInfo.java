/*
 * Carries a room's details as public fields, and equals returns true only when all twelve fields
 * match.
 */
package com.mibevo.MibevoClient.Endpoint;

import java.util.ArrayList;

public class RoomInfo {

	//-- public fields --//
	public boolean IsFavorite;
	public boolean IsPublic;
	public long creationTime;
	public String description;
	public String id;
	public String language;
	public ArrayList<ChatMessage> messageList;
	public String name;
	public int numUsers;
	public ArrayList<String> ownerList;
	public Room.RoomType type;
	public ArrayList<String> userList;
	
	//-- public methods --//
	@Override
	public boolean equals( Object object ) {
		boolean result = false;
		if( object instanceof RoomInfo) {
			RoomInfo roomInfo = (RoomInfo) object;
			// messageList is compared element by element in order with ChatMessage.equals, and
			// ownerList and userList with String.equals, so the same users in another order make
			// the rooms unequal; type compares with ==.
			if( IsFavorite == roomInfo.IsFavorite )
			 if( IsPublic == roomInfo.IsPublic )
			 if( creationTime == roomInfo.creationTime )
			 if( description.equals( roomInfo.description ))
			 if( id.equals( roomInfo.id ))
			 if( language.equals( roomInfo.language ))
			 if( messageList.equals( roomInfo.messageList ))
			 if( name.equals( roomInfo.name ))
			 if( numUsers == roomInfo.numUsers )
			 if( ownerList.equals( roomInfo.ownerList ))
			 if( type == roomInfo.type )
			 if( userList.equals( roomInfo.userList ))
				result = true;
		}
		return result;
	}
}
