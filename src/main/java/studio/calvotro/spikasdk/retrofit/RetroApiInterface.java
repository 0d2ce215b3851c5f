/*
 * Declares the Retrofit endpoints for signing in, sending and listing messages, and uploading and
 * downloading files. Their paths and header names come from the shared constants. Every call sends
 * the API key header, and every call except sign-in also sends the access-token header.
 */
package studio.calvotro.spikasdk.retrofit;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

import studio.calvotro.spikasdk.Utils.Utils.Const;
import studio.calvotro.spikasdk.models.PostSendMessage;
import studio.calvotro.spikasdk.models.PostSingIn;

public interface RetroApiInterface {
    /**
     * Because the return type is Call<String>, the Retrofit instance needs a converter that can
     * produce String.
     */
    @POST(Const.Api.SIGN_IN)
    Call<String> signIn(@Body PostSingIn postBody, @Header(Const.HeaderKey.API_KEY) String apiKey);

    @POST(Const.Api.MESSAGE_SEND)
    Call<String> sendMessage(@Body PostSendMessage postBody, @Header(Const.HeaderKey.API_KEY) String apiKey, @Header(Const.HeaderKey.ACCESS_TOKEN) String accessToken);

    @GET(Const.Api.GET_MESSAGES)
    Call<String> getMessages(@Path("roomId") String roomId, @Path("lastMessageId") String lastMessageId, @Path("direction") String direction, @Header(Const.HeaderKey.API_KEY) String apiKey, @Header(Const.HeaderKey.ACCESS_TOKEN) String accessToken);

    /**
     * The multipart body has one part, and the caller builds it with its own part name and media
     * type.
     */
    @Multipart
    @POST(Const.Api.UPLOAD_FILE)
    Call<String> uploadFile(@Part MultipartBody.Part file, @Header(Const.HeaderKey.API_KEY) String apiKey, @Header(Const.HeaderKey.ACCESS_TOKEN) String accessToken);

    /**
     * ResponseBody returns the raw bytes without conversion, so a caller can read them as a
     * stream.
     */
    @GET(Const.Api.DOWNLOAD_FILE)
    Call<ResponseBody> downloadFile(@Path("fileId") String fileId, @Header(Const.HeaderKey.API_KEY) String apiKey, @Header(Const.HeaderKey.ACCESS_TOKEN) String accessToken);
}
