/*
 * Wraps a native user object that is reached through the handle in objPtr; every public operation
 * passes that handle to a matching native method and returns the native result unchanged. Requests
 * such as login, searches, room creation and call creation first store the caller's listener in a
 * field for that kind of request, then start the native request. The public on* methods pass later
 * results to whichever listener that field holds at the time, and drop them when it is null.
 * Several request methods share one field, so starting a new request of the same kind replaces the
 * listener for any earlier request still pending. One of the two constructors creates the handle,
 * and dispose releases it; finalize also calls dispose.
 */
package com.mibevo.MibevoClient.Endpoint;

import com.mibevo.MibevoClient.Stats.UserStats;

import java.util.ArrayList;

public class User {

	/**
	 * Listener slot shared by advancedSearchRooms and six simple room searches: searchRooms,
	 * searchConversationRooms, searchTopicRooms and the name, owner and subject variants.
	 * onRoomSearchResults reads it.
	 */
	private IAdvancedSearchRooms AdvancedSearchRooms;
	/**
	 * Listener slot shared by advancedSearchUsers and searchUsers, read by onUserSearchResults.
	 */
	private IAdvancedSearchUsers AdvancedSearchUsers;
	/**
	 * Set only by createCall and read only by onCallCreated; a second createCall replaces the
	 * listener for the first.
	 */
	private ICreateCall CreateCall;
	/**
	 * Shared by createRoomFromId, createRoomWithId, createTopicRoom and getConversationRoom, which
	 * all report through onRoomCreated. The requestToken that comes back with each result lets one
	 * listener tell those requests apart.
	 */
	private ICreateRoomFromId CreateRoomFromId;
	private IGetContact GetContact;
	private IGetFavoriteRooms GetFavoriteRooms;
	private IGetRecentRooms GetRecentRooms;
	/**
	 * Shared by all five login variants (password, guest, access token, refresh token and tenant
	 * token). The listener from the most recent call receives every later connection, logout,
	 * token and proxy event.
	 */
	private ILogin Login;
	/**
	 * Set by registerCallEventListener; unregisterCallEventListener does not clear it.
	 */
	private IRegisterCallEventListener RegisterCallEventListener;
	/**
	 * One listener receives three contact events: roster removal, roster update and self update.
	 */
	private IRegisterContactEventListener RegisterContactEventListener;
	/**
	 * Receives both license events, onGetLicenseKey and onLicenseReceived.
	 */
	private IRegisterLicenseEventListener RegisterLicenseEventListener;
	private IRegisterRoomEventListener RegisterRoomEventListener;
	/**
	 * Native handle, set by a constructor and zeroed by dispose. Only dispose tests it for 0;
	 * every other method passes it to native code as is.
	 */
	private long objPtr;

	/**
	 * Returns 0 once dispose has run.
	 */
	public long GetObjectPtr() {
		return objPtr;
	}

	/**
	 * Asks the native side to create a user object for the given Endpoint and keeps the returned
	 * handle.
	 */
	public User(Endpoint e) {
		objPtr = constructNative(e);
	}

	/**
	 * objPtr holds whatever constructCopyNative returns for rPtr, and that returned value is what
	 * dispose later destroys.
	 */
	public User(long rPtr) {
		objPtr = constructCopyNative(rPtr);
	}

	/**
	 * Can be called more than once: the zero check skips destruction when there is no handle.
	 */
	protected void dispose() {
		if (objPtr != 0) {
			destructNative(objPtr);
		}
		// Zeroing the handle after destruction means a later finalize, or a second dispose, does
		// not destroy the same native object again.
		objPtr = 0;
	}

	/**
	 * Lets garbage collection release the native object when dispose was never called explicitly.
	 * The finally block runs the superclass finalizer even if destruction throws.
	 */
	protected void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Callback for createCall
	 */
	public void onCallCreated(Call callObjPtr, UserCallCreateResult result, String requestToken) {

		// The result goes to the listener from the latest createCall. The requestToken tells that
		// listener which call request it answers.
		if (CreateCall != null) {
			CreateCall.onCallCreated(callObjPtr, result, requestToken);
		}

	}

	/**
	 * Callback for registerCallEventListener
	 */
	public void onCallCreatedByInvite(Call callObjPtr, Contact contactObjPtr) {

		// Events for calls started by others are dropped while no call event listener is stored.
		if (RegisterCallEventListener != null) {
			RegisterCallEventListener.onCallCreatedByInvite(callObjPtr, contactObjPtr);
		}

	}

	/**
	 * Callback for login
	 */
	public void onConnectionStatusChanged(UserConnectionStatusChangedReason reason) {

		// Connection status changes go to the listener from the most recent login variant, even
		// when the change happens long after login completed.
		if (Login != null) {
			Login.onConnectionStatusChanged(reason);
		}

	}

