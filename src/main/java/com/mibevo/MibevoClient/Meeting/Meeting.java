/*
 * Wraps a native meeting object behind a long handle. The constructor gets the handle from native
 * code. Every accessor and attendee operation passes that handle to a matching private native
 * method and returns its result unchanged. The handle stays usable until dispose, which destroys
 * the native object and sets the field to zero; finalize calls dispose when the wrapper is
 * collected. The nested abstract MeetingFeedback owns a separate native object and declares
 * callbacks for attendee additions and removals, which subclasses implement.
 */
package com.mibevo.MibevoClient.Meeting;

import com.mibevo.MibevoClient.MeetingAttendee;

import java.util.ArrayList;

public class Meeting {
    /**
     * The getters below read from the native object through objPtr, not from these public fields.
     */
    public String mibevoMeetingRoomId;
    public String id;
    public String subject;
    public String body;
    public String location;
    public String startDateTime;
    public String endDateTime;
    public String ownerEmail;
    public String ownerName;
    public MeetingType type;
    /**
     * Native handle passed to every native call; zero means no native object is held, and dispose
     * relies on that.
     */
    private long objPtr;

    // Constructor
    public Meeting(long rPtr) {
        // Stores the handle that constructCopyNative returns for the object at rPtr; rPtr itself
        // is not kept.
        objPtr = constructCopyNative(rPtr);
    }

    public long GetObjectPtr() {
        return objPtr;
    }

    protected void dispose() {
        // The zero check makes repeated dispose calls, including the one from finalize, destroy
        // the native object at most once.
        if (objPtr != 0) destructNative (objPtr);
        objPtr = 0;
    }

    protected void finalize() throws Throwable {
        // The finally block runs super.finalize even if destroying the native object throws.
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    public boolean addAttendee(MeetingAttendee updatedAttendee) {
        return addAttendeeNative(objPtr, updatedAttendee);
    }

    /**
     * The caller's list is passed to native code as the destination; the boolean is the native
     * result.
     */
    public boolean getAttendees(ArrayList<MeetingAttendee> attendees) {
        return getAttendeesNative(objPtr, attendees);
    }

    /**
     * Like getAttendees, but also passes role to the native call.
     */
    public boolean getAttendeesByRole(ArrayList<MeetingAttendee> attendees, MeetingAttendee.AttendeeParticipationRole role) {
        return getAttendeesByRoleNative(objPtr, attendees, role);
    }

    public String getBody() {
        return getBodyNative(objPtr);
    }

    public String getEndDateTime() {
        return getEndDateTimeNative(objPtr);
    }

    public String getId() {
        return getIdNative(objPtr);
    }

    public String getLocation() {
        return getLocationNative(objPtr);
    }

    public String getOwnerEmail() {
        return getOwnerEmailNative(objPtr);
    }

    public String getOwnerName() {
        return getOwnerNameNative(objPtr);
    }

    public String getStartDateTime() {
        return getStartDateTimeNative(objPtr);
    }

    public String getSubject() {
        return getSubjectNative(objPtr);
    }

    public MeetingType getType() {
        return getTypeNative(objPtr);
    }

    public String getMibevoMeetingRoomId() {
        return getMibevoMeetingRoomIdNative(objPtr);
    }

    public boolean removeAttendee(MeetingAttendee updatedAttendee) {
        return removeAttendeeNative(objPtr, updatedAttendee);
    }

    /**
     * Sends the attendee and its new participation status to native code, together with this
     * meeting's handle.
     */
    public boolean respondToInvite(MeetingAttendee attendee, MeetingAttendee.AttendeeParticipationStatus updatedStatus) {
        return respondToInviteNative(objPtr, attendee, updatedStatus);
    }

    public String retrieveBody() {
        return retrieveBodyNative(objPtr);
    }

    /**
     * As a non-static inner class it can only be created through an enclosing Meeting, for example
     * meeting.new MeetingFeedback() { ... }; its objPtr is separate from the Meeting's handle.
     */
    public abstract class MeetingFeedback
    {
        private long objPtr;

        // Constructor
        public MeetingFeedback()
        {
            // Creates the listener's own native object; no Meeting handle is passed.
            objPtr = constructNative();
        }

        public long GetObjectPtr() {
            return objPtr;
        }

        protected void dispose()
        {
            // Same guard as Meeting.dispose, applied to this listener's handle.
            if (objPtr != 0) destructNative (objPtr);
            objPtr = 0;
        }

        protected void finalize() throws Throwable
        {
            try {
                dispose();
            } finally {
                super.finalize();
            }
        }

        // Methods
        public abstract void meetingAttendeeAdded(Meeting meeting, MeetingAttendee attendee);

        public abstract void meetingAttendeeRemoved(Meeting meeting, MeetingAttendee attendee);

        // Native Methods
        private native long constructNative();
        private native void destructNative(long objPtr);
    }

    // Native Methods
    private native boolean addAttendeeNative(long objPtr, MeetingAttendee updatedAttendee);
    private native long constructCopyNative(long rPtr);
    private native void destructNative(long objPtr);
    private native boolean getAttendeesByRoleNative(long objPtr, ArrayList<MeetingAttendee> attendees, MeetingAttendee.AttendeeParticipationRole role);
    private native boolean getAttendeesNative(long objPtr, ArrayList<MeetingAttendee> attendees);
    private native String getBodyNative(long objPtr);
    private native String getEndDateTimeNative(long objPtr);
    private native String getIdNative(long objPtr);
    private native String getLocationNative(long objPtr);
    private native String getOwnerEmailNative(long objPtr);
    private native String getOwnerNameNative(long objPtr);
    private native String getStartDateTimeNative(long objPtr);
    private native String getSubjectNative(long objPtr);
    private native MeetingType getTypeNative(long objPtr);
    private native String getMibevoMeetingRoomIdNative(long objPtr);
    private native boolean removeAttendeeNative(long objPtr, MeetingAttendee updatedAttendee);
    private native boolean respondToInviteNative(long objPtr, MeetingAttendee attendee, MeetingAttendee.AttendeeParticipationStatus updatedStatus);
    private native String retrieveBodyNative(long objPtr);
}
