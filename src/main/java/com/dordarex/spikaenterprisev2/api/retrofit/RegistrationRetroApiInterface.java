package com.dordarex.spikaenterprisev2.api.retrofit;

import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.SignInDataModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendCodePostModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendNameAndPasswordModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendSmsPostModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Sign-up endpoints: the activation code signs the new user in, then name and password finish the
 * account with the token that came back.
 */
public interface RegistrationRetroApiInterface {

    /**
     * First sign-up step: the server sends the activation code by SMS to the phone number.
     */
    @POST("api/v2/user/sendsms")
    Call<BaseModel> sendSms(@Body SendSmsPostModel postModel,
                            @Header("UUID") String uuid);

    /**
     * No access-token yet: the SignInDataModel reply brings the token that finishRegistration has
     * to send.
     */
    @POST("api/v2/user/verify")
    Call<SignInDataModel> verifyCode(@Body SendCodePostModel postModel,
                                     @Header("UUID") String uuid);

    /**
     * The only sign-up call that needs access-token, so it must come after verifyCode has
     * succeeded.
     */
    @POST("api/v2/user/finish")
    Call<BaseModel> finishRegistration(@Body SendNameAndPasswordModel postModel,
                                       @Header("access-token") String token,
                                       @Header("UUID") String uuid);
}
