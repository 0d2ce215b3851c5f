/*
 * Holds the signed-in user's state for the whole process. It rebuilds a UserModel from enterprise
 * shared preferences when needed, and every update method writes preferences first and then
 * rebuilds that cached model, so reads match what was stored. It also keeps shared, publicly
 * mutable flags and lists (muted and blocked users, call state, active screen) that other code
 * reads and writes directly. It supplies the backend base URL and device identifier used in each
 * Retrofit request, and it queues asynchronous calls for user details, recent history and
 * sign-out. Static helpers show a dialog for a blocked device or invalid token, then sign out and
 * open the login screen.
 */
package com.dordarex.spikaenterprisev2.singletons;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.LoginActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.database.DatabaseManage;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.AvatarModel;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.ImageAvatarModel;
import com.dordarex.spikaenterprisev2.models.RecentDataModel;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.models.UserDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.utils.ErrorUtils;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class UserSingleton {

    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static UserSingleton singleton;
    /**
     * Cached copy of the stored user; null means the next getUser or getMyUserAvatarThumb call
     * rebuilds it from preferences.
     */
    private UserModel user;

    /**
     * Starts as true and changes only through setIsAppActive.
     */
    private boolean isAppActive = true;
    public boolean isActiveInternetConnection = true;

    //for mute push
    public List<String> mutedUsers = new ArrayList<>();

    //for chat calling
    public UserModel userInCall;

    /**
     * User ids replaced wholesale from the server response in checkForUserDetails.
     */
    public List<String> blockedUsers = new ArrayList<>();

    public boolean isInIncomingCall = false;
    public boolean isInCall = false;
    public boolean forceStartSocketAndCheckForPinDialog = false;

    public int activeFragmentInHomeActivity = 1;
    public int activePagerInHomeFragment = 0;
    private String baseUrl;


    public Object objectForDetailActivity;
    public Object objectForChatActivity;
    public String activeActivityClassName;

    public UserModel userWhenChangingOrientation = null;

    /**
     * Empty until getProcessId first generates it; held only in memory, not written to
     * preferences.
     */
    private String processId;

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Receives UserSingleton instance.
     * @return UserSingleton instance
     */
    public static UserSingleton getInstance() {

        // Lazy creation: the constructor runs only on the first call, and later calls return the
        // same object.
        if (singleton == null) {
            singleton = new UserSingleton();
        }

        return singleton;
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * It generates user (if there isn't) and returns it
     * @return user
     */
    public UserModel getUser() {

        // A cleared or never-loaded cache is filled from preferences here, so callers get a model
        // even right after setUserToNull or a sign-out.
        if (user == null) {
            generateUser();
        }

        return user;
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * It returns user avatar thumbname.
     * @return user avatar thumbname
     */
    public String getMyUserAvatarThumb() {

        if (user == null) {
            generateUser();
        }

        // Returns an empty string instead of null when the stored user has no avatar or thumbnail.
        return user.avatar == null ? "" : user.avatar.thumbnail == null ? "" : user.avatar.thumbnail.nameOnServer;
    }

    //---------------------------------------------------------------------------------------------------------------------

    private void generateUser() {
        // A new object is built each time, so any field set directly on the previous cached model
        // is lost on every rebuild.
        user = new UserModel();
        user._id = SpikaApp.getEnterpriseSharedPreferences().getCustomString("_idUSER");
        user.name = SpikaApp.getEnterpriseSharedPreferences().getCustomString("nameUSER");
        user.userid = SpikaApp.getEnterpriseSharedPreferences().getCustomString("user_idUSER");
        user.created = SpikaApp.getEnterpriseSharedPreferences().getCustomLong("createdUSER");
        user.description = SpikaApp.getEnterpriseSharedPreferences().getCustomString("descriptionUSER");

        String thumbnail = SpikaApp.getEnterpriseSharedPreferences().getCustomString("thumbnailUSER");
        String picture = SpikaApp.getEnterpriseSharedPreferences().getCustomString("pictureUSER");

        // The avatar is created only when both the thumbnail and picture names are non-empty; if
        // either is missing, avatar stays null and getMyUserAvatarThumb yields "".
        if(thumbnail.length() > 0 && picture.length() > 0){
            user.avatar = new AvatarModel();
            user.avatar.thumbnail = new ImageAvatarModel();
            user.avatar.thumbnail.nameOnServer = thumbnail;
            user.avatar.picture = new ImageAvatarModel();
            user.avatar.picture.nameOnServer = picture;
        }

        // The token is read through its own preference accessor, which lets updateToken change it
        // without rewriting the other user fields.
        user.myToken = SpikaApp.getEnterpriseSharedPreferences().getToken();
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Replace current user with new one
     * @param newUser - new user
     */
    public void updateUser(UserModel newUser){
        // Preferences are written before the rebuild, so the cached model reflects exactly what
        // was persisted rather than the passed object itself.
        SpikaApp.getEnterpriseSharedPreferences().setUserData(newUser);
        generateUser();
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Updates user's accessToken with new one
     * @param token
     */
    public void updateToken(String token) {

        // Rebuilding after saving makes the new token visible through getUser().myToken to the
        // next request.
        SpikaApp.getEnterpriseSharedPreferences().setToken(token);

        generateUser();
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Replace current user's name and image with new ones
     * @param name
     * @param description
     * @param imageThumb
     * @param imageOriginal
     */
    public void updateUserNameAndImage(String name, String description, String imageThumb, String imageOriginal) {

        // Thumbnail or original names may be null here when the server user has no avatar; they
        // are passed through unchanged to preferences.
        SpikaApp.getEnterpriseSharedPreferences().setUserData(name, description, imageThumb, imageOriginal);

        generateUser();
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * Generates model of a user which will be used during chatting.
     * @param roomID
     * @return User model
     */
    public User generateChatUserModel(String roomID) {

        // The local User shadows the field; the id and name come from this.user directly, not
        // through getUser, so a cleared cache is not rebuilt here.
        User user = new User();

        user.userID = this.user._id;
        user.name = this.user.name;
        // The avatar URL is built from the thumbnail name via Utils rather than from
        // this.user.avatar.
        user.avatarURL = Utils.getMyAvatarUrl(Utils.getMyThumbnailNameOnServer());
        user.roomID = roomID;

        return user;
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * It signs user out from this enterprise app
     * @param tokenInvalid
     */
    public void singOut(Context context, boolean tokenInvalid) {
        // Clearing and then calling getUser rebuilds the model from preferences, so the token sent
        // to the server is the stored one, read before the preference reset below wipes it.
        user = null;

        signOut(context, getUser().myToken);

        // The flag only chooses which preference reset runs; afterwards the cached user still
        // holds the model rebuilt above until something sets it to null.
        if (tokenInvalid) {
            SpikaApp.getEnterpriseSharedPreferences().invalidToken();
        } else {
            SpikaApp.getEnterpriseSharedPreferences().signOut();
        }

        // Sockets are closed before the local tables are cleared.
        SocketManager.getInstance().closeAndDisconnectEnterpriseSocket();
        SocketManager.getInstance().closeSocketManager();

        DatabaseManage.clearAllDataFromTables();
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * It returns information if user is in Spika enterprise app or not
     * @return boolean if user is in Spika enterprise app or not
     */
    public boolean isAppActive() {
        return isAppActive;
    }

    public void setIsAppActive(boolean active) {
        isAppActive = active;
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * It returns information if app is in foreground or not
     * @param context
     * @return true if app is in foreground, false otherwise
     */
    @TargetApi(20)
    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        boolean isActive = false;

        // Newer builds check foreground process importance; older builds compare the package of
        // the top activity in the first running task with this app's package.
        if (Utils.isBuildOver(19)) {
            isActive = isActivePCG(am, context);
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            isActive = componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName());
        }

        //determine is screen on
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;
        if (Utils.isBuildOver(19)) {
            // isInteractive is used on newer builds and isScreenOn on older ones, following the
            // same build check as above.
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }

        // The result is true only when the app is in the foreground and the screen is on; both
        // values are already computed, so the non-short-circuit & has no side effects here.
        return (isActive & isScreenOn);
    }

    /**
     * Gathers every package of each process marked IMPORTANCE_FOREGROUND into a set, so duplicates
     * collapse, then reports whether this app's package is among them.
     */
    private boolean isActivePCG(ActivityManager am, Context context) {
        boolean isActive = false;
        Set<String> activePackages = new HashSet<String>();
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }

        // The set is copied to an array and scanned linearly; the loop stops at the first match.
        String[] activePCG = activePackages.toArray(new String[activePackages.size()]);

        for (String p : activePCG){
            if (p.equals(context.getPackageName())){
                isActive = true;

                break;
            }
        }

        return isActive;
    }

    //---------------------------------------------------------------------------------------------------------------------
    /**
     * It returns process id
     * @return process id (16 characters long)
     */
    public String getProcessId() {

        // Generated once per singleton instance; an empty value triggers a new 16-character random
        // string.
        if (TextUtils.isEmpty(processId))
            processId = Utils.generateRandomString(16);

        return processId;
    }

    public String getBaseUrl() {

        // A stored BASE_URL preference wins; otherwise the built-in default is used, and a stored
        // but empty value also falls back to that default.
        if(SpikaApp.getEnterpriseSharedPreferences().hasPreferences("BASE_URL"))
            baseUrl = SpikaApp.getEnterpriseSharedPreferences().getCustomString("BASE_URL");
        else
            baseUrl = "https://apps.backend.example";

        if(TextUtils.isEmpty(baseUrl))
            baseUrl = "https://apps.backend.example";

        // A trailing slash is appended because Retrofit's builder rejects a base URL whose path
        // does not end in "/"; for example "host/api" becomes "host/api/".
        if(!baseUrl.endsWith("/"))
            baseUrl = baseUrl + "/";

        return baseUrl;
    }

    //---------------------------------------------------------------------------------------------------------------------

    public interface CheckForSettingComplete {
        /**
         * Called by checkForUserDetails after the server's user data has been saved and the muted
         * and blocked lists refreshed.
         */
        void finish();
    }

    /**
     * It downloads correct user details and modifies current user.
     */
    public void checkForUserDetails(Retrofit retrofit, Activity activity, final CheckForSettingComplete listener) {

        UsersRetroApiInterface retroApiInterface = retrofit.create(UsersRetroApiInterface.class);

        // Sends the cached user's id and token together with this device's identifier from
        // getUUID.
        Call<UserDataModel> call = retroApiInterface.getUserDetail(getUser()._id, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(SpikaApp.getAppContext()));
        LogCS.logCallRetro(call);
        call.enqueue(new CustomResponseNoNewToken<UserDataModel>(activity, false, false){
            @Override
            public void onCustomSuccess(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onCustomSuccess(call, response);

                // The listener fires only when the response contains a user object; otherwise it
                // is never called.
                if (response.body().data.user != null) {
                    String username = response.body().data.user.name;
                    String imageThumb = null;
                    if (response.body().data.user.avatar != null) {
                        if (response.body().data.user.avatar.thumbnail != null) {
                            imageThumb = response.body().data.user.avatar.thumbnail.nameOnServer;
                        }
                    }
                    String imageOriginal = null;
                    if (response.body().data.user.avatar != null) {
                        if (response.body().data.user.avatar.picture != null) {
                            imageOriginal = response.body().data.user.avatar.picture.nameOnServer;
                        }
                    }
                    String description = response.body().data.user.description;


                    // Saves name, description and avatar names to preferences and rebuilds the
                    // cached user.
                    updateUserNameAndImage(username, description, imageThumb, imageOriginal);

                    // Each list is cleared before refilling, so the server's lists replace the
                    // local ones; a null list from the server leaves the local list empty.
                    mutedUsers.clear();
                    if (response.body().data.user.muted != null) {
                        mutedUsers.addAll(response.body().data.user.muted);
                    }

                    blockedUsers.clear();
                    if (response.body().data.user.blocked != null) {
                        blockedUsers.addAll(response.body().data.user.blocked);
                    }

                    listener.finish();
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------------------------------

    /**
     * It downloads recent history in background and adds it to DB.
     */
    public void updateRecentInBackground() {

        // A new Retrofit instance is built on each call; converters are tried in the order added,
        // scalars first and then Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UserSingleton.getInstance().getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RoomRetroApiInterface retroApiInterface = retrofit.create(RoomRetroApiInterface.class);

        Call<RecentDataModel> call = retroApiInterface.getUserHistory(1, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(SpikaApp.getAppContext()));
        call.enqueue(new CustomResponseNoNewToken<RecentDataModel>(SpikaApp.getAppContext(), false, false){
            @Override
            public void onCustomSuccess(Call<RecentDataModel> call, Response<RecentDataModel> response) {
                super.onCustomSuccess(call, response);
                // Only a non-empty list is stored, and the broadcast goes out only after storing,
                // so receivers can reload recent items from the database.
                if(response.body().data.list.size() > 0){
                    RecentJsonDB.addRecentList(response.body().data.list, null);

                    // The action string must match what registered receivers listen for.
                    LocalBroadcastManager.getInstance(SpikaApp.getAppContext()).sendBroadcast(new Intent("REFRESHED_RECENT_FROM_PUSH_IN_BACKGROUND"));
                }
            }
        });
    }

    /**
     * The request is queued and not awaited; the anonymous subclass overrides nothing, so the
     * response goes only through CustomResponseNoNewToken's own handling.
     */
    public void signOut(Context context, String token){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UserSingleton.getInstance().getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        UsersRetroApiInterface retroApiInterface = retrofit.create(UsersRetroApiInterface.class);

        Call<BaseModel> call = retroApiInterface.signOut(token, UserSingleton.getUUID(SpikaApp.getAppContext()));
        call.enqueue(new CustomResponseNoNewToken<BaseModel>(context, false, false){});
    }

    //--------------------------------------------------------------------------------------------------------------
    public void setUserToNull() {
        // The next getUser call rebuilds the model from preferences.
        user = null;
    }

    //--------------------------------------------------------------------------------------------------------------

    /**
     * Returns device id
     * @return device id
     */
    public static String getUUID(Context context){
        // The system ANDROID_ID is preferred; a null or empty value falls back to an identifier
        // generated once and kept in preferences.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(TextUtils.isEmpty(androidId)){
            androidId = generatePrivateUUID();
        }

        return androidId;
    }

    private static String generatePrivateUUID(){
        String privateUUID = SpikaApp.getEnterpriseSharedPreferences().getPrivateUUID();

        // Generated only when nothing is stored, so the same fallback identifier is reused across
        // launches.
        if(privateUUID == null){
            // Made of 32 random characters followed by the current time in milliseconds as decimal
            // digits.
            privateUUID = Utils.generateRandomString(32) + String.valueOf(System.currentTimeMillis());
            SpikaApp.getEnterpriseSharedPreferences().setPrivateUUID(privateUUID);
        }

        return privateUUID;
    }

    //---------------------------------------------------------------------------------------------------------------------

    public static void deviceBlocked(String uuid, final Context context){
        // The dialog appears only when the blocked id equals this device's identifier; any other
        // id is ignored.
        if(uuid.equals(getUUID(SpikaApp.getAppContext()))){
            BasicDialog dialog = BasicDialog.startOneButtonDialog(context, context.getString(R.string.error), context.getString(R.string.device_blocked));
            dialog.setOneButtonListener(new BasicDialog.OneButtonDialogListener() {
                @Override
                public void onOkClicked(BasicDialog dialog) {
                    // On confirmation, the app signs out, deletes cached files, opens the login
                    // screen and finishes the current screen; the context is cast to Activity, so
                    // it must be one.
                    UserSingleton.getInstance().singOut(context, false);
                    Utils.deleteAllCacheFiles();

                    LoginActivity.startActivity((Activity) context);
                    ((Activity)context).finish();
                }
            });
        }

    }

    //---------------------------------------------------------------------------------------------------------------------

    public static void invalidToken(final Context context, int errorCode){

            // Unlike deviceBlocked, there is no check here: the dialog always shows the message
            // that ErrorUtils maps from errorCode.
            BasicDialog dialog = BasicDialog.startOneButtonDialog(context, context.getString(R.string.error), ErrorUtils.parseError(context.getResources(), errorCode));
            dialog.setOneButtonListener(new BasicDialog.OneButtonDialogListener() {
                @Override
                public void onOkClicked(BasicDialog dialog) {
                    // Passes false, so preferences go through the regular sign-out reset before
                    // cached files are deleted and the login screen opens.
                    UserSingleton.getInstance().singOut(context, false);
                    Utils.deleteAllCacheFiles();

                    LoginActivity.startActivity((Activity) context);
                    ((Activity)context).finish();
                }
            });

    }
}
