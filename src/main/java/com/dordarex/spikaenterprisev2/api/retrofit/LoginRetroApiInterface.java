package com.dordarex.spikaenterprisev2.api.retrofit;

import com.dordarex.spikaenterprisev2.models.SignInDataModel;
import com.dordarex.spikaenterprisev2.models.TestApiModel;
import com.dordarex.spikaenterprisev2.models.post_models.PostSignInModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Sign-in endpoints. Neither needs an access token: testApi gives the server time that the
 * secret is built from, and signIn returns the new token.
 */
public interface LoginRetroApiInterface {

    /**
     * The UUID header is the only credential sent here. Most other endpoints also send
     * access-token.
     */
    @GET("api/v2/test")
    Call<TestApiModel> testApi(@Header("UUID") String uuid);

    /**
     * The SignInDataModel reply carries the token that later calls send as access-token.
     */
    @POST("api/v2/user/signin")
    Call<SignInDataModel> signIn(@Body PostSignInModel postModel,
                                 @Header("UUID") String uuid);
}
