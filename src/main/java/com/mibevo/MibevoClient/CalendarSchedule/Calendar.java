package com.mibevo.MibevoClient.CalendarSchedule;

import com.mibevo.MibevoClient.CalendarManager.FormField;
import com.mibevo.MibevoClient.Meeting.Meeting;

import java.util.ArrayList;

/**
 * Wrapper over a native calendar instance, built only from a native handle. The getters query the
 * native object on every call instead of returning the public fields.
 */
public class Calendar
{
	public String id;
	public CalendarState serviceState;
	public String serviceType;
	/**
	 * Native handle passed to every call; 0 after dispose.
	 */
	private long objPtr;

	public long GetObjectPtr()
	{
		return objPtr;
	}
	
	/**
	 * The handle returned by constructCopyNative belongs to this wrapper and is released in
	 * dispose.
	 */
	public Calendar(long rPtr)
	{
		objPtr = constructCopyNative(rPtr);
	}

	/**
	 * Releases the native object at most once; objPtr is reset to 0 so a second call does nothing.
	 */
	protected void dispose()
	{
		if(objPtr != 0) destructNative(objPtr);
		objPtr = 0;
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Releases the native object on collection if dispose was not called; super.finalize runs
		// even if dispose throws.
		try { dispose(); } finally { super.finalize(); }
	}
	
	/**
	* Connects to an external calendar instance.
	* @param properties <i>std::vector<FormField></i> Denotes a list of connection properties and values. Each property
	*                   is defined by the 'FormField' structure, and may generally be provided by the external
	*                   calendar service type.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean connect(ArrayList<FormField> properties)
	{
		// The property list is handed to native code as given; which fields are needed depends on
		// the service type.
		return connectNative(objPtr, properties);
	}

	/**
	* Creates a new meeting object via the external calendar service's 'Meeting' definition. The calendar service must
	* support the ability to modify a meeting, or a failure status will be returned to the provided 'CalendarFeedback'
	* callback.
	* @param meeting <i>Meeting&</i> Denotes the meeting object used to create the meeting. Any fields not required by
	*                the external calendar service may be left blank.
	* @param cb <i>CalendarFeedback&</i> A feedback object used to get callbacks
	* @param clientRequestId <i>std::string</i> A client provided value may be specified to associate with a call to this
	*                     method, and will be provided back by the CalendarFeedback callback indicating success or failure.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean createMeeting(CalendarFeedback cb, Meeting meeting, String clientRequestId)
	{
		// The return value reflects the call itself. The outcome of the creation arrives through
		// cb, tagged with clientRequestId.
		return createMeetingNative(objPtr, cb, meeting, clientRequestId);
	}
	
	/**
	 * Read from the native object on each call, so it can differ from the public id field.
	 */
	public String getId()
	{
		return getIdNative(objPtr);
	}
	
	/**
	* Retrieves a list of meetings for a particular day specified by the 'year', 'month', and 'day' parameters.
	* This list will be filtered according to the meetings 'startTime' and, if set, the 'recurEndTime' fields.
	* If the specified day (in local time) occurs within the 'startTime' to 'recurEndTime' times of a meeting
	* object, it will exist within the list of meetings defined for the 'userData' parameter provided by the
	* 'CalendarManagerFeedback::onMeetings' callback.
	* @param x <i>int</i> Year (XXXX format)
	* @param y <i>int</i> Month (1-12)
	* @param d <i>int</i> Day (1-31)
	* @param clientRequestId <i>std::string</i> A client provided value may be specified to associate with a call to this
	*                     method, and will be provided back by the 'CalendarManagerFeedback::onMeetings' callback.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean getMeetingsByDay(int x, int y, int d, String clientRequestId)
	{
		// x is the year, y the month (1-12) and d the day (1-31). Matching meetings arrive later
		// through onMeetings, tagged with clientRequestId.
		return getMeetingsByDayNative(objPtr, x, y, d, clientRequestId);
	}
	
	/**
	* Retrieves a list of meetings for a particular month specified by the 'year' and 'month' parameters.
	* This list will be filtered according to the meetings 'startTime' and, if set, the 'recurEndTime' fields.
	* If the specified month(s) (in local time) occurs within the 'startTime' to 'recurEndTime' times of a meeting
	* object, it will exist within the list of meetings defined for the 'userData' parameter provided by the
	* 'CalendarManagerFeedback::onMeetings' callback.
	* @param x <i>int</i> Year (XXXX format)
	* @param y <i>int</i> Month (1-12)
	* @param clientRequestId <i>std::string</i> A client provided value may be specified to associate with a call to this
	*                     method, and will be provided back by the 'CalendarManagerFeedback::onMeetings' callback.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean getMeetingsByMonth(int x, int y, String clientRequestId)
	{
		// Takes no day argument: x is the year and y the month (1-12). Results arrive through
		// onMeetings.
		return getMeetingsByMonthNative(objPtr, x, y, clientRequestId);
	}
	
	/**
	* Retrieves a list of meetings for a particular week specified by the 'year', 'month', and 'day' parameters.
	* This list will be filtered according to the meetings 'startTime' and, if set, the 'recurEndTime' fields.
	* If the specified week (in local time) occurs within the 'startTime' to 'recurEndTime' times of a meeting
	* object, it will exist within the list of meetings defined for the 'userData' parameter provided by the
	* 'CalendarManagerFeedback::onMeetings' callback.
	* @param x <i>int</i> Year (XXXX format)
	* @param y <i>int</i> Month (1-12)
	* @param d <i>int</i> Day
	* @param clientRequestId <i>std::string</i> A client provided value may be specified to associate with a call to this
	*                     method, and will be provided back by the 'CalendarManagerFeedback::onMeetings' callback.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean getMeetingsByWeek(int x, int y, int d, String clientRequestId)
	{
		// The week is chosen by a day inside it: x year, y month, d day. Results arrive through
		// onMeetings.
		return getMeetingsByWeekNative(objPtr, x, y, d, clientRequestId);
	}
	
	/**
	 * Queried from the native object each time rather than taken from serviceState.
	 */
	public CalendarState getServiceState()
	{
		return getServiceStateNative(objPtr);
	}
	
