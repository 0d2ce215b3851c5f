/*
 * Handles a broadcast by reading the NotificationModel stored under the "PUSH_DATA" extra and
 * removing the shared preference keyed by its roomId. An intent without that extra changes
 * nothing.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.models.NotificationModel;

public class NotificationDismissedReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationModel notificationModel = (NotificationModel)intent.getSerializableExtra("PUSH_DATA");
        if (notificationModel != null) {
            SpikaApp.getEnterpriseSharedPreferences().removePreference(notificationModel.roomId);
        }
    }
}
