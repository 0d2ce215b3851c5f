/*
 * Sends mute and block requests through Retrofit, authenticated with the current user's token and
 * the device UUID. When the server reports success, UserSingleton's mutedUsers or blockedUsers is
 * updated so the local state matches it. Each request reports through ApiEnd: success comes after
 * that update, and error comes on a failed response or a network failure. When the response
 * handler asks to try again, the method calls itself with the same arguments and builds a new
 * request.
 */
package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;

import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.post_models.MuteAndBlockUserPostModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UtilsUserApis {

    /**
     * type is passed into the post model unchanged. It requires UserSingleton to hold a user,
     * because its token is read without a check.
     */
    public static void muteUser(final Retrofit retrofit, final String action, final String target, final int type, final Context context, final ApiEnd listener) {

        MuteAndBlockUserPostModel postModel = new MuteAndBlockUserPostModel(action, target, type);

        UsersRetroApiInterface usersRetroApiInterface = retrofit.create(UsersRetroApiInterface.class);

        final Call<BaseModel> call = usersRetroApiInterface.muteUser(postModel, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));

        call.enqueue(new CustomResponseNoNewToken<BaseModel>(context, true, true) {
            @Override
            public void onCustomSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomSuccess(call, response);

                // Only the exact string "unmute" removes the target; any other action adds it to
                // mutedUsers.
                if (action.equals("unmute"))
                    UserSingleton.getInstance().mutedUsers.remove(target);
                else
                    UserSingleton.getInstance().mutedUsers.add(target);

                listener.success();

            }

            @Override
            public void onCustomFailed(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomFailed(call, response);

                listener.error();

            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                super.onFailure(call, t);


                listener.error();

            }

            @Override
            public void onTryAgain(Call<BaseModel> call, Response<BaseModel> response) {
                super.onTryAgain(call, response);

                // The retry builds a fresh post model and call. The listener hears only from a
                // later attempt, never from this one.
                UtilsUserApis.muteUser(retrofit, action, target, type, context, listener);

            }
        });

    }

    public static void blockUser(final Retrofit retrofit, final String action, final String target, final Context context, final ApiEnd listener) {

        // Block requests always carry -1 as the post model's type.
        MuteAndBlockUserPostModel postModel = new MuteAndBlockUserPostModel(action, target, -1);

        UsersRetroApiInterface usersRetroApiInterface = retrofit.create(UsersRetroApiInterface.class);

        final Call<BaseModel> call = usersRetroApiInterface.blockUser(postModel, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));

        call.enqueue(new CustomResponseNoNewToken<BaseModel>(context, true, true) {
            @Override
            public void onCustomSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomSuccess(call, response);

                // Only the exact string "unblock" removes the target; any other action adds it to
                // blockedUsers.
                if (action.equals("unblock"))
                    UserSingleton.getInstance().blockedUsers.remove(target);
                else
                    UserSingleton.getInstance().blockedUsers.add(target);

                listener.success();

            }

            @Override
            public void onCustomFailed(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomFailed(call, response);

                listener.error();

            }

            @Override
            public void onFailure(Call<BaseModel> call, Throwable t) {
                super.onFailure(call, t);


                listener.error();

            }

            @Override
            public void onTryAgain(Call<BaseModel> call, Response<BaseModel> response) {
                super.onTryAgain(call, response);

                // Retried the same way as muteUser, with the same arguments and a new call.
                UtilsUserApis.blockUser(retrofit, action, target, context, listener);

            }
        });

    }

    /**
     * Completion callback: success follows the local collection update, and error covers both
     * server-side failure and transport failure.
     */
    public interface ApiEnd {

        void success();

        void error();

    }

}
