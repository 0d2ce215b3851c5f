package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordarex.spikaenterprisev2.models.Sticker;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings and session, in one SharedPreferences file. Missing values read as "", 0,
 * false, or null where noted.
 */
public class Preferences {

    private static final String PREFERENCES_NAME = "EnterpriseChatPreferences";

    private static final String TOKEN = "token";
    private static final String PUSH_TOKEN = "push_token";
    private static final String PRIVATE_UUID = "private_UUID";
    private static final String PASSCODE_ENABLED = "passcode_enabled";
    private static final String PASSCODE = "passcode";
    private static final String STICKERS_CLICKED = "stickers_clicked";

    /**
     * What belongs to the device or the server rather than to the signed-in user, and so outlives
     * a sign-out.
     */
    private static final Set<String> KEPT_AFTER_SIGN_OUT = new HashSet<>(Arrays.asList(
            "BASE_URL", "ORGANIZATION_LOGIN", "DB_VERSION", PUSH_TOKEN, PRIVATE_UUID));

    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasPreferences(String key) {
        return sharedPreferences.contains(key);
    }

    public void removePreference(String key) {
        sharedPreferences.edit().remove(key).apply();
    }

    public String getCustomString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void setCustomString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public boolean getCustomBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setCustomBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public int getCustomInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void setCustomInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getCustomLong(String key) {
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * A copy of the stored set, safe to change; null when nothing is stored under the key.
     */
    public Set<String> getCustomStringSet(String key) {
        Set<String> stored = sharedPreferences.getStringSet(key, null);
        return stored == null ? null : new HashSet<>(stored);
    }

    public void setCustomStringSet(String key, Set<String> value) {
        sharedPreferences.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }

    public String getToken() {
        return sharedPreferences.getString(TOKEN, "");
    }

    public void setToken(String token) {
        sharedPreferences.edit().putString(TOKEN, token).apply();
    }

    public String getPushToken() {
        return sharedPreferences.getString(PUSH_TOKEN, "");
    }

    public void setPushToken(String pushToken) {
        sharedPreferences.edit().putString(PUSH_TOKEN, pushToken).apply();
    }

    /**
     * The device id made by the app when the platform gives none; null until one is set.
     */
    public String getPrivateUUID() {
        return sharedPreferences.getString(PRIVATE_UUID, null);
    }

    public void setPrivateUUID(String privateUUID) {
        sharedPreferences.edit().putString(PRIVATE_UUID, privateUUID).apply();
    }

    public boolean isPasscodeEnabled() {
        return sharedPreferences.getBoolean(PASSCODE_ENABLED, false);
    }

    public String getPasscodeString() {
        return sharedPreferences.getString(PASSCODE, "");
    }

    /**
     * Turning the passcode off also forgets it.
     */
    public void setPasscode(boolean enabled, String passcode) {
        sharedPreferences.edit()
                .putBoolean(PASSCODE_ENABLED, enabled)
                .putString(PASSCODE, enabled && passcode != null ? passcode : "")
                .apply();
    }

    /**
     * Stores the signed-in user under the keys UserSingleton reads back; avatar names missing
     * from the model are stored as "".
     */
    public void setUserData(UserModel user) {
        String thumbnail = user.avatar == null || user.avatar.thumbnail == null ? null : user.avatar.thumbnail.nameOnServer;
        String picture = user.avatar == null || user.avatar.picture == null ? null : user.avatar.picture.nameOnServer;
        sharedPreferences.edit()
                .putString("_idUSER", emptyIfNull(user._id))
                .putString("nameUSER", emptyIfNull(user.name))
                .putString("user_idUSER", emptyIfNull(user.userid))
                .putLong("createdUSER", user.created)
                .putString("descriptionUSER", emptyIfNull(user.description))
                .putString("thumbnailUSER", emptyIfNull(thumbnail))
                .putString("pictureUSER", emptyIfNull(picture))
                .apply();
    }

    public void setUserData(String name, String description, String thumbnail, String picture) {
        sharedPreferences.edit()
                .putString("nameUSER", emptyIfNull(name))
                .putString("descriptionUSER", emptyIfNull(description))
                .putString("thumbnailUSER", emptyIfNull(thumbnail))
                .putString("pictureUSER", emptyIfNull(picture))
                .apply();
    }

    /**
     * The session ended because the server refused the token: everything of the user goes except
     * the login name, so the same user can sign in again.
     */
    public void invalidToken() {
        clearUserData("USERNAME_LOGIN");
    }

    /**
     * The user signed out: token, password, profile, passcode, remember-me, badge count, stacked
     * notifications and sticker counts are cleared; the device and server settings stay.
     */
    public void signOut() {
        clearUserData(null);
    }

    private void clearUserData(String alsoKeep) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (String key : sharedPreferences.getAll().keySet()) {
            if (!KEPT_AFTER_SIGN_OUT.contains(key) && !key.equals(alsoKeep)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /**
     * Counts one more send of the sticker, for the recently used stickers.
     */
    public void increaseClickSticker(Sticker sticker) {
        if (sticker == null || sticker.fullPic == null) {
            return;
        }
        List<Sticker> clicked = getClickedStickers();
        Sticker stored = null;
        for (Sticker item : clicked) {
            if (sticker.fullPic.equals(item.fullPic)) {
                stored = item;
                break;
            }
        }
        if (stored == null) {
            stored = new Sticker();
            stored.fullPic = sticker.fullPic;
            stored.smallPic = sticker.smallPic;
            clicked.add(stored);
        }
        stored.clicks++;
        sharedPreferences.edit().putString(STICKERS_CLICKED, new Gson().toJson(clicked)).apply();
    }

    /**
     * The stickers sent from this device, most sent first, each with its count in clicks.
     */
    public List<Sticker> getClickedStickers() {
        List<Sticker> clicked = null;
        String json = sharedPreferences.getString(STICKERS_CLICKED, null);
        if (json != null) {
            try {
                clicked = new Gson().fromJson(json, new TypeToken<List<Sticker>>() {}.getType());
            } catch (Exception ex) {
                LogCS.e("STICKERS_PREFERENCES_ERROR: " + ex.toString());
            }
        }
        if (clicked == null) {
            clicked = new ArrayList<>();
        }
        Collections.sort(clicked, new Comparator<Sticker>() {
            @Override
            public int compare(Sticker first, Sticker second) {
                return second.clicks - first.clicks;
            }
        });
        return clicked;
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
