/*
 * Shows one user's profile with call, chat, mute and block controls. The user arrives in the
 * intent either as a UserModel, shown at once, or as a chat User whose UserModel getUserDetails
 * first fetches from the server; both paths set the userModel field and then run afterHasUser.
 * That method fills the text, avatar and online dot, loads stored attachments for the room, and
 * wires buttons and switches that read userModel when they fire. The mute and block switches start
 * from UserSingleton's mutedUsers and blockedUsers. When toggled, each hides behind a spinner
 * until UtilsUserApis answers, and showSwitch then restores it.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.adapters.RecyclerAttachmentsAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.call.OutgoingCallActivity;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.models.UserDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;
import com.dordarex.spikaenterprisev2.utils.UtilsUserApis;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activities which show user details, mute and block users
 */

public class UserDetailsActivity extends BaseActivity {

    @Bind(R.id.user_name)
    TextView tvUserName;
    @Bind(R.id.move_chat)
    RelativeLayout moveChat;
    @Bind(R.id.user_desc)
    TextView tvUserDesc;
    @Bind(R.id.avatar)
    ImageView avatar;
    @Bind(R.id.avatar_pb)
    ProgressBar pbLoading;
    @Bind(R.id.viewOnlineStatus)
    View viewOnlineStatus;

    //toolbar call buttons
    @Bind(R.id.rightIcon)
    ImageButton rightToolbarButton;
    @Bind(R.id.subRightIcon)
    ImageButton subRightToolbarButton;

    //attachments gallery
    @Bind(R.id.rvAttachments)
    RecyclerView rvAttachments;

    //mute switch widgets
    @Bind(R.id.mute_rl)
    RelativeLayout rlMuteArea;
    @Bind(R.id.dnd_switch)
    SwitchCompat scDisturb;
    @Bind(R.id.pbForMute)
    ProgressBar pbForMute;

    //block switch widgets
    @Bind(R.id.blockSwitch)
    SwitchCompat blockSwitch;
    @Bind(R.id.pbForBlock)
    ProgressBar pbForBlock;

    /**
     * Null until one of the two intent paths supplies it; every listener below dereferences it, so
     * none of them may be attached before it is set.
     */
    private UserModel userModel;

    /**
     * Passes the UserModel under TARGET_USER, the key onCreate checks first and uses without a
     * network call.
     */
    public static void startActivity(Activity activity, UserModel userModel) {
        Intent intent = new Intent(activity, UserDetailsActivity.class);
        intent.putExtra("TARGET_USER", userModel);

        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Passes a chat User under TARGET_USER_FROM_CHAT; onCreate then fetches the full profile with
     * getUserDetails before anything is shown.
     */
    public static void startActivity(Activity activity, User userModel) {
        Intent intent = new Intent(activity, UserDetailsActivity.class);
        intent.putExtra("TARGET_USER_FROM_CHAT", userModel);

        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        setToolbar(R.id.tToolbar,R.layout.custom_user_detail_toolbar);
        ButterKnife.bind(this);

        //init toolbar
        setMenuLikeBack();
        showOnlyMenuToolbar();
        showOnlyMenuToolbar();
        setToolbarTitle(getString(R.string.user_details_first_capital));

        //get userModel object and set info
        if (getIntent().hasExtra("TARGET_USER")) {
            // This path fills the screen synchronously, so afterHasUser runs before the attachment
            // grid's layout manager below is set.
            userModel = getIntent().getParcelableExtra("TARGET_USER");
            afterHasUser();
        } else if (getIntent().hasExtra("TARGET_USER_FROM_CHAT")) {
            User user = getIntent().getParcelableExtra("TARGET_USER_FROM_CHAT");
            // Returns at once; the grid setup and mute-area hiding below run while the request is
            // still in flight, and afterHasUser follows in the callback.
            getUserDetails(user);
        } else {
            BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.no_user_model));
            // Leaves userModel null with no listeners wired and skips the grid and mute-area
            // setup, so only the dialog is meaningful on this path.
            return;
        }

