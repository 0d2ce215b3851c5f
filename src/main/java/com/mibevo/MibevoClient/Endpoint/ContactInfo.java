/*
 * Carries the same contact details as Contact without the presence and subscription fields, with
 * equals true only when all nine fields match; ContactInfoProperty pairs type labels with a value
 * for the emails and telephones lists.
 */
package com.mibevo.MibevoClient.Endpoint;

import java.util.ArrayList;

public class ContactInfo {

	/*======================================================================
					Contact Info Property
	 /*--------------------------------------------------------------------*/
	public class ContactInfoProperty {
		@Override
		public boolean equals( Object object ) {
			boolean result = false;
			if( object instanceof ContactInfoProperty) {
				ContactInfoProperty contactInfoProperty = (ContactInfoProperty) object;
				// Both lists must hold equal labels in the same order, so a reordered types list
				// makes two properties unequal.
				if( types.equals( contactInfoProperty.types ))
				 if( value.equals( contactInfoProperty.value ))
					result = true;
			}
			return result;
		}
		public ArrayList<String> types;
		public String value;
	};

	//-- public fields --//
	public ArrayList<ContactInfoProperty> emails;
	public ArrayList<String> groups;
	public String handle;
	public String id;
	public String name;
	public String nickname;
	public String photo;
	public ArrayList<ContactInfoProperty> telephones;
	public long timestamp;

	//-- public methods --//
	@Override
	public boolean equals( Object object ) {
		boolean result = false;
		if( object instanceof ContactInfo) {
			ContactInfo contactInfo = (ContactInfo) object;
			// Object fields are compared with equals called on this side, so a null here throws
			// NullPointerException.
			if( emails.equals( contactInfo.emails ))
			 if( groups.equals( contactInfo.groups ))
			 if( handle.equals( contactInfo.handle ))
			 if( id.equals( contactInfo.id ))
			 if( name.equals( contactInfo.name ))
			 if( nickname.equals( contactInfo.nickname ))
			 if( photo.equals( contactInfo.photo ))
			 if( telephones.equals( contactInfo.telephones ))
			 if( timestamp == contactInfo.timestamp )
				result = true;
		}
		return result;
	}
}
