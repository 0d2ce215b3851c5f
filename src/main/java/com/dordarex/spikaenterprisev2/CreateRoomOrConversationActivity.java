/*
 * Lets the user pick people from a ChooseUsersView and then either opens a one-to-one chat or
 * creates a room on the server. The two static starters put a mode number in the intent, and
 * onCreate reads it into roomType to shape the toolbar and the room name/image block. While
 * selection changes, afterManagingUsers can turn a conversation into a room form once more than
 * one user is chosen. The right toolbar button starts the chat or room request. roomAvatarPath is
 * shared by the photo result, the upload request and onDestroy.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadFileHelper;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadRetrofitInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.dialogs.CustomDialog;
import com.dordarex.spikaenterprisev2.dialogs.UploadFileDialog;
import com.dordarex.spikaenterprisev2.models.RoomDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.models.post_models.KeyValueModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.view.ChooseUsersView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CreateRoomOrConversationActivity extends BaseActivity {
    @Bind(R.id.rlForRoomNameAndImage)
    RelativeLayout rlForRoomNameAndImage;

    @Bind(R.id.ivRoomAvatar)
    ImageView ivRoomAvatar;
    @Bind(R.id.rightIcon)
    TextView tvRightIcon;
    @Bind(R.id.sidebarBtnMaterial)
    MaterialMenuView menuHamburgerView;
    @Bind(R.id.etRoomName)
    EditText etRoomName;

    @Bind(R.id.rlChooseUserView)
    ChooseUsersView rlChooseUserView;

    /**
     * 1 means conversation mode and any other value means room mode; the starters pass 1 or 3.
     */
    private int roomType;
    /**
     * Set only by onActivityResult; when non-null, room creation goes through the image upload
     * request instead of the plain create call.
     */
    private String roomAvatarPath;
    /**
     * Mode 3 keeps the room name and image block visible from the start. Callers that are a
     * BaseActivity are routed through that class's startActivity.
     */
    public static void startActivityWithRoom(Activity activity){
        Intent intent = new Intent(activity, CreateRoomOrConversationActivity.class);
        intent.putExtra("TYPE_OF_CREATE_NEW",3);
        if(activity instanceof BaseActivity){
            ((BaseActivity) activity).startActivity(intent);
        }else{
            activity.startActivity(intent);
        }
    }

    /**
     * Mode 1 hides the room name and image block until more than one user is selected.
     */
    public static void startActivityWithConversation(Activity activity){
        Intent intent = new Intent(activity, CreateRoomOrConversationActivity.class);
        intent.putExtra("TYPE_OF_CREATE_NEW",1);
        if(activity instanceof BaseActivity){
            ((BaseActivity) activity).startActivity(intent);
        }else{
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_users);
        setToolbar(R.id.tToolbar,R.layout.custom_choose_users_toolbar);
        // Binding comes after both setContentView and setToolbar, so the ids inflated by the
        // layout and the toolbar layout already exist when findRequiredView looks them up.
        ButterKnife.bind(this);

        //toolbar menu icon becomes a back arrow that closes this screen
        showOnlyMenuToolbar();
        menuHamburgerView.setState(MaterialMenuDrawable.IconState.ARROW);
        menuHamburgerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A missing extra defaults to 1, so this screen opens in conversation mode unless told
        // otherwise. Room mode keeps whatever button text the layout supplies.
        roomType = getIntent().getIntExtra("TYPE_OF_CREATE_NEW",1);
        if(roomType == 1){
            rlForRoomNameAndImage.setVisibility(View.GONE);
            setToolbarTitle(getString(R.string.create_conversation));
            tvRightIcon.setText(getString(R.string.start));
        }else{
            setToolbarTitle(getString(R.string.create_room));
        }



        ivRoomAvatar.setOnClickListener(onAvatarClickListener);
        tvRightIcon.setOnClickListener(onRightIconClickListener);
        rlChooseUserView.setListener(afterManagingUsers);
        // The picker gets the activity's Retrofit instance; selection changes come back through
        // afterManagingUsers.
        rlChooseUserView.showView(getRetrofit(),null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3 with RESULT_OK and a PATH_OF_PHOTO_INTENT extra is accepted. The new
        // path replaces roomAvatarPath, and the preview is decoded straight from that file.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("PATH_OF_PHOTO_INTENT")) {
                String path = data.getStringExtra("PATH_OF_PHOTO_INTENT");
                roomAvatarPath = path;
                ivRoomAvatar.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the local avatar file when the screen goes away. After a successful upload the
        // file was already deleted, and File.delete then just returns false.
        if (roomAvatarPath!=null) {
            new File(roomAvatarPath).delete();
        }
    }
    private ChooseUsersView.AfterManagingUsers afterManagingUsers = new ChooseUsersView.AfterManagingUsers() {
        @Override
        public void afterManagingUsers() {
            // This applies only in conversation mode, and the visibility check stops it from
            // animating again on every change. For example, going from 1 to 2 users expands the
            // block and relabels the screen as a room; going from 2 back to 1 collapses it and
            // hides the keyboard. Room mode never toggles the block.
            if(rlChooseUserView.selectedUsers.size()>1 && roomType==1 && rlForRoomNameAndImage.getVisibility()==View.GONE)// conversation turned into group chat: show room name and image
            {
                AnimationUtils.animateViewToOpenCollapse(true, rlForRoomNameAndImage, getActivity());
                setToolbarTitle(getString(R.string.create_room));
                tvRightIcon.setText(getString(R.string.create));

            }else if(rlChooseUserView.selectedUsers.size() <= 1 && roomType==1 && rlForRoomNameAndImage.getVisibility()==View.VISIBLE)
            {
                AnimationUtils.animateViewToOpenCollapse(false, rlForRoomNameAndImage, getActivity());
                setToolbarTitle(getString(R.string.create_conversation));
                tvRightIcon.setText(getString(R.string.start));
                Utils.hideKeyboard(etRoomName, getActivity());
            }
            // The right button is shown only while at least one user is selected.
            if (rlChooseUserView.selectedUsers.size()> 0){
                showHideRightToolbarButton(true);
            }else{
                showHideRightToolbarButton(false);
            }
        }
    };
    private View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The gallery and camera choices both open CameraPhotoPreviewActivity; the chosen
            // photo path returns through onActivityResult.
            CustomDialog dialog = CustomDialog.startDialog(getActivity(), getString(R.string.choose_gallery_or_camera));
            dialog.addTextAndClickListener(true,getString(R.string.gallery), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    CameraPhotoPreviewActivity.starCameraFromGalleryPhotoPreviewActivity(getActivity());
                }
            });
            dialog.addTextAndClickListener(true,getString(R.string.camera), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    CameraPhotoPreviewActivity.starCameraPhotoPreviewActivity(getActivity());
                }
            });
            dialog.addTextAndClickListener(false,getString(R.string.cancel), ContextCompat.getColor(getActivity(), R.color.red_color), null);
        }
    };
    private View.OnClickListener onRightIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no one selected, the click does nothing.
            if (rlChooseUserView.selectedUsers.size()!=0){
                Utils.hideKeyboard(etRoomName, getActivity());
                // One user in conversation mode opens a direct chat with no server call. Every
                // other case creates a room, including room mode with a single user.
                if (roomType == 1 && rlChooseUserView.selectedUsers.size()==1) {
                    UserModel user = (rlChooseUserView.selectedUsers.get(0));
                    ChatActivity.startChatActivityWithTargetUser(getActivity(), user, null, null, false, null);
                    finish();
                }else{
                    String name = etRoomName.getText().toString();
                    if (name.length()<1){
                        name = "";
                    }
                    // Without an avatar, showProgress is called before the plain create request.
                    // With an avatar, the upload request carries the name, "0" and the ids itself
                    // and shows its own upload dialog.
                    if (roomAvatarPath == null){
                        showProgress();
                        createRoomWithoutImage(name);
                    }else{
                        //upload image
                        List<KeyValueModel> postModel = new ArrayList<KeyValueModel>();
                        postModel.add(new KeyValueModel("name",name));
                        postModel.add(new KeyValueModel("useOld", "0"));
                        postModel.add(new KeyValueModel("users", generateUsersIds()));
                        uploadImage(roomAvatarPath,name, "0", generateUsersIds());
                    }
                }
            }
        }
    };

    /**
     * The token and UUID are read again on each call, so the recursive calls in onNewToken and
     * onTryAgain resend with fresh credentials. On success, the room in the response body opens in
     * ChatActivity and this screen closes.
     */
    private void createRoomWithoutImage(final String name) {
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<RoomDataModel> call = retroApiInterface.createNewRoom(name, false,generateUsersIds(),
                UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(),true,true){
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);
                final RoomDataModel temp = response.body();
                hideProgress();
                ChatActivity.startChatActivityWithRoomModel(getActivity(), temp.data.room, null, null, false, null);
                finish();
            }

            @Override
            public void onTryAgain(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onTryAgain(call, response);
                // The progress indicator is shown again before resending.
                showProgress();
                createRoomWithoutImage(name);
            }

            @Override
            public void onNewToken() {
                createRoomWithoutImage(name);
            }
        });
    }

    /**
     * Builds a multipart request whose progress drives an UploadFileDialog. The dialog's maximum
     * is the file length in bytes, so progress values are compared against that byte count.
     */
    private void uploadImage(final String path, final String name, final String userOld, final String users)
    {
        final UploadFileDialog dialog = UploadFileDialog.startDialog(getActivity());
        dialog.setMax((int)new File(path).length());
        final UploadRetrofitInterface retroApiInterface =  client.create(UploadRetrofitInterface.class);
        Call<RoomDataModel> call = retroApiInterface.roomImageUpload(UploadFileHelper.getMultipart(path,"image/jpeg", new UploadFileHelper.UploadProgressListener() {
            @Override
            public void onProgress(int progress) {

                dialog.setCurrent(progress);
            }

            @Override
            public void fileFinish() {

                // The dialog switches to its uploaded state only while its progress bar is not
                // already INVISIBLE.
                if (dialog.progressPb.getVisibility()!= View.INVISIBLE) {
                    dialog.fileUploaded();
                }

            }
        }), name, userOld, users, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);
                dialog.dismiss();
                // The local avatar is deleted once the server has the image, before the chat
                // screen opens.
                new File(path).delete();
                ChatActivity.startChatActivityWithRoomModel(getActivity(), response.body().data.room, null, null, false, null);
                finish();

            }

            @Override
            public void onCustomFailed(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomFailed(call, response);
                dialog.dismiss();
            }

            @Override
            public void onNewToken() {

                // A retry rebuilds the whole multipart body from the same path and opens a new
                // upload dialog.
                uploadImage(path, name, userOld, users);

            }

            @Override
            public void onTryAgain(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onTryAgain(call, response);
                uploadImage(path, name, userOld, users);
            }
        });
    }
    /**
     * Joins the selected user ids with commas and trims the trailing one, for example ids a and b
     * give "a,b,", which becomes "a,b". An empty selection gives "".
     */
    private String generateUsersIds(){
        StringBuilder stringBuilder = new StringBuilder();
        for (UserModel item : rlChooseUserView.selectedUsers){
            stringBuilder.append(item._id).append(",");

        }
        String returnString = stringBuilder.toString();
        if(returnString.length()>0){
            returnString=returnString.substring(0, returnString.length()-1);
        }
        return returnString;
    }
}
