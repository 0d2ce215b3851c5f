/*
 * Declares a single Retrofit call that posts a push token to the server, sending the access token
 * and UUID as request headers like the other authenticated calls.
 */
package com.dordarex.spikaenterprisev2.api.retrofit;

import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.post_models.JustPushTokenModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ProfileRetroApiInterface {

    @POST("api/v2/user/pushtoken")
    Call<BaseModel> savePushToken(@Body JustPushTokenModel postModel,
                                  @Header("access-token") String token,
                                  @Header("UUID") String uuid);
}
