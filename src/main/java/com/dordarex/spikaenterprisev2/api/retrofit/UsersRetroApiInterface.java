/*
 * Declares the Retrofit calls about other users: details, paged and searched user lists, the
 * combined user/group/room list, mute and block with their lists, and sign-out. Each method sends
 * the access token and UUID as headers. Paged calls put the page in the path, and search calls add
 * the keyword as a query that Retrofit encodes.
 */
package com.dordarex.spikaenterprisev2.api.retrofit;

import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.MutedListModel;
import com.dordarex.spikaenterprisev2.models.UserDataModel;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomListDataModel;
import com.dordarex.spikaenterprisev2.models.UserListDataModel;
import com.dordarex.spikaenterprisev2.models.post_models.MuteAndBlockUserPostModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * User lists, details, mute/block and sign-out. Pages start at 1; search text goes as the
 * "keyword" query parameter, so an empty search is still a valid URL.
 */
public interface UsersRetroApiInterface {

    /**
     * userId is placed in the path, and Retrofit percent-encodes it; a null id fails when the
     * request is built.
     */
    @GET("api/v2/user/detail/{userId}")
    Call<UserDataModel> getUserDetail(@Path("userId") String userId,
                                      @Header("access-token") String token,
                                      @Header("UUID") String uuid);

    /**
     * Sign-out has no body; the headers alone identify the session being ended.
     */
    @POST("api/v2/user/signout")
    Call<BaseModel> signOut(@Header("access-token") String token,
                            @Header("UUID") String uuid);

    /**
     * Mute and block share MuteAndBlockUserPostModel as the body; only the path decides which
     * action the server takes.
     */
    @POST("api/v2/user/mute")
    Call<BaseModel> muteUser(@Body MuteAndBlockUserPostModel postModel,
                             @Header("access-token") String token,
                             @Header("UUID") String uuid);

    /**
     * Same body model as muteUser, so a caller can build one object and send it to either
     * endpoint.
     */
    @POST("api/v2/user/block")
    Call<BaseModel> blockUser(@Body MuteAndBlockUserPostModel postModel,
                              @Header("access-token") String token,
                              @Header("UUID") String uuid);

    /**
     * The plain user list shares UserListDataModel with search and the blocked list.
     */
    @GET("api/v2/user/list/{page}")
    Call<UserListDataModel> getUsersList(@Path("page") int page,
                                         @Header("access-token") String token,
                                         @Header("UUID") String uuid);

    @GET("api/v2/user/search/{page}")
    Call<UserListDataModel> searchUsersList(@Path("page") int page,
                                            @Query("keyword") String keyword,
                                            @Header("access-token") String token,
                                            @Header("UUID") String uuid);

    /**
     * The combined list returns users, groups and rooms together in a UserGroupRoomListDataModel
     * rather than the single-kind list models.
     */
    @GET("api/v2/user/all/{page}")
    Call<UserGroupRoomListDataModel> getAllList(@Path("page") int page,
                                                @Header("access-token") String token,
                                                @Header("UUID") String uuid);

    /**
     * Search over the combined list, for example page 1 and keyword "an" gives
     * api/v2/user/all/search/1?keyword=an.
     */
    @GET("api/v2/user/all/search/{page}")
    Call<UserGroupRoomListDataModel> searchAllList(@Path("page") int page,
                                                   @Query("keyword") String keyword,
                                                   @Header("access-token") String token,
                                                   @Header("UUID") String uuid);

    /**
     * The muted list takes no page and is parsed as MutedListModel, not as the user list model
     * used for blocked users.
     */
    @GET("api/v2/user/muted")
    Call<MutedListModel> getMutedList(@Header("access-token") String token,
                                      @Header("UUID") String uuid);

    /**
     * Like the muted list it takes no page, but it reuses UserListDataModel.
     */
    @GET("api/v2/user/blocked")
    Call<UserListDataModel> getBlockedList(@Header("access-token") String token,
                                           @Header("UUID") String uuid);
}
