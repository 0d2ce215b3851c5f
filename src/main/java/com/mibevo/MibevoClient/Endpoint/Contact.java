/*
 * Carries a contact's details as public fields, and equals compares each field in turn, returning
 * true only if all thirteen match. ContactProperty pairs a list of type labels with one value and
 * is the element type of the emails and telephones lists. Because it is a non-static inner class,
 * each instance needs an enclosing Contact to be created.
 */
package com.mibevo.MibevoClient.Endpoint;

import java.util.ArrayList;

public class Contact {

	/*======================================================================
					Contact Property
	 /*--------------------------------------------------------------------*/
	public class ContactProperty {
		/**
		 * types is compared with ArrayList.equals, which depends on order: ["home", "work"] and
		 * ["work", "home"] are not equal.
		 */
		@Override
		public boolean equals( Object object ) {
			boolean result = false;
			if( object instanceof ContactProperty) {
				ContactProperty contactProperty = (ContactProperty) object;
				if( types.equals( contactProperty.types ))
				 if( value.equals( contactProperty.value ))
					result = true;
			}
			return result;
		}
		public ArrayList<String> types;
		public String value;
	};

	//-- enums --//
	public enum ContactPresenceState {
		MIBEVO_CONTACTPRESENCESTATE_Unavailable,
		MIBEVO_CONTACTPRESENCESTATE_DoNotDisturb,
		MIBEVO_CONTACTPRESENCESTATE_ExtendedAway,
		MIBEVO_CONTACTPRESENCESTATE_Away,
		MIBEVO_CONTACTPRESENCESTATE_Available,
		MIBEVO_CONTACTPRESENCESTATE_InterestedInChat
	};
	public enum ContactSubscriptionState {
		MIBEVO_CONTACTSUBSCRIPTIONSTATE_Unavailable,
		MIBEVO_CONTACTSUBSCRIPTIONSTATE_NotSubscribed,
		MIBEVO_CONTACTSUBSCRIPTIONSTATE_Preapproved,
		MIBEVO_CONTACTSUBSCRIPTIONSTATE_AwaitingApproval,
		MIBEVO_CONTACTSUBSCRIPTIONSTATE_Subscribed
	};

	//-- public fields --//
	public ArrayList<ContactProperty> emails;
	public ArrayList<String> groups;
	public String handle;
	public String id;
	public String name;
	public String nickname;
	public String photo;
	public ContactPresenceState presenceState;
	public String presenceStatus;
	/**
	 * publicationState and subscriptionState share one enum type but are separate fields, each
	 * compared on its own in equals.
	 */
	public ContactSubscriptionState publicationState;
	public ContactSubscriptionState subscriptionState;
	public ArrayList<ContactProperty> telephones;
	public long timestamp;

	//-- public methods --//
	@Override
	public boolean equals( Object object ) {
		boolean result = false;
		if( object instanceof Contact) {
			Contact contact = (Contact) object;
			// The list comparisons call ContactProperty.equals element by element in order, and a
			// null field on this side throws NullPointerException.
			if( emails.equals( contact.emails ))
			 if( groups.equals( contact.groups ))
			 if( handle.equals( contact.handle ))
			 if( id.equals( contact.id ))
			 if( name.equals( contact.name ))
			 if( nickname.equals( contact.nickname ))
			 if( photo.equals( contact.photo ))
			 if( presenceState == contact.presenceState )
			 if( presenceStatus.equals( contact.presenceStatus ))
			 if( publicationState == contact.publicationState )
			 if( subscriptionState == contact.subscriptionState )
			 if( telephones.equals( contact.telephones ))
			 if( timestamp == contact.timestamp )
				result = true;
		}
		return result;
	}
}