	/**
	 * Callback for getFavoriteRooms
	 */
	public void onFavoriteRoomResults(UserSearchResult result, ArrayList<RoomInfo> roomInfo) {

		// If getFavoriteRooms was last called with a null listener, the result page is discarded
		// here.
		if (GetFavoriteRooms != null) {
			GetFavoriteRooms.onFavoriteRoomResults(result, roomInfo);
		}

	}

	/**
	 * Callback for getContact
	 */
	public void onGetContactResult(Contact contactObjPtr, UserGetContactResult result) {

		// Results of an earlier getContact still in flight reach the listener of the latest
		// getContact call, because both share one slot.
		if (GetContact != null) {
			GetContact.onGetContactResult(contactObjPtr, result);
		}

	}

	/**
	 * Callback for registerLicenseEventListener
	 */
	public void onGetLicenseKey(String licenseKey) {

		// Both license callbacks read the same field, so one registration covers both events.
		if (RegisterLicenseEventListener != null) {
			RegisterLicenseEventListener.onGetLicenseKey(licenseKey);
		}

	}

	/**
	 * Callback for registerLicenseEventListener
	 */
	public void onLicenseReceived(String licenseKey) {

		if (RegisterLicenseEventListener != null) {
			RegisterLicenseEventListener.onLicenseReceived(licenseKey);
		}

	}

	/**
	 * Callback for login
	 */
	public void onLoggedOut(UserLogoutReason reason) {

		// Logout events, whether from logout() or from a dropped connection, reach the listener
		// stored by the last login call, because logout takes no listener of its own.
		if (Login != null) {
			Login.onLoggedOut(reason);
		}

	}

	/**
	 * Callback for login
	 */
	public void onLoginComplete(UserLoginResult result, boolean secure) {

		// The secure flag is passed through unchanged alongside the result.
		if (Login != null) {
			Login.onLoginComplete(result, secure);
		}

	}

	/**
	 * Callback for getRecentRooms
	 */
	public void onRecentRoomResults(UserSearchResult result, ArrayList<RoomInfo> roomInfo) {

		// Works the same way as favorite rooms but uses its own slot, so recent and favorite
		// requests can run at the same time without replacing each other's listener.
		if (GetRecentRooms != null) {
			GetRecentRooms.onRecentRoomResults(result, roomInfo);
		}

	}

	/**
	 * Callback for registerContactEventListener
	 */
	public void onRemoveRosterContact(String userId) {

		// Roster removals carry only the user id, while updates carry a full Contact.
		if (RegisterContactEventListener != null) {
			RegisterContactEventListener.onRemoveRosterContact(userId);
		}

	}

	/**
	 * Callback for createRoomFromId
	 */
	public void onRoomCreated(Room roomObjPtr, UserRoomCreateResult result, String requestToken) {

		// Any of four creation methods may have stored this listener. For example, a
		// createTopicRoom issued after createRoomFromId sends both results here to the topic
		// listener, and only requestToken separates them.
		if (CreateRoomFromId != null) {
			CreateRoomFromId.onRoomCreated(roomObjPtr, result, requestToken);
		}

	}

	/**
	 * Callback for registerRoomEventListener
	 */
	public void onRoomCreatedByInvite(Room roomObjPtr, Contact contactObjPtr, String message) {

		// Passes the invite message as received, together with the new room and the inviting
		// contact.
		if (RegisterRoomEventListener != null) {
			RegisterRoomEventListener.onRoomCreatedByInvite(roomObjPtr, contactObjPtr, message);
		}

	}

	/**
	 * Callback for AdvancedSearchRooms
	 */
	public void onRoomSearchResults(String searchToken, UserSearchResult result, ArrayList<RoomInfo> roomInfo,
			long totalCount) {

		// Seven search methods store into this slot. A result from an older search can reach a
		// newer listener, and comparing searchToken with the value the listener expects is how to
		// tell them apart.
		if (AdvancedSearchRooms != null) {
			AdvancedSearchRooms.onRoomSearchResults(searchToken, result, roomInfo, totalCount);
		}

	}

	/**
	 * Callback for login
	 */
	public void onTokenReceived(String token, UserTokenType tokenType) {

		// Delivers tokens to the login listener; tokenType marks each one as a refresh token or an
		// access token.
		if (Login != null) {
			Login.onTokenReceived(token, tokenType);
		}

	}

	/**
	 * Callback for registerContactEventListener
	 */
	public void onUpdateRosterContact(Contact contactObjPtr) {

		if (RegisterContactEventListener != null) {
			RegisterContactEventListener.onUpdateRosterContact(contactObjPtr);
		}

	}

	/**
	 * Callback for registerContactEventListener
	 */
	public void onUpdateSelf(Contact contactObjPtr) {

		// Reports changes to the logged-in user's own contact, as opposed to roster entries.
		if (RegisterContactEventListener != null) {
			RegisterContactEventListener.onUpdateSelf(contactObjPtr);
		}

	}

