package com.dordarex.spikaenterprisev2.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.BlockedMutedActivity;
import com.dordarex.spikaenterprisev2.CameraPhotoPreviewActivity;
import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadFileHelper;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadRetrofitInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.dialogs.CustomDialog;
import com.dordarex.spikaenterprisev2.dialogs.PinDialog;
import com.dordarex.spikaenterprisev2.dialogs.UploadFileDialog;
import com.dordarex.spikaenterprisev2.models.UserDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.io.File;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Settings page of the sidebar: own profile (name, description, picture; edited through the
 * toolbar's right text), passcode, silent mode and the Blocked/Muted lists.
 */
public class SettingsFragment extends BaseFragment {

    private ImageView ivAvatar;
    private ProgressBar pbAvatar;
    private TextView tvChangeImage;
    private EditText etName;
    private EditText etDescription;
    private TextView tvPasscodeState;

    private boolean isInEditMode = false;
    /**
     * The picked picture waiting to be uploaded with the next save; null when none.
     */
    private String imagePath;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ivAvatar = (ImageView) view.findViewById(R.id.ivSettingsAvatar);
        pbAvatar = (ProgressBar) view.findViewById(R.id.pbSettingsAvatar);
        tvChangeImage = (TextView) view.findViewById(R.id.tvSettingsChangeImage);
        etName = (EditText) view.findViewById(R.id.etSettingsName);
        etDescription = (EditText) view.findViewById(R.id.etSettingsDescription);
        tvPasscodeState = (TextView) view.findViewById(R.id.tvSettingsPasscodeState);

        ivAvatar.setOnClickListener(onAvatarClickListener);
        tvChangeImage.setOnClickListener(onAvatarClickListener);

        view.findViewById(R.id.llSettingsPasscode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinDialog dialog = PinDialog.startDialog(getActivity(), PinDialog.PasscodeType.PASSCODE_SET_NEW);
                // The On/Off label is refreshed on every dismissal, whether a passcode was set or
                // the dialog was cancelled.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showPasscodeState();
                    }
                });
            }
        });

        SwitchCompat swSilent = (SwitchCompat) view.findViewById(R.id.swSettingsSilent);
        // This reads the same file and key the listener below writes, and shows off when the value
        // was never set.
        swSilent.setChecked(getActivity().getSharedPreferences("SILENT_DATA", Context.MODE_PRIVATE).getBoolean("IS_SILENT", false));
        swSilent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes to disk in the background, but the in-memory value changes at
                // once, so a read right after this sees the new state.
                buttonView.getContext().getSharedPreferences("SILENT_DATA", Context.MODE_PRIVATE)
                        .edit().putBoolean("IS_SILENT", isChecked).apply();
            }
        });

        view.findViewById(R.id.tvSettingsBlockedMuted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlockedMutedActivity.startActivity(getActivity());
            }
        });

        // A rebuilt view starts outside edit mode; a picture picked but never saved is dropped.
        deleteImage();
        // Edit mode must be off before refreshUserData, which returns early while editing and
        // would leave the fields empty.
        setEditMode(false);
        refreshUserData();
        showPasscodeState();
        return view;
    }

    /**
     * Shows the stored profile again (called after the profile was fetched from the server); left
     * alone while the user is editing it.
     */
    public void refreshUserData() {
        // A null ivAvatar means onCreateView has not run yet, and this can be called from outside
        // before that.
        if (ivAvatar == null || isInEditMode) return;
        UserModel user = UserSingleton.getInstance().getUser();
        etName.setText(user.name);
        etDescription.setText(user.description);
        String url = Utils.getMyAvatarUrl(Utils.getMyPictureNameOnServer());
        UtilsImage.setImageWithLoader(ivAvatar, R.drawable.avatar_male, pbAvatar, url);
    }

    private void showPasscodeState() {
        if (tvPasscodeState == null) return;
        tvPasscodeState.setText(SpikaApp.getEnterpriseSharedPreferences().isPasscodeEnabled() ? R.string.on : R.string.off);
    }

    /**
     * Right text of the toolbar: Edit opens the profile for editing, Done saves it.
     */
    public void onRightTextToolbarClicked() {
        // This does nothing before the view exists, since setEditMode and saveProfile use its
        // fields.
        if (ivAvatar == null) return;
        if (isInEditMode) saveProfile();
        else setEditMode(true);
    }

    private void setEditMode(boolean edit) {
        isInEditMode = edit;
        etName.setEnabled(edit);
        etDescription.setEnabled(edit);
        tvChangeImage.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Edit mode still toggles in other hosts; only the toolbar text is left as it was.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).changeRightText(getString(edit ? R.string.done : R.string.edit_label));
        }
    }

    private View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In edit mode a tap picks a new picture. Otherwise it previews the stored picture,
            // and only when the server has one.
            if (isInEditMode) {
                showCameraGalleryDialog();
            } else if (!TextUtils.isEmpty(Utils.getMyPictureNameOnServer())) {
                Utils.showImagePreview(getActivity(), Utils.getMyAvatarUrl(Utils.getMyPictureNameOnServer()), UserSingleton.getInstance().getUser());
            }
        }
    };

    private void showCameraGalleryDialog() {
        CustomDialog dialog = CustomDialog.startDialog(getActivity(), getString(R.string.choose_gallery_or_camera));
        dialog.addTextAndClickListener(true, getString(R.string.gallery), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                CameraPhotoPreviewActivity.starCameraFromGalleryPhotoPreviewActivity(getActivity());
            }
        });
        dialog.addTextAndClickListener(true, getString(R.string.camera), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                CameraPhotoPreviewActivity.starCameraPhotoPreviewActivity(getActivity());
            }
        });
        dialog.addTextAndClickListener(false, getString(R.string.cancel), ContextCompat.getColor(getActivity(), R.color.red_color), null);
    }

    /**
     * HomeActivity forwards its results here; request 3 is the picked or taken photo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3 with an OK result and a path extra is taken. Any other result keeps the
        // current pending picture.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("PATH_OF_PHOTO_INTENT")) {
            // The earlier picked file is deleted before its path is replaced, otherwise it would
            // stay on disk with nothing pointing to it.
            deleteImage();
            imagePath = data.getStringExtra("PATH_OF_PHOTO_INTENT");
            // The view may be gone; the path is still kept for the next save.
            if (ivAvatar != null) ivAvatar.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    private void saveProfile() {
        final String name = etName.getText().toString().trim();
        final String description = etDescription.getText().toString().trim();
        // An empty name after trimming stops the save before any dialog or request. An empty
        // description is allowed.
        if (TextUtils.isEmpty(name)) {
            BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.response_code_update_profile_invalid_name));
            return;
        }
        Utils.hideKeyboard(etName, getActivity());

        // The picture part is left out when no new picture was picked; name and description are
        // always sent.
        MultipartBody.Part filePart = null;
        UploadFileDialog uploadDialog = null;
        if (imagePath != null) {
            final UploadFileDialog dialog = UploadFileDialog.startDialog(getActivity());
            // The bar's maximum is the picture's file length in bytes.
            dialog.setMax((int) new File(imagePath).length());
            filePart = UploadFileHelper.getMultipart(imagePath, "image/jpeg", new UploadFileHelper.UploadProgressListener() {
                @Override
                public void onProgress(int readyData) {
                    dialog.setCurrent(readyData);
                }

                @Override
                public void fileFinish() {
                    if (dialog.progressPb.getVisibility() != View.INVISIBLE) {
                        dialog.fileUploaded();
                    }
                }
            });
            uploadDialog = dialog;
        } else if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showProgress();
        }
        // This is a final copy for the callbacks. Null means the activity's generic progress was
        // shown instead, and closeProgress closes the matching one.
        final UploadFileDialog finalUploadDialog = uploadDialog;

        UploadRetrofitInterface retroApiInterface = getRetrofit().create(UploadRetrofitInterface.class);
        Call<UserDataModel> call = retroApiInterface.updateUserApi(filePart, name, description,
                UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<UserDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onCustomSuccess(call, response);
                closeProgress(finalUploadDialog);
                // The reply may lack data, user or avatar. Then thumb and picture keep the stored
                // values and the name falls back to what was sent. The description falls back only
                // when there is no user, so a user with a null description stores null.
                UserModel user = response.body().data != null ? response.body().data.user : null;
                String thumb = UserSingleton.getInstance().getMyUserAvatarThumb();
                String picture = Utils.getMyPictureNameOnServer();
                if (user != null && user.avatar != null) {
                    if (user.avatar.thumbnail != null) thumb = user.avatar.thumbnail.nameOnServer;
                    if (user.avatar.picture != null) picture = user.avatar.picture.nameOnServer;
                }
                UserSingleton.getInstance().updateUserNameAndImage(user != null && user.name != null ? user.name : name,
                        user != null ? user.description : description, thumb, picture);

                // The local file is removed only after a successful save. On failure imagePath
                // stays, so the next Done sends the same picture again.
                deleteImage();
                if (ivAvatar != null) {
                    // Edit mode is left first so refreshUserData is not skipped.
                    setEditMode(false);
                    refreshUserData();
                }
                if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).refreshSidebar();
            }

            @Override
            public void onCustomFailed(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onCustomFailed(call, response);
                closeProgress(finalUploadDialog);
            }

            @Override
            public void onFailure(Call<UserDataModel> call, Throwable t) {
                super.onFailure(call, t);
                closeProgress(finalUploadDialog);
            }

            @Override
            public void onTryAgain(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onTryAgain(call, response);
                // This runs the whole save again, reading the fields and imagePath anew and
                // opening a new progress indicator.
                saveProfile();
            }

            @Override
            public void onNewToken() {
                // The current indicator is closed first because the retry opens its own. The retry
                // reads the new token from UserSingleton.
                closeProgress(finalUploadDialog);
                saveProfile();
            }
        });
    }

    /**
     * This closes whichever indicator saveProfile opened: the upload dialog when a picture was
     * sent, otherwise the activity's progress.
     */
    private void closeProgress(UploadFileDialog uploadDialog) {
        if (uploadDialog != null) uploadDialog.dismiss();
        else if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideProgress();
    }

    private void deleteImage() {
        if (imagePath != null) {
            // The result of delete is not checked. The path is cleared either way, so the file is
            // never sent or deleted again.
            new File(imagePath).delete();
            imagePath = null;
        }
    }
}