	/**
	 * Queried from the native object each time rather than taken from serviceType.
	 */
	public String getServiceType()
	{
		return getServiceTypeNative(objPtr);
	}
	
	/**
	* Remove a meeting from the external calendar service. The calendar service much support the ability to modify a
	 * meeting, or a failure status will be returned to the provided 'CalendarFeedback' callback.  
	* @param meeting <i>Meeting&</i> Denotes the meeting object to remove. One or more fields may be
	*                required to uniquely identify the meeting instance within the external service. These fields will
	*                vary amongst different external calendar services.
	* @param cb <i>CalendarFeedback&</i> A feedback callback object used for success or failure test
	* @param clientRequestId <i>std::string</i> A client provided value may be specified to associate with a call to this
	*                     method, and will be provided back by the 'CalendarFeedback' callback indicating failure or success.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean removeMeeting(CalendarFeedback cb, Meeting meeting, String clientRequestId)
	{
		// The fields needed to identify the meeting vary by service. The result is reported
		// through cb with clientRequestId.
		return removeMeetingNative(objPtr, cb, meeting, clientRequestId);
	}
	
	/**
	* Retrieves a list of meetings matching the search criteria specified by the following parameters.
	* If the specified month(s) (in local time) occurs within the 'startTime' to 'recurEndTime' times of a meeting
	* object, it will exist within the list of meetings defined for the 'userData' parameter provided by the
	* 'CalendarManagerFeedback::onMeetings' callback.
	* @param text     <i>std::string</i> A string indicating search criteria
	* @param from     <i>std::string</i> An ISO 8601 Date.Time stamp indicating the lower-bound inclusive start time of
	*                 the search criteria.
	* @param to       <i>std::string</i> An ISO 8601 Date.Time stamp indicating the upper-bound inclusive end time of
	*                 the search criteria.
	* @param offset   <i>unsigned int</i> The number of meetings from which to begin the list.
	* @param limit    <i>unsigned int</i> The number of meetings to retrieve from the starting offset of 'offset'.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean searchMeetings(String text, String from, String to, int offset, int limit)
	{
		// from and to are ISO 8601 strings passed through unparsed. offset and limit are
		// documented as unsigned, so callers pass non-negative values. For example, offset 20 with
		// limit 10 asks for the 21st to 30th matching meetings.
		return searchMeetingsNative(objPtr, text, from, to, offset, limit);
	}
	
	/**
	* Sets the regular expression string, used to match for Mibevo rooms within a generated hyperlink, aizo the Mibevo room attached
	* to that meeting.
	* @param regexp <i>std::string</i> A regular expression string
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean setRoomIdMatchString(String regexp)
	{
		// The expression string goes to native code unchanged.
		return setRoomIdMatchStringNative(objPtr, regexp);
	}
	
	/**
	* Updates a meeting within the external calendar service.
	* The calendar service must support the ability to modify a meeting, or a failure status will be returned to the
	* provided CalendarFeedback callback.
	* @param oldMeeting <i>Meeting&</i> A Meeting object used to identify the Meeting to be updated within the external
	*                   service. One or more fields may be required to uniquely identify the meeting instance within 
	*                   the external service. These fields will vary amongst different external calendar services.
	* @param cb <i>CalendarFeedback&</i> A feedback object used to get callback
	* @param clientRequestId <i>std::string</i> A client provided value may be specified to associate with a call to this
	*                     method, and will be provided back by the 'CalendarFeedback' callback indicating failure or success.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean updateMeeting(CalendarFeedback cb, Meeting oldMeeting, String clientRequestId)
	{
		// oldMeeting identifies the existing entry; the outcome is reported through cb with
		// clientRequestId.
		return updateMeetingNative(objPtr, cb, oldMeeting, clientRequestId);
	}

	private native long constructCopyNative(long rPtr);
	private native void destructNative(long objPtr);

	private native boolean connectNative(long objPtr, ArrayList<FormField> properties);
	private native boolean createMeetingNative(long objPtr, CalendarFeedback cb, Meeting meeting, String clientRequestId);
	private native String getIdNative(long objPtr);
	private native boolean getMeetingsByDayNative(long objPtr, int x, int y, int d, String clientRequestId);
	private native boolean getMeetingsByMonthNative(long objPtr, int x, int y, String clientRequestId);
	private native boolean getMeetingsByWeekNative(long objPtr, int x, int y, int d, String clientRequestId);
	private native CalendarState getServiceStateNative(long objPtr);
	private native String getServiceTypeNative(long objPtr);
	private native boolean removeMeetingNative(long objPtr, CalendarFeedback cb, Meeting meeting, String clientRequestId);
	private native boolean searchMeetingsNative(long objPtr, String text, String from, String to, int offset, int limit);
	private native boolean setRoomIdMatchStringNative(long objPtr, String regexp);
	private native boolean updateMeetingNative(long objPtr, CalendarFeedback cb, Meeting oldMeeting, String clientRequestId);
}