	/**
	 * Callback for AdvancedSearchUsers
	 */
	public void onUserSearchResults(String searchToken, UserSearchResult result, ArrayList<ContactInfo> contactInfo,
			long totalCount) {

		// Serves both advancedSearchUsers and searchUsers, with totalCount passed alongside the
		// contactInfo page.
		if (AdvancedSearchUsers != null) {
			AdvancedSearchUsers.onUserSearchResults(searchToken, result, contactInfo, totalCount);
		}

	}

	/**
	 * Callback for login
	 */
	public void onWebProxyCredentialsRequest() {

		// Takes no arguments; the listener can answer by calling setWebProxyAddressCredentials.
		if (Login != null) {
			Login.onWebProxyCredentialsRequest();
		}

	}

	/**
	 *
	 * @sa advancedSearchRooms
	 */
	public interface IAdvancedSearchRooms {
		/**
		 * totalCount is a long, separate from the size of roomInfo, which holds only the returned
		 * page.
		 */
		void onRoomSearchResults(String searchToken, UserSearchResult result, ArrayList<RoomInfo> roomInfo,
				long totalCount);
	}

	/**
	 *
	 * @sa advancedSearchUsers
	 */
	public interface IAdvancedSearchUsers {
		void onUserSearchResults(String searchToken, UserSearchResult result, ArrayList<ContactInfo> contactInfo,
				long totalCount);
	}

	/**
	 * Callback interface for createCall function
	 *
	 * @sa createCall
	 */
	public interface ICreateCall {
		/**
		 * callObjPtr is a Call object, not a raw handle, despite its name.
		 */
		void onCallCreated(Call callObjPtr, UserCallCreateResult result, String requestToken);
	}

	/**
	 * Callback interface for createRoomFromId function
	 *
	 * @sa createRoomFromId
	 */
	public interface ICreateRoomFromId {
		void onRoomCreated(Room roomObjPtr, UserRoomCreateResult result, String requestToken);
	}

	/**
	 * Callback interface for getContact function
	 *
	 * @sa getContact
	 */
	public interface IGetContact {
		void onGetContactResult(Contact contactObjPtr, UserGetContactResult result);
	}

	/**
	 *
	 * @sa getFavoriteRooms
	 */
	public interface IGetFavoriteRooms {
		void onFavoriteRoomResults(UserSearchResult result, ArrayList<RoomInfo> roomInfo);
	}

	/**
	 *
	 * @sa getRecentRooms
	 */
	public interface IGetRecentRooms {
		void onRecentRoomResults(UserSearchResult result, ArrayList<RoomInfo> roomInfo);
	}

	/**
	 * Callback interface for login function
	 */
	public interface ILogin {
		/**
		 * Implementations must handle all five events, because the ILogin listener of the most
		 * recent login variant receives every one of them.
		 */
		void onConnectionStatusChanged(UserConnectionStatusChangedReason reason);
		void onLoggedOut(UserLogoutReason reason);
		void onLoginComplete(UserLoginResult result, boolean secure);
		void onTokenReceived(String token, UserTokenType tokenType);
		void onWebProxyCredentialsRequest();
	}

	/**
	 * Callback interface for registerCallEventListener function
	 *
	 * @sa registerCallEventListener
	 */
	public interface IRegisterCallEventListener {
		void onCallCreatedByInvite(Call callObjPtr, Contact contactObjPtr);
	}

	/**
	 * Callback interface for registerContactEventListener function
	 */
	public interface IRegisterContactEventListener {
		/**
		 * The three methods match the three contact event forwarders above.
		 */
		void onRemoveRosterContact(String userId);
		void onUpdateRosterContact(Contact contactObjPtr);
		void onUpdateSelf(Contact contactObjPtr);
	}

	/**
	 * Callback interface for registerLicenseEventListener function
	 */
	public interface IRegisterLicenseEventListener {
		/**
		 * Both license events carry a license key string.
		 */
		void onGetLicenseKey(String licenseKey);
		void onLicenseReceived(String licenseKey);
	}

	/**
	 * Callback interface for registerRoomEventListener function
	 */
	public interface IRegisterRoomEventListener {
		void onRoomCreatedByInvite(Room roomObjPtr, Contact contactObjPtr, String message);
	}

	/**
	 * Lifecycle entry points: the two constructors store the handles returned by constructNative
	 * and constructCopyNative, and destructNative releases a handle in dispose.
	 */
	private native long constructCopyNative(long ptr);
	private native long constructNative(Endpoint e);
	private native void destructNative(long ptr);

	/**
	 * Synchronous: no listener is stored, and the boolean comes straight from the native call.
	 */
	public boolean addRosterContact(String userId) {
		return addRosterContactNative(objPtr, userId);
	}
	private native boolean addRosterContactNative(long ptr, String userId);

