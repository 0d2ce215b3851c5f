package com.dordarex.spikaenterprisev2.utils;

import android.util.Log;

import retrofit2.Call;

/**
 * The app's log, under one tag. A null message is logged as "null".
 */
public class LogCS {

    private static final String TAG = "EnterpriseChat";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    /**
     * Logs the method and URL of a Retrofit call; headers (the access token) are left out.
     */
    public static void logCallRetro(Call<?> call) {
        if (call == null) {
            return;
        }
        try {
            Log.d(TAG, "RETROFIT: " + call.request().method() + " " + call.request().url());
        } catch (Exception ex) {
            Log.e(TAG, "RETROFIT: " + ex.toString());
        }
    }
}
