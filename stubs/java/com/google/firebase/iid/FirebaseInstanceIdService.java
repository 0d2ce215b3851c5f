// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase is not on Maven Central).
// There is no push service: the host hands the app a push token by starting the app's service with
// the token in the extra "token"; it is kept in FirebaseInstanceId and onTokenRefresh() is called.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent != null ? intent.getStringExtra("token") : null;
        if (token != null) {
            FirebaseInstanceId.getInstance().setToken(token);
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