	public boolean advancedSearchRooms(ArrayList<RoomSearchField> fieldSet,
			ArrayList<RoomSearchFieldRelation> fieldRelations, ArrayList<String> fieldValues, String searchToken,
			int offset, int limit, IAdvancedSearchRooms AdvancedSearchRooms) {

		// The listener is stored before the native request starts, so a result delivered during
		// that call already finds it. The search results themselves arrive through
		// onRoomSearchResults, not through the returned boolean.
		this.AdvancedSearchRooms = AdvancedSearchRooms;

		// fieldSet, fieldRelations and fieldValues are passed to native code as three separate
		// lists, together with the paging values offset and limit.
		return advancedSearchRoomsNative(objPtr, fieldSet, fieldRelations, fieldValues, searchToken, offset, limit);

	}
	private native boolean advancedSearchRoomsNative(long ptr, ArrayList<RoomSearchField> fieldSet,
			ArrayList<RoomSearchFieldRelation> fieldRelations, ArrayList<String> fieldValues, String searchToken,
			int offset, int limit);

	public boolean advancedSearchUsers(ArrayList<UserSearchField> fieldSet, ArrayList<String> fieldValues,
			String searchToken, int offset, int limit, IAdvancedSearchUsers AdvancedSearchUsers) {

		// Replaces any listener left by an earlier advancedSearchUsers or searchUsers call.
		this.AdvancedSearchUsers = AdvancedSearchUsers;

		return advancedSearchUsersNative(objPtr, fieldSet, fieldValues, searchToken, offset, limit);

	}
	private native boolean advancedSearchUsersNative(long ptr, ArrayList<UserSearchField> fieldSet,
			ArrayList<String> fieldValues, String searchToken, int offset, int limit);

	/**
	 * Sets no listener; the boolean comes straight from the native call.
	 */
	public boolean allowSubscriber(String userId) {
		return allowSubscriberNative(objPtr, userId);
	}
	private native boolean allowSubscriberNative(long ptr, String userId);

	public boolean blockSubscriber(String userId) {
		return blockSubscriberNative(objPtr, userId);
	}
	private native boolean blockSubscriberNative(long ptr, String userId);

	public boolean createCall(String pUserURI, String requestToken, ICreateCall createCall) {

		// A null createCall clears the slot, so the result of this request is dropped in
		// onCallCreated.
		CreateCall = createCall;

		return createCallNative(objPtr, pUserURI, requestToken);

	}
	private native boolean createCallNative(long ptr, String pUserURI, String requestToken);

	public boolean createRoomFromId(String roomId, String requestToken, ICreateRoomFromId createRoomFromId) {

		// Stored before the native call so that an immediate onRoomCreated reaches this listener.
		CreateRoomFromId = createRoomFromId;
		
		return createRoomFromIdNative(objPtr, roomId, requestToken);

	}
	private native boolean createRoomFromIdNative(long ptr, String roomId, String requestToken);

	/**
	 * Uses the same listener type and slot as createRoomFromId but a different native request.
	 */
	public boolean createRoomWithId(String roomId, String requestToken, ICreateRoomFromId createRoomFromId) {

		CreateRoomFromId = createRoomFromId;

		return createRoomWithIdNative(objPtr, roomId, requestToken);
	}
	private native boolean createRoomWithIdNative(long ptr, String roomId, String requestToken);

	/**
	 * Takes a name and description instead of an id, and reports through the same onRoomCreated
	 * path.
	 */
	public boolean createTopicRoom(String name, String description, String requestToken, ICreateRoomFromId createRoomFromId) {

		CreateRoomFromId = createRoomFromId;

		return createTopicRoomNative(objPtr, name, description, requestToken);
	}
	private native boolean createTopicRoomNative(long ptr, String name, String description, String requestToken);

	public boolean getContact(String id, IGetContact getContact) {
		// The contact arrives later through onGetContactResult together with a
		// UserGetContactResult.
		GetContact = getContact;

		return getContactNative(objPtr, id);
	}
	private native boolean getContactNative(long ptr, String id);

	/**
	 * Passes the userIds list to native code and reports the room through onRoomCreated like the
	 * other creation methods.
	 */
	public boolean getConversationRoom(ArrayList<String> userIds, String requestToken, ICreateRoomFromId createRoomFromId) {

		CreateRoomFromId = createRoomFromId;

		return getConversationRoomNative(objPtr, userIds, requestToken);
	}
	private native boolean getConversationRoomNative(long ptr, ArrayList<String> userIds, String requestToken);

	/**
	 * Unlike most lookups here, this one takes no listener: the caller's list goes straight to
	 * native code together with the handle.
	 */
	public boolean getCurrentRoster(ArrayList<Contact> contacts) {
		return getCurrentRosterNative(objPtr, contacts);
	}
	private native boolean getCurrentRosterNative(long ptr, ArrayList<Contact> contacts);

	/**
	 * Returns the Endpoint object produced by native code.
	 */
	public Endpoint getEndpoint() {
		return getEndpointNative(objPtr);
	}
	private native Endpoint getEndpointNative(long ptr);

