/*
 * Declares the Retrofit calls for the recent list, groups and rooms: paging, search, details,
 * membership, leaving, and creating or updating a room. Retrofit builds each HTTP request from the
 * annotations, and every method takes the access token and UUID as headers. Page numbers go into
 * the URL path, and search text goes as a "keyword" query. Plain and search variants of a list
 * return the same response model, and group and room member lists share one model too.
 */
package com.dordarex.spikaenterprisev2.api.retrofit;

import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.GroupDataModel;
import com.dordarex.spikaenterprisev2.models.GroupDetailsDataModel;
import com.dordarex.spikaenterprisev2.models.GroupMembersModel;
import com.dordarex.spikaenterprisev2.models.RecentDataModel;
import com.dordarex.spikaenterprisev2.models.RoomDataModel;
import com.dordarex.spikaenterprisev2.models.post_models.AddUserToRoomModel;
import com.dordarex.spikaenterprisev2.models.post_models.RoomIdModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Recent history, groups and rooms. Room creation and room update without an image use the same
 * paths as the multipart versions in UploadRetrofitInterface, sent as form fields.
 */
public interface RoomRetroApiInterface {

    /**
     * The page number becomes a path segment, so page 2 requests api/v2/user/history/2.
     */
    @GET("api/v2/user/history/{page}")
    Call<RecentDataModel> getUserHistory(@Path("page") int page,
                                         @Header("access-token") String token,
                                         @Header("UUID") String uuid);

    /**
     * The map holds "userID" and "roomID".
     */
    @POST("api/v2/user/history/read")
    Call<BaseModel> readHistory(@Body HashMap<String, String> params,
                                @Header("access-token") String token,
                                @Header("UUID") String uuid);

    /**
     * The room to leave is sent in the request body as a RoomIdModel, not in the path.
     */
    @POST("api/v2/room/leave")
    Call<BaseModel> leaveRoom(@Body RoomIdModel postModel,
                              @Header("access-token") String token,
                              @Header("UUID") String uuid);

    @GET("api/v2/group/detail/{groupId}")
    Call<GroupDetailsDataModel> getGroupDetails(@Path("groupId") String groupId,
                                                @Header("access-token") String token,
                                                @Header("UUID") String uuid);

    /**
     * Room details come back as RoomDataModel, the same model used by the room list, search,
     * creation, member add/remove and update.
     */
    @GET("api/v2/room/detail/{roomId}")
    Call<RoomDataModel> getRoomDetails(@Path("roomId") String roomId,
                                       @Header("access-token") String token,
                                       @Header("UUID") String uuid);

    /**
     * The group list is paged by path only and takes no keyword; searchGroupsList adds the keyword
     * as a query.
     */
    @GET("api/v2/group/list/{page}")
    Call<GroupDataModel> getGroupList(@Path("page") int page,
                                      @Header("access-token") String token,
                                      @Header("UUID") String uuid);

    /**
     * Unlike message search, Retrofit encodes the keyword here: page 1 with keyword "a b" gives
     * api/v2/group/search/1?keyword=a+b. A null keyword is dropped from the URL.
     */
    @GET("api/v2/group/search/{page}")
    Call<GroupDataModel> searchGroupsList(@Path("page") int page,
                                          @Query("keyword") String keyword,
                                          @Header("access-token") String token,
                                          @Header("UUID") String uuid);

    /**
     * This is the plain paged room list; its search counterpart below takes the same page plus a
     * keyword.
     */
    @GET("api/v2/room/list/{page}")
    Call<RoomDataModel> getRoomList(@Path("page") int page,
                                    @Header("access-token") String token,
                                    @Header("UUID") String uuid);

    /**
     * Same shape as group search: the page goes in the path, and the keyword is encoded and
     * omitted when null.
     */
    @GET("api/v2/room/search/{page}")
    Call<RoomDataModel> searchRoomsList(@Path("page") int page,
                                        @Query("keyword") String keyword,
                                        @Header("access-token") String token,
                                        @Header("UUID") String uuid);

    /**
     * users is a comma-separated list of user _ids; the creator is always added by the server.
     */
    @FormUrlEncoded
    @POST("api/v2/room/new")
    Call<RoomDataModel> createNewRoom(@Field("name") String name,
                                      @Field("useOld") boolean useOld,
                                      @Field("users") String users,
                                      @Header("access-token") String token,
                                      @Header("UUID") String uuid);

    /**
     * The two path segments are filled in order, group then page, so group "g1" page 3 gives
     * api/v2/group/users/g1/3.
     */
    @GET("api/v2/group/users/{groupId}/{page}")
    Call<GroupMembersModel> getGroupMembers(@Path("groupId") String groupId,
                                            @Path("page") int page,
                                            @Header("access-token") String token,
                                            @Header("UUID") String uuid);

    /**
     * Room members come back in the same GroupMembersModel as group members, so one parser serves
     * both.
     */
    @GET("api/v2/room/users/{roomId}/{page}")
    Call<GroupMembersModel> getRoomMembers(@Path("roomId") String roomId,
                                           @Path("page") int page,
                                           @Header("access-token") String token,
                                           @Header("UUID") String uuid);

    /**
     * page "all" returns every member in one list.
     */
    @GET("api/v2/room/users/{roomId}/{page}")
    Call<GroupMembersModel> getAllRoomMembers(@Path("roomId") String roomId,
                                              @Path("page") String page,
                                              @Header("access-token") String token,
                                              @Header("UUID") String uuid);

    /**
     * Adding uses the same AddUserToRoomModel body as removal; only the path tells the two apart.
     */
    @POST("api/v2/room/users/add")
    Call<RoomDataModel> addToRoom(@Body AddUserToRoomModel postModel,
                                  @Header("access-token") String token,
                                  @Header("UUID") String uuid);

    /**
     * Removal sends the same body shape as addToRoom and also answers with the room's
     * RoomDataModel.
     */
    @POST("api/v2/room/users/remove")
    Call<RoomDataModel> removeFromRoom(@Body AddUserToRoomModel postModel,
                                       @Header("access-token") String token,
                                       @Header("UUID") String uuid);

    @FormUrlEncoded
    @POST("api/v2/room/update")
    Call<RoomDataModel> updateRoom(@Field("roomId") String roomId,
                                   @Field("name") String name,
                                   @Field("description") String description,
                                   @Header("access-token") String token,
                                   @Header("UUID") String uuid);
}
