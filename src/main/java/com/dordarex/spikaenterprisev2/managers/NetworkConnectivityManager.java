/*
 * Receives connectivity changes and records in UserSingleton whether the device is online. On
 * reconnect it resends undelivered messages. It then relays the state to in-app listeners as a
 * local CONNECTED or DISCONNECTED broadcast.
 */
package com.dordarex.spikaenterprisev2.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dordarex.spikaenterprisev2.chat.utils.OfflineFeatureHelper;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;

public class NetworkConnectivityManager extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as connected. The flag is set before the resend and the
        // broadcast, so both already see the new state.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        Intent broadcastIntent;

        if (!noConnectivity) {
            broadcastIntent = new Intent("CONNECTED");
            UserSingleton.getInstance().isActiveInternetConnection = true;
        } else {
            broadcastIntent = new Intent("DISCONNECTED");
            UserSingleton.getInstance().isActiveInternetConnection = false;
        }
        Log.d("LOG_LLL", "CHANGE CONNECTIVITY: " + noConnectivity);

        if (!noConnectivity) {
            new OfflineFeatureHelper().sentUndeliveredMessages(context, true);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }
}
