package com.mibevo.MibevoClient.CalendarManager;

import com.mibevo.MibevoClient.CalendarSchedule.Calendar;
import com.mibevo.MibevoClient.CalendarSchedule.CalendarFeedback;
import com.mibevo.MibevoClient.CalendarSchedule.CalendarManagerDefaultServices;

import java.util.ArrayList;

/**
 * Maintains a list of calendar service instances currently being utilized by the application. Manages registered
 * calendar service types with definitions of service functions according to
 * {@link CalendarManagerDefaultServices} and {@link CalendarManagerServicesVersion}. Calendar
 * instances may not be created if a service type has not be registered with {@link #setCalendarTypes(ArrayList)}.
 */
public class CalendarManager
{
	/**
	 * Handle to the native calendar manager; every method passes it to its native counterpart. It
	 * is 0 once dispose has run.
	 */
	private long objPtr;

	public long GetObjectPtr()
	{
		return objPtr;
	}

	/**
	 * The feedback object goes to native code, which reports outcomes such as calendar creation
	 * through it.
	 */
	public CalendarManager(CalendarManagerFeedback cb)
	{
		objPtr = constructNative(cb);
	}

	/**
	 * Wraps a handle obtained from an existing native manager. The handle returned by
	 * constructCopyNative belongs to this wrapper and is released in dispose.
	 */
	public CalendarManager(long rPtr)
	{
		objPtr = constructCopyNative(rPtr);
	}

	/**
	 * Releases the native object at most once: resetting objPtr to 0 makes later calls, including
	 * the one from finalize, skip destructNative.
	 */
	protected void dispose()
	{
		if(objPtr != 0) destructNative(objPtr);
		objPtr = 0;
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Releases the native object when the wrapper is collected, if dispose was not called
		// earlier. super.finalize still runs if dispose throws.
		try { dispose(); } finally { super.finalize(); }
	}

	/**
	* Creates a new instance of the specified calendar service with the specified template URL. In order to use this
	* method, the specified 'serviceType' must have a function mapping created using the 'setCalendarTypes' method.
	* @param cb <i>CalendarFeedback</i> A feedback object used to get callback
	* @param serviceType <i>std::string</i> The type of the service, as defined in {@link CalendarManagerDefaultServices}.
	* @param templateUrl <i>std::string</i> The template URL used to instantiate the calendar object. This template URL
	*                    may be validated by the callbacks 'validateTemplateUrl' method provided by the calling application
	*                    when a function mapping is registered with the calendar manager via the 'setCalendarTypes'
	*                    method.
	* @param clientRequestId <i>std::string</i> A client provided value may be specified to associate with a call to this
	*                        method, and will be provided back by the 'CalendarManagerFeedback::onCalendarCreated' callback
	*                        indicating failure or success.
	* @return 'true' if the creation was started. The 'CalendarManagerFeedback::onCalendarCreated'
	*         callback will be invoked if creation is successful, at which time the calendar may be used. Returns 'false'
	*         if the 'serviceType' string has not been registered with 'setCalendarTypes' and cannot be created.
	*/
	public boolean createCalendarInstance(CalendarFeedback cb, String serviceType, String templateUrl, String clientRequestId)
	{
		// A true result only means creation started. The calendar must not be used before
		// onCalendarCreated reports success for this clientRequestId.
		return createCalendarInstanceNative(objPtr, cb, serviceType, templateUrl, clientRequestId);
	}

	/**
	* Destroys a calendar object reference.
	* @param calendar Denotes the calendar instance to destroy. Once destroyed the calendar instance may no longer be
	*                 used.
	*/
	public void deleteCalendarInstance(Calendar calendar)
	{
		deleteCalendarInstanceNative(objPtr, calendar);
	}

	/**
	* Retrieves the defined calendar services.
	* @param list A list of all defined calendar service types
	*               currently managed by the calendar connector.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean getCalendarTypes(ArrayList<CalendarManagerDefaultServices> list)
	{
		// The types are returned through the supplied list; the boolean only reports success.
		return getCalendarTypesNative(objPtr, list);
	}

	/**
	* Initializes the calendar manager.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean initialize()
	{
		return initializeNative(objPtr);
	}

	/**
	* Defines a function mapping of one or more external calendar services. All calendar objects will be typed
	* according to the service type provided with each function mapping. Once registered, each service type may be
	* instantiated via the 'createCalendarInstance' method. It is not necessary to provide an entry for every type
	* of calendar service.
	* @param list The calendar service types to be registered with the calendar manager, as defined in
	*               {@link CalendarManagerDefaultServices}.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean setCalendarTypes(ArrayList<CalendarManagerDefaultServices> list)
	{
		// Only types registered here can later be passed to createCalendarInstance.
		return setCalendarTypesNative(objPtr, list);
	}

	/**
	* Uninitializes the calendar manager.
	* @return 'true' if successful, otherwise 'false'
	*/
	public boolean uninitialize()
	{
		return uninitializeNative(objPtr);
	}

	private native long constructNative(CalendarManagerFeedback cb);
	private native long constructCopyNative(long rPtr);
	private native void destructNative(long objPtr);

	private native boolean createCalendarInstanceNative(long objPtr, CalendarFeedback cb, String serviceType, String templateUrl, String clientRequestId);
	private native void deleteCalendarInstanceNative(long objPtr, Calendar calendar);
	private native boolean getCalendarTypesNative(long objPtr, ArrayList<CalendarManagerDefaultServices> list);
	private native boolean initializeNative(long objPtr);
	private native boolean setCalendarTypesNative(long objPtr, ArrayList<CalendarManagerDefaultServices> list);
	private native boolean uninitializeNative(long objPtr);
}
