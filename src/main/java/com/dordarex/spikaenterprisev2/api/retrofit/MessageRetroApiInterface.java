package com.dordarex.spikaenterprisev2.api.retrofit;

import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.FavoriteDataModel;
import com.dordarex.spikaenterprisev2.models.GetMessageModel;
import com.dordarex.spikaenterprisev2.models.SearchMessageDataModel;
import com.dordarex.spikaenterprisev2.models.post_models.JustMessageIdModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendMessageModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Sending over HTTP (the fallback when the socket is down), favourites and message search.
 */
public interface MessageRetroApiInterface {

    /**
     * The reply type is GetMessageModel, unlike the BaseModel of the favourite calls below, so the
     * answer holds message data rather than only a status.
     */
    @POST("api/v2/message/send")
    Call<GetMessageModel> sendMessage(@Body SendMessageModel postModel,
                                      @Header("access-token") String token,
                                      @Header("UUID") String uuid);

    /**
     * Add and remove take the same JustMessageIdModel body, and only the path tells them apart.
     */
    @POST("api/v2/message/favorite/add")
    Call<BaseModel> addToFavorite(@Body JustMessageIdModel postModel,
                                  @Header("access-token") String token,
                                  @Header("UUID") String uuid);

    @POST("api/v2/message/favorite/remove")
    Call<BaseModel> removeFromFavorites(@Body JustMessageIdModel postModel,
                                        @Header("access-token") String token,
                                        @Header("UUID") String uuid);

    /**
     * The caller has already percent-encoded the text ("text" or "textRoomIDSEP<id>"), so it is
     * passed on as it is. The page is a query too: Retrofit takes no @Path after a @Query.
     */
    @GET("api/v2/message/search")
    Call<SearchMessageDataModel> searchMessages(@Query(value = "keyword", encoded = true) String keyword,
                                                @Query("page") int page,
                                                @Header("access-token") String token,
                                                @Header("UUID") String uuid);

    @GET("api/v2/message/favorite/list/{page}")
    Call<FavoriteDataModel> getFavorites(@Path("page") int page,
                                         @Header("access-token") String token,
                                         @Header("UUID") String uuid);
}