	public boolean getFavoriteRooms(int offset, int limit, IGetFavoriteRooms getFavoriteRooms) {

		// Paging values are passed through unchanged; the result page arrives in
		// onFavoriteRoomResults.
		GetFavoriteRooms = getFavoriteRooms;

		return getFavoriteRoomsNative(objPtr, offset, limit);
	}
	private native boolean getFavoriteRoomsNative(long ptr, int offset, int limit);

	public String getId() {
		return getIdNative(objPtr);
	}
	private native String getIdNative(long ptr);

	public boolean getRecentRooms(int offset, int limit, IGetRecentRooms getRecentRooms) {

		// Uses its own slot, independent of GetFavoriteRooms.
		GetRecentRooms = getRecentRooms;

		return getRecentRoomsNative(objPtr, offset, limit);
	}
	private native boolean getRecentRoomsNative(long ptr, int offset, int limit);

	/**
	 * The caller supplies the UserStats object, which the native call receives; the boolean is the
	 * native result.
	 */
	public boolean getStats(UserStats stats) {
		return getStatsNative(objPtr, stats);
	}
	private native boolean getStatsNative(long ptr, UserStats stats);

	public boolean login(String username, String password, String host, int port, String servicePath, ILogin login) {

		// Storing the listener first means that onLoginComplete and any early status or token
		// events reach it.
		Login = login;

		// username and password go to native code as plain strings, together with host, port and
		// servicePath.
		return loginNative(objPtr, username, password, host, port, servicePath);
	}
	private native boolean loginNative(long ptr, String username, String password, String host, int port, String servicePath);

	public boolean loginAsGuest(String displayName, String host, int port, String servicePath, ILogin login) {

		// Guest login sends a display name instead of credentials, but uses the same listener slot
		// and callbacks.
		Login = login;

		return loginAsGuestNative(objPtr, displayName, host, port, servicePath);
	}
	private native boolean loginAsGuestNative(long ptr, String displayName, String host, int port, String path);

	public boolean loginWithAccessToken(String token, String host, int port, String path, ILogin login) {

		// The access token replaces username and password; the other login details match the guest
		// variant.
		Login = login;

		return loginWithAccessTokenNative(objPtr, token, host, port, path);

	}
	private native boolean loginWithAccessTokenNative(long ptr, String token, String host, int port, String path);

	public boolean loginWithRefreshToken(String token, String host, int port, String path, ILogin login) {

		// Same shape as loginWithAccessToken; only the native entry point differs.
		Login = login;

		return loginWithRefreshTokenNative(objPtr, token, host, port, path);

	}
	private native boolean loginWithRefreshTokenNative(long ptr, String token, String host, int port, String path);

	public boolean loginWithTenantToken(String token, String host, int port, String path, ILogin login) {

		// Tenant token variant; it also replaces any listener from a previous login variant.
		Login = login;

		return loginWithTenantTokenNative(objPtr, token, host, port, path);
	}
	private native boolean loginWithTenantTokenNative(long ptr, String token, String host, int port, String path);

	public boolean logout() {
		// Takes no listener, so its outcome can only reach the ILogin stored by the last login
		// call.
		return logoutNative(objPtr);
	}
	private native boolean logoutNative(long ptr);

	public boolean registerCallEventListener(IRegisterCallEventListener callEventListener) {

		// Stores the listener, then enables native delivery; events from other parties' calls
		// arrive in onCallCreatedByInvite.
		RegisterCallEventListener = callEventListener;

		return registerCallEventListenerNative(objPtr);
	}
	private native boolean registerCallEventListenerNative(long ptr);

	public boolean registerContactEventListener(IRegisterContactEventListener contactEventListener) {

		// One registration covers roster removals, roster updates and self updates.
		RegisterContactEventListener = contactEventListener;

		return registerContactEventListenerNative(objPtr);
	}
	private native boolean registerContactEventListenerNative(long ptr);

	public boolean registerLicenseEventListener(IRegisterLicenseEventListener registerLicenseEventListener) {

		// Covers both onGetLicenseKey and onLicenseReceived.
		RegisterLicenseEventListener = registerLicenseEventListener;

		return registerLicenseEventListenerNative(objPtr);
	}
	private native boolean registerLicenseEventListenerNative(long ptr);

	public boolean registerRoomEventListener(IRegisterRoomEventListener registerRoomEventListener) {

		// Room invites then arrive in onRoomCreatedByInvite with the inviter and message.
		RegisterRoomEventListener = registerRoomEventListener;

		return registerRoomEventListenerNative(objPtr);
	}
	private native boolean registerRoomEventListenerNative(long ptr);

	public boolean removeRosterContact(String userId) {
		// Synchronous counterpart to addRosterContact; any roster event that follows is delivered
		// only if a contact listener is registered.
		return removeRosterContactNative(objPtr, userId);
	}
	private native boolean removeRosterContactNative(long ptr, String userId);

	public boolean searchConversationRooms(String query, int offset, int limit, IAdvancedSearchRooms advancedSearchRooms) {

		// Reports through onRoomSearchResults, like advancedSearchRooms, but sends a single query
		// string instead of field lists.
		AdvancedSearchRooms = advancedSearchRooms;

		return searchConversationRoomsNative(objPtr, query, offset, limit);
	}
	private native boolean searchConversationRoomsNative(long ptr, String query, int offset, int limit);

