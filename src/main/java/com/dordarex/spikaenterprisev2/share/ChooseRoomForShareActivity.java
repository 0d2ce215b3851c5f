package com.dordarex.spikaenterprisev2.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.chat.utils.ChatHelper;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.UploadFileResult;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomModel;
import com.dordarex.spikaenterprisev2.view.ChooseUserGroupRoomView;

import java.io.File;

/**
 * Receives a shared file (Intent.EXTRA_STREAM; "TYPE_OF_SHARE_INTENT" 2 is a video), lets the user
 * pick a user, group or room, uploads the file and opens that chat, which sends it as a file
 * message once its history is loaded.
 */
public class ChooseRoomForShareActivity extends BaseActivity {

    private Uri stream;
    private int shareType;
    /**
     * True while a copy or upload runs, so further taps on the list are ignored. Each failure sets
     * it back to false so the user can pick again.
     */
    private boolean working = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_room_for_share);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        showOnlyMenuToolbar();
        setMenuLikeBack();
        setToolbarTitle(getString(R.string.chat_share_to));

        stream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        // Without the extra the share is treated as a video.
        shareType = getIntent().getIntExtra("TYPE_OF_SHARE_INTENT", ChatHelper.TYPE_VIDEO);

        // Only a user who chose to stay signed in can share; otherwise the screen closes after the
        // error.
        if (!SpikaApp.getEnterpriseSharedPreferences().getCustomBoolean("rememberMeUSER")) {
            errorAndFinish(getString(R.string.chat_sign_in_first));
            return;
        }
        // Checked after the sign-in test, so a signed-out user sees the sign-in error first.
        if (stream == null) {
            errorAndFinish(getString(R.string.chat_share_failed));
            return;
        }

        ChooseUserGroupRoomView chooseView = findViewById(R.id.chooseUserGroupRoomForShare);
        chooseView.setListener(new ChooseUserGroupRoomView.OnGroupRoomUserUserSelected() {
            @Override
            public void onGroupRoomUserUserSelected(UserGroupRoomModel groupUserRoom) {
                if (!working) {
                    working = true;
                    share(groupUserRoom);
                }
            }
        });
        chooseView.showView(getRetrofit());
    }

    private void share(final UserGroupRoomModel target) {
        showProgress();
        ChatHelper.copyToUploadFolder(this, stream, new ChatHelper.OnCopied() {
            @Override
            public void onCopied(String path) {
                hideProgress();
                // The screen closed during the copy, so the copy is deleted and nothing is
                // uploaded.
                if (isFinishing()) {
                    if (path != null) new File(path).delete();
                    return;
                }
                if (path == null) {
                    working = false;
                    // The screen stays open so another target can be picked.
                    BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.chat_share_failed));
                    return;
                }
                upload(path, target);
            }
        });
    }

    private void upload(String path, final UserGroupRoomModel target) {
        new ChatHelper().uploadFile(shareType, path, getActivity(), new ChatHelper.ResponseUpload() {
            @Override
            public void onResponseWithData(UploadFileResult data) {
                if (data == null || data.data == null) {
                    working = false;
                    BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.e_something_went_wrong));
                    return;
                }
                Message message = new Message();
                // Type 2 marks it as a file message; the chat sends it once its history is loaded.
                message.type = 2;
                message.file = data.data;
                ChatActivity.startChatActivityWithUserGroupOrRoomModel(getActivity(), target, message, null, false);
                // The share screen closes once the chat is opened.
                finish();
            }

            @Override
            public void onResponseError(String filePath) {
                // Nothing keeps a shared file for a later resend.
                new File(filePath).delete();
                // Unlike the other failures, no dialog is shown here.
                working = false;
            }
        });
    }

    private void errorAndFinish(String text) {
        // OK closes both the dialog and the activity.
        BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), text);
        dialog.setOneButtonListener(new BasicDialog.OneButtonDialogListener() {
            @Override
            public void onOkClicked(BasicDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