        //set attachments
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The pattern repeats every three items: positions 0 and 1 share a row with span 1
                // each, position 2 fills the row with span 2, then 3 and 4 pair and 5 stands
                // alone.
                return position % 3 == 2 ? 2 : 1;
            }
        });
        rvAttachments.setLayoutManager(gridLayoutManager);

        //hide mute area
        rlMuteArea.setVisibility(View.GONE);
    }

    /**
     * Sets attachments to the UI.
     *
     * @param attachmentList - list of all attachments
     */
    private void setAttachments(List<Message> attachmentList) {
        RecyclerAttachmentsAdapter rvAttachmentsAdapter = new RecyclerAttachmentsAdapter(getActivity(), attachmentList);
        rvAttachments.setAdapter(rvAttachmentsAdapter);
    }

    private void afterHasUser() {
        // Joins name and id with no space; for example, name "Admin" and userid "a1" give
        // "Admin(a1)".
        tvUserName.setText(userModel.name + "(" + userModel.userid + ")");
        tvUserDesc.setText(userModel.description);

        //set avatar
        String avatarUrl = Utils.getAvatarUrl(userModel);
        UtilsImage.setImageWithLoader(avatar, R.drawable.avatar_male, pbLoading, avatarUrl);

        //set circle status image
        if (userModel.onlineStatus == 1) { //1 means online
            // Only onlineStatus 1 shows the dot; 0 or any other value hides it.
            viewOnlineStatus.setVisibility(View.VISIBLE);
        } else {
            viewOnlineStatus.setVisibility(View.GONE);
        }

        //init toolbar buttons which start call
        rightToolbarButton.setOnClickListener(onRightToolbarListener);
        subRightToolbarButton.setOnClickListener(onSubRightToolbarListener);
        // The call buttons are shown only here, once a user exists, because their listeners pass
        // userModel to OutgoingCallActivity.
        showHideRightToolbarButton(true);
        showHideSubRightToolbarButton(true);

        //show preview avatar
        if (userModel.avatar != null) {
            // No click action is set here when avatar is null; the preview URL comes from the
            // picture's nameOnServer.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showImagePreview(getActivity(), Utils.getAvatarUrl(userModel.avatar.picture.nameOnServer), userModel);
                }
            });
        }

        //load attachments
        String roomID = Utils.generateRoomIdWithMe(userModel, UserSingleton.getInstance().getUser().created, UserSingleton.getInstance().getUser()._id);
        // The room id is built from the target user plus the signed-in user's created and _id, and
        // the gallery's adapter is replaced with the stored attachments for that id when the
        // database callback delivers them.
        MessageJsonDB.getAttachmentsAsync(roomID, new MessageJsonDB.OnDatabaseFinish() {
            @Override
            public void onGetMessages(List<Message> data) {
                setAttachments(data);
            }
        });

        // Overwrites UserSingleton.objectForDetailActivity with the user now shown, each time
        // afterHasUser runs.
        UserSingleton.getInstance().objectForDetailActivity = userModel;

        //--------------------------
        //--- mute part
        //check if is muted
        if (UserSingleton.getInstance().mutedUsers.contains(userModel._id)) {
            scDisturb.setChecked(true);
        } else {
            scDisturb.setChecked(false);
        }
        // The listener is attached only after setChecked, so restoring the saved state does not
        // send a mute request; the block switch below keeps the same order.
        scDisturb.setOnCheckedChangeListener(onMuteChanged);

        //---------------------------
        //--- block part
        //check if is blocked
        if (UserSingleton.getInstance().blockedUsers.contains(userModel._id)) {
            blockSwitch.setChecked(true);
        } else {
            blockSwitch.setChecked(false);
        }
        blockSwitch.setOnCheckedChangeListener(onBlockChanged);

        //--------------------------
        //--- move chat part
        moveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens chat with userModel as the target; the remaining arguments are passed as
                // null or false.
                ChatActivity.startChatActivityWithTargetUser(getActivity(), userModel, null, null, false, null);
            }
        });
    }

    //===================================
    //==========Click handling===========
    //===================================
    private View.OnClickListener onRightToolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both toolbar buttons start OutgoingCallActivity for userModel and differ only in the
            // boolean: true here, false for the sub-right button.
            OutgoingCallActivity.startActivity(getActivity(), userModel, true);
        }
    };

    private View.OnClickListener onSubRightToolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OutgoingCallActivity.startActivity(getActivity(), userModel, false);
        }
    };

    /**
     * Hides the switch behind a spinner until the server answers. On error the switch returns
     * with its previous state.
     */
    private CompoundButton.OnCheckedChangeListener onMuteChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isMute) {
            // INVISIBLE keeps the switch's layout space so the spinner takes its place without
            // moving the row, and hiding the switch stops further toggles while the request runs.
            scDisturb.setVisibility(View.INVISIBLE);
            pbForMute.setVisibility(View.VISIBLE);
            String action;
            action = isMute ? "mute" : "unmute";
            String target = userModel._id;
            // isMute chooses the action string: "mute" when switched on and "unmute" when off. On
            // success the switch keeps that state; on error it shows the opposite.
            UtilsUserApis.muteUser(getRetrofit(), action, target, 1, getActivity(), new UtilsUserApis.ApiEnd() {
                @Override
                public void success() {
                    showSwitch(scDisturb, pbForMute, isMute, onMuteChanged);
                }

                @Override
                public void error() {
                    showSwitch(scDisturb, pbForMute, !isMute, onMuteChanged);
                }
            });
        }
    };

    /**
     * Same pattern as mute: the switch is hidden behind its spinner and is restored when
     * blockUser answers; on error the previous state is put back.
     */
    private CompoundButton.OnCheckedChangeListener onBlockChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isBlock) {
            blockSwitch.setVisibility(View.INVISIBLE);
            pbForBlock.setVisibility(View.VISIBLE);
            String action;
            // Same mapping as mute: checked sends "block" and unchecked sends "unblock", with
            // userModel._id as the target.
            action = isBlock ? "block" : "unblock";
            String target = userModel._id;
            UtilsUserApis.blockUser(getRetrofit(), action, target, getActivity(), new UtilsUserApis.ApiEnd() {
                @Override
                public void success() {
                    showSwitch(blockSwitch, pbForBlock, isBlock, onBlockChanged);
                }

                @Override
                public void error() {
                    showSwitch(blockSwitch, pbForBlock, !isBlock, onBlockChanged);
                }
            });
        }
    };

    /**
     * Shows the switch again in the state that the server holds, without reporting that change;
     * a retry from the error dialog that succeeds sets the asked state again.
     */
    private void showSwitch(SwitchCompat switchView, View progress, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // Detaching first is required: otherwise setChecked on the error path would call the
        // listener again and send the opposite request, and requests could go back and forth.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(listener);
        // A visible switch and a GONE spinner put the row back as it was before the request.
        switchView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void getUserDetails(final User user) {
        showProgress();
        UsersRetroApiInterface apiService = getRetrofit().create(UsersRetroApiInterface.class);
        // Reads myToken and the device UUID from UserSingleton on every call, so a re-run picks up
        // whatever token is current.
        Call<UserDataModel> call = apiService.getUserDetail(user.userID, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<UserDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onCustomSuccess(call, response);
                UserDataModel data = response.body();

                // The field is set before afterHasUser because that method and every listener it
                // wires read userModel; hideProgress ends the spinner started by showProgress.
                userModel = data.data.user;
                afterHasUser();
                hideProgress();
            }

            @Override
            public void onTryAgain(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onTryAgain(call, response);
                // Retries the same request with the same user; each retry calls showProgress again
                // and builds a new Call.
                getUserDetails(user);
            }

            @Override
            public void onNewToken() {
                // After a token refresh the request is repeated, reading the myToken that
                // UserSingleton holds by then.
                getUserDetails(user);
            }
        });
    }
}