	public boolean searchRooms(String query, int offset, int limit, IAdvancedSearchRooms advancedSearchRooms) {

		// Overwrites the shared room-search slot, replacing the listener of any search still
		// pending.
		AdvancedSearchRooms = advancedSearchRooms;

		return searchRoomsNative(objPtr, query, offset, limit);
	}
	private native boolean searchRoomsNative(long ptr, String query, int offset, int limit);

	public boolean searchRoomsWithName(String query, int offset, int limit, IAdvancedSearchRooms advancedSearchRooms) {

		// Same slot and callback as the other room searches; only the native entry point differs.
		AdvancedSearchRooms = advancedSearchRooms;

		return searchRoomsWithNameNative(objPtr, query, offset, limit);
	}
	private native boolean searchRoomsWithNameNative(long ptr, String query, int offset, int limit);

	public boolean searchRoomsWithOwner(String query, int offset, int limit, IAdvancedSearchRooms advancedSearchRooms) {

		// Same pattern, calling the owner search entry point.
		AdvancedSearchRooms = advancedSearchRooms;

		return searchRoomsWithOwnerNative(objPtr, query, offset, limit);
	}
	private native boolean searchRoomsWithOwnerNative(long ptr, String query, int offset, int limit);

	public boolean searchRoomsWithSubject(String query, int offset, int limit, IAdvancedSearchRooms advancedSearchRooms) {

		// Same pattern, calling the subject search entry point.
		AdvancedSearchRooms = advancedSearchRooms;

		return searchRoomsWithSubjectNative(objPtr, query, offset, limit);
	}
	private native boolean searchRoomsWithSubjectNative(long ptr, String query, int offset, int limit);

	public boolean searchTopicRooms(String query, int offset, int limit, IAdvancedSearchRooms advancedSearchRooms) {

		// Same pattern, calling the topic room search entry point.
		AdvancedSearchRooms = advancedSearchRooms;

		return searchTopicRoomsNative(objPtr, query, offset, limit);
	}
	private native boolean searchTopicRoomsNative(long ptr, String query, int offset, int limit);

	public boolean searchUsers(String query, int offset, int limit, IAdvancedSearchUsers advancedSearchUsers) {

		// Shares the AdvancedSearchUsers slot, so results arrive in onUserSearchResults.
		AdvancedSearchUsers = advancedSearchUsers;

		return searchUsersNative(objPtr, query, offset, limit);
	}
	private native boolean searchUsersNative(long ptr, String query, int offset, int limit);

	public void setCA(String caContent, String sCAFileName, String sCAPath) {
		// Passes the CA content, file name and path straight to native code; the method returns
		// nothing, so it reports no success or failure.
		setCANative(objPtr, caContent, sCAFileName, sCAPath);
	}
	private native void setCANative(long ptr, String caContent, String sCAFileName, String sCAPath);

	public void setDisplayName(String fullName) {
		// Void, like the other setters below, so errors cannot be seen from Java.
		setDisplayNameNative(objPtr, fullName);
	}
	private native void setDisplayNameNative(long ptr, String fullName);

	public void setTCPTransport(boolean enable) {
		// Only turns the TCP transport flag on or off; UDP and web proxy transports have their own
		// setters.
		setTCPTransportNative(objPtr, enable);
	}
	private native void setTCPTransportNative(long ptr, boolean enable);

	public void setUDPTransport(boolean enable) {
		setUDPTransportNative(objPtr, enable);
	}
	private native void setUDPTransportNative(long ptr, boolean enable);

	public void setWebProxyAddressCredentials(String webProxyAddress, String username, String password) {
		// Address, username and password go to native code as given.
		setWebProxyAddressCredentialsNative(objPtr, webProxyAddress, username, password);
	}
	private native void setWebProxyAddressCredentialsNative(long ptr, String webProxyAddress, String username, String password);

	public void setWebProxyTransport(boolean enabled) {
		// Switches the web proxy transport; setWebProxyAddressCredentials supplies its address and
		// credentials.
		setWebProxyTransportNative(objPtr, enabled);
	}
	private native void setWebProxyTransportNative(long ptr, boolean enabled);

	public boolean unregisterCallEventListener() {
		// Only the native registration is removed. RegisterCallEventListener keeps its reference
		// until the next registerCallEventListener call replaces it.
		return unregisterCallEventListenerNative(objPtr);
	}
	private native boolean unregisterCallEventListenerNative(long ptr);

	public boolean unregisterContactEventListener() {
		// Likewise leaves RegisterContactEventListener set in the Java field.
		return unregisterContactEventListenerNative(objPtr);
	}
	private native boolean unregisterContactEventListenerNative(long ptr);

