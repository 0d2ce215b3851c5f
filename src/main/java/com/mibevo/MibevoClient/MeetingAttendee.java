/*
 * Describes one meeting attendee by email, display name, role and participation status, and counts
 * two attendees as equal only when all four fields match.
 */
package com.mibevo.MibevoClient;

public class MeetingAttendee {
    public static enum AttendeeParticipationStatus {
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_NeedsAction,
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_Organized,
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_Accepted,
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_Declined,
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_Tentative,
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_Delegated,
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_None,
    	MIBEVO_ATTENDEEPARTICIPATIONSTATUS_Completed,
		MIBEVO_ATTENDEEPARTICIPATIONSTATUS_InProcess
    }
    
    public static enum AttendeeParticipationRole {
    	MIBEVO_ATTENDEEPARTICIPATIONROLE_Chair,
    	MIBEVO_ATTENDEEPARTICIPATIONROLE_Required,
    	MIBEVO_ATTENDEEPARTICIPATIONROLE_Optional,
    	MIBEVO_ATTENDEEPARTICIPATIONROLE_Informational,
    };
    
    public String email;
    public String name;
    public AttendeeParticipationRole role;
    public AttendeeParticipationStatus status;

    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof MeetingAttendee) {
            MeetingAttendee rhs = (MeetingAttendee)obj;
            // Calls equals on this object's email and name, so both must be non-null; the other
            // attendee's fields may be null and then compare unequal. The enum fields are compared
            // with ==, which matches value equality for enums. A null or non-MeetingAttendee
            // argument gives false.
            if(this.email.equals(rhs.email)
                    && this.name.equals(rhs.name)
                    && this.role == rhs.role
                    && this.status == rhs.status) {
                result = true;
            }
        }
        return result;
    }
}
