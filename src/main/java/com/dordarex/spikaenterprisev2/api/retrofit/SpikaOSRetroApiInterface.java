package com.dordarex.spikaenterprisev2.api.retrofit;

import com.dordarex.spikaenterprisev2.models.GetMessagesModel;
import com.dordarex.spikaenterprisev2.models.GetStickersData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Chat history and stickers.
 */
public interface SpikaOSRetroApiInterface {

    /**
     * direction: "old" gives the page before lastMessageId ("0" = the newest page), "new" every
     * message after it, "allto" everything from it to the newest.
     */
    @GET("api/v2/message/list/{roomId}/{lastMessageId}/{direction}")
    Call<GetMessagesModel> getMessages(@Path("roomId") String roomId,
                                       @Path("lastMessageId") String lastMessageId,
                                       @Path("direction") String direction,
                                       @Header("access-token") String token,
                                       @Header("UUID") String uuid);

    /**
     * Takes no page and no path value: the whole sticker set comes in one reply.
     */
    @GET("api/v2/stickers")
    Call<GetStickersData> getStickers(@Header("access-token") String token,
                                      @Header("UUID") String uuid);
}