	public boolean unregisterLicenseEventListener() {
		// Likewise leaves RegisterLicenseEventListener set.
		return unregisterLicenseEventListenerNative(objPtr);
	}
	private native boolean unregisterLicenseEventListenerNative(long ptr);

	public boolean unregisterRoomEventListener() {
		// Likewise leaves RegisterRoomEventListener set.
		return unregisterRoomEventListenerNative(objPtr);
	}
	private native boolean unregisterRoomEventListenerNative(long ptr);

	public boolean updatePresence(Contact.ContactPresenceState presenceState, String statusText) {
		// Sends the presence state and status text without a listener; the boolean comes straight
		// from native code.
		return updatePresenceNative(objPtr, presenceState, statusText);
	}
	private native boolean updatePresenceNative(long ptr, Contact.ContactPresenceState presenceState, String statusText);

	/**
	 *
	 * @sa advancedSearchRooms
	 */
	public enum RoomSearchField {
		MIBEVO_ROOMSEARCHFIELD_Owner,
		MIBEVO_ROOMSEARCHFIELD_Admin,
		MIBEVO_ROOMSEARCHFIELD_Moderator,
		MIBEVO_ROOMSEARCHFIELD_Member,
		MIBEVO_ROOMSEARCHFIELD_User,
		MIBEVO_ROOMSEARCHFIELD_Name,
		MIBEVO_ROOMSEARCHFIELD_Subject,
		MIBEVO_ROOMSEARCHFIELD_Type,
		MIBEVO_ROOMSEARCHFIELD_Public,
		MIBEVO_ROOMSEARCHFIELD_NonMembers
	}


	/**
	 *
	 * @sa advancedSearchRooms
	 */
	public enum RoomSearchFieldRelation {
		/**
		 * Element type of the fieldRelations list passed to advancedSearchRooms.
		 */
		MIBEVO_ROOMSEARCHFIELDRELATION_AND,
		MIBEVO_ROOMSEARCHFIELDRELATION_OR
	}

	/**
	 *
	 * @sa createCall
	 */
	public enum UserCallCreateResult {
		/**
		 * Value delivered as result in onCallCreated.
		 */
		MIBEVO_USERCALLCREATERESULT_OK,
		MIBEVO_USERCALLCREATERESULT_NoResponse,
		MIBEVO_USERCALLCREATERESULT_NotAllowed,
		MIBEVO_USERCALLCREATERESULT_MiscLocalError,
		MIBEVO_USERCALLCREATERESULT_MiscRemoteError
	}

	/**
	 * Reasons for user object to switch state from connected to connecting.
	 */
	public enum UserConnectionStatusChangedReason {
		/**
		 * Status OK
		 */
		MIBEVO_USERCONNECTIONSTATUSCHANGEDREASON_OK,
		/**
		 * Connection timeout
		 */
		MIBEVO_USERCONNECTIONSTATUSCHANGEDREASON_LostContactWithServer,
		/**
		 * Connection Reset
		 */
		MIBEVO_USERCONNECTIONSTATUSCHANGEDREASON_NoCommunicationWithServer,
		/**
		 * Network interface not available/changed/configured
		 */
		MIBEVO_USERCONNECTIONSTATUSCHANGEDREASON_NoValidNetworkInterfaces,
		/**
		 * Network interface changed
		 */
		MIBEVO_USERCONNECTIONSTATUSCHANGEDREASON_NetworkInterfaceChanged,
		/**
		 * ReflectorConnection problem (local)
		 */
		MIBEVO_USERCONNECTIONSTATUSCHANGEDREASON_MiscNetworkError,
		/**
		 * ReflectorConnection problem (connection refused by remote)
		 */
		MIBEVO_USERCONNECTIONSTATUSCHANGEDREASON_ConnectionError
	}

	/**
	 * Result of the server call to get a contact info from user object
	 */
	public enum UserGetContactResult {
		/**
		 * No error
		 */
		MIBEVO_USERGETCONTACTRESULT_OK,
		/**
		 * No response from remote server
		 */
		MIBEVO_USERGETCONTACTRESULT_NoResponse,
		/**
		 * User not logged in
		 */
		MIBEVO_USERGETCONTACTRESULT_Unauthorized,
		/**
		 * Miscellaneous errors (local)
		 */
		MIBEVO_USERGETCONTACTRESULT_MiscLocalError,
		/**
		 * Miscellaneous errors (remote)
		 */
		MIBEVO_USERGETCONTACTRESULT_MiscRemoteError
	}

