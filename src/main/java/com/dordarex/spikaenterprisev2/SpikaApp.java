/*
 * Process-wide setup and lifecycle glue. On create it stores the application context in a static
 * field and starts the app-state tracker. It listens for local pause and resume broadcasts, wipes
 * the local database when the stored schema version differs, then initializes the database layer,
 * the image loader and the connector. On pause the socket connection is closed, and on resume it
 * is reopened and undelivered messages are resent. Each transition is re-broadcast as
 * APPLICATION_TO_BACKGROUND or APPLICATION_TO_FOREGROUND for other components.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dordarex.spikaenterprisev2.chat.utils.OfflineFeatureHelper;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.ApplicationStateManager;
import com.dordarex.spikaenterprisev2.utils.CustomImageDownloader;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.Preferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.mibevo.MibevoClient.Connector.ConnectorPkg;

import java.util.HashMap;
import java.util.Map;

public class SpikaApp extends Application {

    /**
     * A single receiver instance is kept so the same object can be unregistered in onTerminate.
     */
    private BroadcastReceiverImplementation broadcastReceiverImplementation = new BroadcastReceiverImplementation();

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first: getEnterpriseSharedPreferences and the later getAppContext calls
        // read the static context set here.
        setAppContext(getApplicationContext());

        // for app state
        new ApplicationStateManager(this);

        // The receiver is registered only for these two actions, so onReceive never sees a null or
        // other action.
        IntentFilter intentFilter = new IntentFilter("application_paused");
        intentFilter.addAction("application_resumed");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiverImplementation, intentFilter);

        // Any stored value other than 17, including whatever getCustomInt yields for a missing
        // key, deletes the database file and records 17. The next open then starts empty.
        int lastDatabaseVersion = getEnterpriseSharedPreferences().getCustomInt("DB_VERSION");
        if (lastDatabaseVersion != 17) {
            getAppContext().deleteDatabase("SpikaDatabaseV2.db");
            getEnterpriseSharedPreferences().setCustomInt("DB_VERSION", 17);
        }

        // The version check runs before FlowManager.init, so the file is removed before the
        // database layer opens it.
        FlowManager.init(getAppContext());

        Map<String, String> headers = new HashMap<String, String>();
        // The Referer value is read once at startup and attached to every image download. A base
        // URL that changes later is not reflected until the process restarts.
        headers.put("Referer", UserSingleton.getInstance().getBaseUrl());

        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .extraForDownloader(headers)
                .build();

        // At most three download threads. Images are cached both in memory and on disk by default.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .defaultDisplayImageOptions(imageOptions)
                .imageDownloader(new CustomImageDownloader(mAppContext))
                .build();
        ImageLoader.getInstance().init(config);

        ConnectorPkg.initialize();
    }

    @Override
    public void onTerminate() {
        // first, tell sockets to close
        SocketManager.getInstance().closeAndDisconnectEnterpriseSocket();

        // The receiver is unregistered only after the socket is closed, so a late pause or resume
        // broadcast cannot reopen it during shutdown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiverImplementation);
        ConnectorPkg.uninitialize();

        super.onTerminate();
    }

    /**
     * Static, so every component reaches the context through getAppContext; it stays null until
     * onCreate runs.
     */
    private static Context mAppContext = null;
    private static Preferences mAppPreferences = null;

    public static Context getAppContext() {
        return mAppContext;
    }

    /**
     * An instance method that writes the static field; it is called from onCreate only.
     */
    public void setAppContext(Context mAppContext) {
        this.mAppContext = mAppContext;
    }

    /**
     * Lazily creates one shared Preferences instance on first call. It is not synchronized, and a
     * call made before setAppContext would build it with a null context.
     */
    public static Preferences getEnterpriseSharedPreferences() {
        if (mAppPreferences == null) {
            mAppPreferences = new Preferences(getAppContext());
        }
        return mAppPreferences;
    }


    private class BroadcastReceiverImplementation extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals("application_paused")) {
                //Application is in the background
                LogCS.e("******* PAUSE APP *******");

                // close and disconnect the socket
                SocketManager.getInstance().closeAndDisconnectEnterpriseSocket();
                // The enterprise socket is closed first and the manager after it; on resume the
                // manager is re-initialized before reconnecting, mirroring this order.
                SocketManager.getInstance().closeSocketManager();

                // Other components learn of the state change from this broadcast rather than from
                // the raw pause action.
                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("APPLICATION_TO_BACKGROUND"));
            } else if (intent.getAction().equals("application_resumed")) {
                //Application is in the foreground
                LogCS.e("******* RESUMED APP *******" + getClass().getName());

                // start the socket connect
                SocketManager.getInstance().initSocketManager();
                // Reconnecting needs the manager that the call above rebuilt.
                SocketManager.getInstance().tryToReconnectToEnterprise();

                LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("APPLICATION_TO_FOREGROUND"));

                // send undelivered messages
                OfflineFeatureHelper offlineFeatureHelper = new OfflineFeatureHelper();
                // Resends messages left undelivered while the app was in the background, each time
                // the app returns to the foreground.
                offlineFeatureHelper.sentUndeliveredMessages(context, false);
            }
        }
    }
}
