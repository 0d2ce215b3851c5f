/*
 * Receives Firebase instance-ID token refreshes and forwards a changed push token to the backend.
 * onTokenRefresh reads the current token and passes it to handleToken, which compares it with the
 * value in the enterprise shared preferences; only a differing token is stored and then uploaded.
 * The upload runs only when a login token is present in preferences. It builds a Retrofit client
 * on the user's base URL and posts the push token together with the login token and the
 * UserSingleton.getUUID value. If the response callback reports a new login token, the upload is
 * repeated.
 */
package com.dordarex.spikaenterprisev2.gcm;

import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.ProfileRetroApiInterface;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.post_models.JustPushTokenModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService{

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        handleToken(refreshedToken);
    }

    private void handleToken(String token){
        LogCS.d("GCM Registration Token: " + token);
        // Comparing with the saved value means a refresh that reports the same token again causes
        // no write and no network call.
        if(!token.equals(SpikaApp.getEnterpriseSharedPreferences().getPushToken())){
            LogCS.w("NEW TOKEN: " + token);
            //saving token, in case we cant send it to server.
            SpikaApp.getEnterpriseSharedPreferences().setPushToken(token);
            sendRegistrationToServer(token);
        }
    }

    private void sendRegistrationToServer(final String token) {
        // Without a login token nothing is sent; the push token still stays saved by handleToken.
        if (TextUtils.isEmpty(SpikaApp.getEnterpriseSharedPreferences().getToken()))
            return;
        LogCS.w("SAVING TOKEN TO SERVER: " + token);

        //creating our rest adapter
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UserSingleton.getInstance().getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //getting our interface
        ProfileRetroApiInterface apiService = retrofit.create(ProfileRetroApiInterface.class);

        JustPushTokenModel postModel = new JustPushTokenModel(token);
        // The login token and the UUID are read fresh on each call, so a retry picks up whatever
        // is stored at that moment.
        Call<BaseModel> call = apiService.savePushToken(postModel, SpikaApp.getEnterpriseSharedPreferences().getToken(), UserSingleton.getUUID(getApplicationContext()));
        call.enqueue(new CustomResponse<BaseModel>(null, false, false) {
            @Override
            public void onCustomSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                // Calling super keeps the base class's success handling before the log line.
                super.onCustomSuccess(call, response);
                LogCS.d(token + " SAVED TO SERVER");
            }

            @Override
            public void onNewToken() {
                // Re-runs the whole upload, which re-reads the login token from preferences, so
                // the retry is sent with the newly stored token.
                sendRegistrationToServer(token);
            }
        });
    }
}
