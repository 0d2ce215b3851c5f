// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging is not
// on Maven Central). There is no push service: a push is delivered when the host starts the app's
// service with an Intent whose extras are the push's data map (extra "from" is the sender). The
// message is handed to onMessageReceived on a worker thread, as the real service does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String from = null;
        final Map<String, String> data = new HashMap<>();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if ("from".equals(key)) {
                    from = value != null ? value.toString() : null;
                } else if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }
        final RemoteMessage message = new RemoteMessage(from, data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(message);
                } finally {
                    stopSelf(startId);
                }
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
