/*
 * Declares the Retrofit endpoints under api/v2 that send or fetch files: a room update and a user
 * update with a file, a plain file upload, room creation with an image, and a download by file id.
 * Every call sends access-token and UUID headers taken from its arguments. The multipart calls
 * take a ready MultipartBody.Part, such as the one UploadFileHelper.getMultipart builds. Each
 * method returns an unexecuted Call that the caller must enqueue or execute.
 */
package com.dordarex.spikaenterprisev2.api.retrofit_file;

import com.dordarex.spikaenterprisev2.models.RoomDataModel;
import com.dordarex.spikaenterprisev2.models.UploadFileResult;
import com.dordarex.spikaenterprisev2.models.UserDataModel;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UploadRetrofitInterface {

    /**
     * Sends the file together with name, description and roomId text parts; the reply is parsed as
     * a RoomDataModel.
     */
    @Multipart
    @POST("api/v2/room/update")
    Call<RoomDataModel> updateRoomApi(@Part MultipartBody.Part file,
                                      @Part("name") String name,
                                      @Part("description") String description,
                                      @Part("roomId") String roomId,
                                      @Header("access-token") String token,
                                      @Header("UUID") String uuid);

    /**
     * Has the same form as the room update but without roomId, and returns a UserDataModel.
     */
    @Multipart
    @POST("api/v2/user/update")
    Call<UserDataModel> updateUserApi(@Part MultipartBody.Part file,
                                      @Part("name") String name,
                                      @Part("description") String description,
                                      @Header("access-token") String token,
                                      @Header("UUID") String uuid);

    @Multipart
    @POST("api/v2/file/upload")
    Call<UploadFileResult> uploadFile(@Part MultipartBody.Part file,
                                 @Header("access-token") String token,
                                 @Header("UUID") String uuid);

    /**
     * Creates a room with an image; useOld and users are sent as text parts exactly as the caller
     * formats them.
     */
    @Multipart
    @POST("api/v2/room/new")
    Call<RoomDataModel> roomImageUpload(@Part MultipartBody.Part file,
                                        @Part("name") String name,
                                        @Part("useOld") String useOld,
                                        @Part("users") String users,
                                        @Header("access-token") String token,
                                        @Header("UUID") String uuid);

    /**
     * Referer is filled from serverUrl and fileId replaces {fileId} in the path; the body comes
     * back unparsed as a ResponseBody for the caller to read.
     */
    @GET("api/v2/file/{fileId}")
     Call<ResponseBody> downloadFile(@Header("Referer") String serverUrl,
                                     @Header("access-token") String token,
                                     @Header("UUID") String uuid,
                                     @Path("fileId") String fileId);
}