	/**
	 *
	 * @sa login
	 * @sa logout
	 */
	public enum UserLoginResult {
		/**
		 * No error
		 */
		MIBEVO_USERLOGINRESULT_OK,
		/**
		 * Client failed to connect to remote party
		 */
		MIBEVO_USERLOGINRESULT_ConnectionFailed,
		/**
		 * Client lost connection to remote party
		 */
		MIBEVO_USERLOGINRESULT_ConnectionLost,
		/**
		 * Connection to remote party timed out
		 */
		MIBEVO_USERLOGINRESULT_ConnectionTimeout,
		/**
		 * Rest failed to get response from the server
		 */
		MIBEVO_USERLOGINRESULT_NoResponse,
		/**
		 * Terminated (connection, resources, etc.)
		 */
		MIBEVO_USERLOGINRESULT_Terminated,
		/**
		 * Invalid user id
		 */
		MIBEVO_USERLOGINRESULT_InvalidUser,
		/**
		 * Invalid password for given user id
		 */
		MIBEVO_USERLOGINRESULT_InvalidPassword,
		/**
		 * Miscellaneous authentication error
		 */
		MIBEVO_USERLOGINRESULT_MiscAuthError,
		/**
		 * Login request cancelled
		 */
		MIBEVO_USERLOGINRESULT_Cancelled,
		/**
		 * Miscellaneous errors
		 */
		MIBEVO_USERLOGINRESULT_MiscError,
		/**
		 * Web Proxy authentication required
		 */
		MIBEVO_USERLOGINRESULT_WebProxyAuthenticationRequired
	}

	/**
	 * Reasons for user object to logout.
	 */
	public enum UserLogoutReason {
		/**
		 * User invoked logout
		 */
		MIBEVO_USERLOGOUTREASON_LoggedOut,
		/**
		 * Connection problem (No route,network down)
		 */
		MIBEVO_USERLOGOUTREASON_ConnectionLost,
		/**
		 * Connection timeout
		 */
		MIBEVO_USERLOGOUTREASON_ConnectionTimeout,
		/**
		 * Connection rest problem
		 */
		MIBEVO_USERLOGOUTREASON_NoResponse,
		/**
		 * Application level errors
		 */
		MIBEVO_USERLOGOUTREASON_Terminated,
		/**
		 * Miscellaneous errors
		 */
		MIBEVO_USERLOGOUTREASON_MiscError
	}

	/**
	 * Result of the server call to create a room from user object.
	 *
	 * @sa createRoomFromId
	 */
	public enum UserRoomCreateResult {
		/**
		 * No error
		 */
		MIBEVO_USERROOMCREATERESULT_OK,
		/**
		 * No response from remote server
		 */
		MIBEVO_USERROOMCREATERESULT_NoResponse,
		/**
		 * Room requested not found
		 */
		MIBEVO_USERROOMCREATERESULT_NotFound,
		/**
		 * User not logged in
		 */
		MIBEVO_USERROOMCREATERESULT_Unauthorized,
		/**
		 * Miscellaneous errors (local)
		 */
		MIBEVO_USERROOMCREATERESULT_MiscLocalError,
		/**
		 * Miscellaneous errors (remote)
		 */
		MIBEVO_USERROOMCREATERESULT_MiscRemoteError,
		/**
		 * Duplicate room name received in the room creation.
		 */
		MIBEVO_USERROOMCREATERESULT_DuplicateName
	}

	/**
	 * Result of the server call to search for users or rooms using user object.
	 *
	 * @sa advancedSearchUsers
	 */
	public enum UserSearchResult {
		/**
		 * No error
		 */
		MIBEVO_USERSEARCHRESULT_OK,
		/**
		 * No records found on the search query
		 */
		MIBEVO_USERSEARCHRESULT_NoRecords,
		/**
		 * No response from remote server
		 */
		MIBEVO_USERSEARCHRESULT_NoResponse,
		/**
		 * Miscellaneous errors (local)
		 */
		MIBEVO_USERSEARCHRESULT_MiscLocalError,
		/**
		 * Miscellaneous errors (remote)
		 */
		MIBEVO_USERSEARCHRESULT_MiscRemoteError
	}

	/**
	 *
	 * @sa advancedSearchUsers
	 */
	public enum UserSearchField {
		/**
		 * search on user ID
		 */
		MIBEVO_USERSEARCHFIELD_UID,
		/**
		 * search on email address
		 */
		MIBEVO_USERSEARCHFIELD_EMAIL,
		/**
		 * search on display name
		 */
		MIBEVO_USERSEARCHFIELD_NAME,
		/**
		 * search on telephone number
		 */
		MIBEVO_USERSEARCHFIELD_TELNO
	}

	/**
	 * State of the user object.
	 */
	public enum UserState {
		/**
		 * User is idle
		 */
		MIBEVO_USERSTATE_Idle,
		/**
		 * User has sent a login request and is waiting for events
		 */
		MIBEVO_USERSTATE_LoggingIn,
		/**
		 * User is logged in
		 */
		MIBEVO_USERSTATE_LoggedIn,
		/**
		 * User is reconnecting to server
		 */
		MIBEVO_USERSTATE_Reconnecting
	}

	/**
	 *
	 * @sa ILogin
	 */
	public enum UserTokenType {
		/**
		 * Refresh token
		 */
		MIBEVO_USERTOKENTYPE_RefreshToken,
		/**
		 * Access token
		 */
		MIBEVO_USERTOKENTYPE_AccessToken
	}

}
