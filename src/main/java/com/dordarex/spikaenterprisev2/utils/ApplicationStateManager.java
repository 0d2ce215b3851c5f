package com.dordarex.spikaenterprisev2.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Watches the app's activities and sends the local broadcast "application_paused" when the last
 * visible activity stops (the app goes to the background) and "application_resumed" when an
 * activity starts again after that. A stop for a configuration change (rotation) does not count.
 */
public class ApplicationStateManager implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    /**
     * Activities between onStart and onStop.
     */
    private int startedActivities = 0;
    /**
     * Ensures "application_resumed" follows only a real "application_paused", not the first
     * launch.
     */
    private boolean inBackground = false;

    public ApplicationStateManager(Application application) {
        this.application = application;
        // Registers itself, so one instance is enough; a second one would send every broadcast
        // twice.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the count rises, so only the first activity started from the background
        // sends "application_resumed".
        if (startedActivities == 0 && inBackground) {
            inBackground = false;
            LogCS.d("APPLICATION RESUMED");
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("application_resumed"));
        }
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guarded so the count never drops below 0.
        if (startedActivities > 0) startedActivities--;
        // During a rotation the count is briefly 0 before the new activity starts;
        // isChangingConfigurations keeps that from counting as background.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            LogCS.d("APPLICATION PAUSED");
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("application_paused"));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
