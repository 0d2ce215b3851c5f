/*
 * Shows and edits one room passed in through the intent: its name, description and avatar, a paged
 * member list, panels for adding and removing members, an attachments link and a mute switch.
 * onCreate needs both the ROOM parcel and the ROOM_ID string; later code reads the room from
 * roomModel, and only the attachments link uses roomId. loadMembers fetches member pages as the
 * scroll listener asks for them, and in portrait the same listener slides moveLayout over the
 * list. Edits go through updateRoom into either a plain update or a multipart upload, and both end
 * in afterSuccess, which refreshes the views and broadcasts the new room. Membership changes post
 * to the server, send a local broadcast and reload the list from page one.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.adapters.EditMembersRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadFileHelper;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadRetrofitInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.dialogs.CustomDialog;
import com.dordarex.spikaenterprisev2.dialogs.UploadFileDialog;
import com.dordarex.spikaenterprisev2.models.GroupMembersModel;
import com.dordarex.spikaenterprisev2.models.RoomDataModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.models.post_models.AddUserToRoomModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;
import com.dordarex.spikaenterprisev2.utils.UtilsUserApis;
import com.dordarex.spikaenterprisev2.view.ChooseUsersView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows room name, description, avatar and members; lets the user edit the room,
 * add or remove members and open the room's attachments.
 */

public class RoomDetailsActivity extends BaseActivity {

    /**
     * Field names and layout ids differ in several places (nameOfGroup, remove_btn, dnd_switch);
     * the ViewBinder maps each id to its field, so renaming either side means changing both.
     */
    @Bind(R.id.nameOfGroup) TextView tvNameOfRoom;
    @Bind(R.id.descOfRoom) TextView tvDescOfRoom;
    @Bind(R.id.etNameOfGroup)EditText etNameOfRoom;
    @Bind(R.id.etDescOfRoom) EditText etDescOfRoom;
    @Bind(R.id.avatar)ImageView avatar;
    @Bind(R.id.rvMembers) RecyclerView rvMembers;
    @Bind(R.id.pbLoadingMembers) ProgressBar pbLoadingMembers;
    @Bind(R.id.pbLoadingUsers) ProgressBar pbLoadingUsers;
    @Bind(R.id.avatar_pb)ProgressBar pbLoading;
    @Bind(R.id.editNameAndAvatar) TextView tvEditNameAndAvatar;
    @Bind(R.id.tvChangeImage) TextView tvChangeImage;
    @Bind(R.id.tvEditPeople) TextView tvEditPeople;
    @Bind(R.id.tvAddPeople) TextView tvAddPeople;
    @Bind(R.id.rlForRemoveButton) RelativeLayout rlForRemoveButton;
    @Bind(R.id.remove_btn) TextView tvRemoveUsers;
    /**
     * Its selectedUsers list supplies the ids that are sent when Add is pressed.
     */
    @Bind(R.id.rlChooseUserView) ChooseUsersView rlChooseUserView;
    @Bind(R.id.rlForAddingUser) RelativeLayout rlForAddingUser;
    @Bind(R.id.rlForAddButton) RelativeLayout rlForAddButton;
    @Bind(R.id.add_button) TextView tvAddUsers;
    @Bind(R.id.cancel_add_button) TextView tvCancelAddUsers;
    /**
     * Header block that overlays the top of the member list in portrait; the scroll listener moves
     * its translationY from 0 toward -(heightOfMoveLayout - heightOfUsersLabel).
     */
    @Bind(R.id.moveLayout) View moveLayout;
    @Bind(R.id.tvShowHide) TextView tvShowHide;
    @Bind(R.id.attachments_btn) TextView attachmentsTV;
    @Bind(R.id.mute_rl) RelativeLayout rlMuteArea;
    @Bind(R.id.dnd_switch) SwitchCompat scDisturb;
    @Bind(R.id.pbForMute)ProgressBar pbForMute;

    /**
     * Room being shown; set from the intent and replaced by the server's copy in afterSuccess, so
     * later saves and the avatar preview use the updated data.
     */
    private RoomModel roomModel;

    /**
     * isInEditMode switches name and description between text views and edit fields and decides
     * whether an avatar tap opens the picker or the preview; isInRemoveUser marks the member
     * list's remove-selection mode.
     */
    private boolean isInEditMode = false;
    private boolean isInRemoveUser = false;
    /**
     * Path of a newly chosen photo. A non-null value makes the next save upload it and makes back
     * press count it as an unsaved change; afterSuccess deletes the file and resets this to null.
     */
    private String imagePath = null;
    /**
     * Last requested member page, starting at 1; paging pre-increments it, and a failed page
     * request decrements it again.
     */
    private int currentPage=1;

    private LinearLayoutManager layoutManager;
    /**
     * Size of the most recent member page, used to detect the last page: a page smaller than this
     * value sets noMoreUsers.
     */
    int lastItemCount;

    /**
     * Full header height read from dimens; heightOfUsersLabel is the strip that stays visible when
     * the header is slid up.
     */
    float heightOfMoveLayout;
    float heightOfUsersLabel;

    int verticalOffset;
    int scrollingOffset;

    /**
     * Members picked for removal; onUserSelected toggles entries, and the list is cleared whenever
     * remove mode ends.
     */
    private List<UserModel> selectedUsers = new ArrayList<>();
    /**
     * Orientation captured in onCreate; header sliding only runs in portrait.
     */
    private int screenType=Configuration.ORIENTATION_PORTRAIT;

    //paging of members
    private boolean pagingInProgress = false;
    /**
     * pagingInProgress blocks a second page request while one is pending; the three counts are
     * refreshed from the layout manager on each downward scroll.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems;
    /**
     * Once set, downward scrolls no longer request pages.
     */
    private boolean noMoreUsers = false;

    /**
     * Passed unchanged to AttachmentActivity; API calls take the room id from roomModel._id
     * instead.
     */
    private String roomId;


    /**
     * Sets the toolbar, fills the room data from the intent and sets up the members list and all listeners.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_details);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        // Binding must follow setContentView, since the binder looks views up in the inflated
        // layout and fails on any missing one.
        ButterKnife.bind(this);

        screenType = getResources().getConfiguration().orientation;

        showOnlyMenuToolbar();
        setMenuLikeBack();
        setToolbarTitle(getString(R.string.room_details_first_capital));

        // Both extras are required; without either one an error dialog is shown and onCreate
        // returns early, leaving the list, the listeners and the mute switch unset.
        if(!getIntent().hasExtra("ROOM") || !getIntent().hasExtra("ROOM_ID")){
            BasicDialog.startOneButtonDialog(getActivity(),getString(R.string.error),getString(R.string.no_room_model));
            return;
        }

        roomModel = (RoomModel) getIntent().getParcelableExtra("ROOM");
        roomId = getIntent().getStringExtra("ROOM_ID");

        // Text views show the saved values and the edit fields start with the same text, so
        // onBackPressed sees no change until the user types.
        tvNameOfRoom.setText(roomModel.name);
        etNameOfRoom.setText(roomModel.name);
        tvDescOfRoom.setText(roomModel.description);
        etDescOfRoom.setText(roomModel.description);

        // An empty or null description hides its line instead of leaving a blank row.
        if(TextUtils.isEmpty(roomModel.description))tvDescOfRoom.setVisibility(View.GONE);
        else tvDescOfRoom.setVisibility(View.VISIBLE);

        String url = Utils.getRoomUrl(roomModel);
        // The loader also gets the group placeholder drawable and the pbLoading spinner.
        UtilsImage.setImageWithLoader(avatar,R.drawable.avatar_group,pbLoading,url);
        tvEditNameAndAvatar.setOnClickListener(onEditDoneClickListener);
        tvChangeImage.setOnClickListener(onChangeImageClickListener);
        avatar.setOnClickListener(onAvatarClickListener);
        // Both fields share one listener, so Done from either one saves name and description
        // together.
        etNameOfRoom.setOnEditorActionListener(onEtNameOfRoomEditorListener);
        etDescOfRoom.setOnEditorActionListener(onEtNameOfRoomEditorListener);

        layoutManager = new LinearLayoutManager(getActivity());
        rvMembers.setLayoutManager(layoutManager);
        rvMembers.addOnScrollListener(onUsersScrollListener);

        // The adapter starts with an empty list and receives its rows from loadMembers; its
        // listener is attached right after, and the first call requests page 1 because currentPage
        // starts at 1.
        rvMembers.setAdapter(new EditMembersRecyclerViewAdapter(new ArrayList<UserModel>(), true,getActivity()));
        ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).setListener(onItemClickedListener);
        loadMembers(false);

        tvEditPeople.setOnClickListener(onEditUserClickListener);
        tvRemoveUsers.setOnClickListener(onRemoveUsersClickListener);
        tvAddPeople.setOnClickListener(onAddMoreUsersClickListener);
        tvCancelAddUsers.setOnClickListener(onCancelAddUsersClickListener);
        tvAddUsers.setOnClickListener(onAddUsersClickListener);

        // In portrait the list gets top padding equal to the header height, so its first rows
        // start below the header that overlays it; the header is sized to the same value so the
        // two stay aligned.
        heightOfMoveLayout = getResources().getDimension(R.dimen.height_of_move_layout_with_no_mute_notification);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            rvMembers.setPadding(0, (int)heightOfMoveLayout, 0,0);
        moveLayout.getLayoutParams().height = (int) heightOfMoveLayout;
        heightOfUsersLabel = getResources().getDimension(R.dimen.height_of_users_label_in_group_details);

        // Hidden at first; its listener only scrolls the list, and the scroll listener then moves
        // the header.
        tvShowHide.setVisibility(View.GONE);
        tvShowHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a 300 px header and a 50 px label give a 250 px scroll down while the
                // header is fully shown, or a 250 px scroll up otherwise.
                if(moveLayout.getTranslationY() == 0){
                    rvMembers.smoothScrollBy(0, (int)(moveLayout.getHeight() - heightOfUsersLabel));
                }
                else{
                    rvMembers.smoothScrollBy(0, (int)(-(moveLayout.getHeight() - heightOfUsersLabel)));
                }
            }
        });

        attachmentsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttachmentActivity.startActivity(getActivity(),roomId);
            }
        });

        // The mute row and its two separator views are hidden here, although the switch below is
        // still set up.
        rlMuteArea.setVisibility(View.GONE);
        findViewById(R.id.viewMuteRlAboveLine).setVisibility(View.GONE);
        findViewById(R.id.viewMuteRlAboveWhiteSpace).setVisibility(View.GONE);

        // Published on the shared UserSingleton before the switch is wired.
        UserSingleton.getInstance().objectForDetailActivity = roomModel;
        // The switch state comes from whether this room's id is in mutedUsers. The listener is
        // attached only after setChecked, so setting the initial state does not send a mute or
        // unmute request.
        if(UserSingleton.getInstance().mutedUsers.contains(roomModel._id))scDisturb.setChecked(true);
        else scDisturb.setChecked(false);

        scDisturb.setOnCheckedChangeListener(onMuteChanged);
    }

    /**
     * Loads a page of room members. With nextUser the next page is loaded and appended,
     * otherwise the current page replaces the list.
     *
     * @param nextUser
     */
    private void loadMembers(boolean nextUser) {
        // Example: with currentPage 1, nextUser true requests page 2 and leaves currentPage at 2;
        // nextUser false requests the current page again, which reloadMember sets back to 1.
        int page;
        boolean loadMore=false;
        if(nextUser){
            page = ++currentPage;
            loadMore=true;
        }
        else{
            page = currentPage;
        }


        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<GroupMembersModel> call = retroApiInterface.getRoomMembers(roomModel._id,page,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<GroupMembersModel>(getActivity(),loadMore,loadMore) {
            @Override
            public void onCustomSuccess(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onCustomSuccess(call, response);
                GroupMembersModel model = response.body();
                // Paging appends rows and stops further paging when the new page is smaller than
                // the previous one. Example: page 1 gave 20, so lastItemCount is 20; a page 2 with
                // 7 rows sets noMoreUsers, while a page 2 with 20 rows keeps lastItemCount at 20
                // and paging continues.
                if(nextUser){
                    ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).addData(model.data.list);
                    if(lastItemCount > model.data.list.size()) noMoreUsers=true;
                    else lastItemCount = model.data.list.size();
                    // Clearing the flag after the rows are added lets the scroll listener ask for
                    // the next page.
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                }
                else{
                    ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).setData(model.data.list);
                    // A first or reloaded page replaces the list and sets the page size that later
                    // pages are compared against.
                    lastItemCount = model.data.list.size();
                    pbLoadingMembers.setVisibility(View.GONE);
                }
            }


            @Override
            public void onCustomFailed(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onCustomFailed(call, response);
                // A failed page undoes the pre-increment, so the next scroll asks for the same
                // page again, and it releases the paging lock.
                if(nextUser){
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                }
                else pbLoadingMembers.setVisibility(View.GONE);
            }

            @Override
            public void onTryAgain(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onTryAgain(call, response);
                if(nextUser){
                    // Locks paging again and shows the footer spinner before the retry starts.
                    pagingInProgress = true;
                    pbLoadingUsers.setVisibility(View.VISIBLE);
                }
                else pbLoadingMembers.setVisibility(View.GONE);
                // Retries with the same flag; for paging this increments currentPage again, after
                // onCustomFailed took it back.
                loadMembers(nextUser);
            }

            @Override
            public void onNewToken() {
                // Repeats the same request once the token has been refreshed, for the same page.
                if(nextUser) currentPage--;
                loadMembers(nextUser);
            }
        });
    }

    private RecyclerView.OnScrollListener onUsersScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            //medium view moves when recycler view scrolls
            if(screenType == Configuration.ORIENTATION_PORTRAIT) {
                // The header moves by the list's dy on each event.
                scrollingOffset = dy;
                verticalOffset = rvMembers.computeVerticalScrollOffset();

                if (dy > 0) {
                    // A downward scroll (dy > 0) moves the header up. translationY is 0 or
                    // negative, so y = dy - translationY adds dy to the current offset. Example:
                    // offset -30 and dy 30 give y 60 and a new offset of -60. Once the offset
                    // already reaches -(heightOfMoveLayout - heightOfUsersLabel), it is pinned
                    // there and the label strip stays visible.
                    float y = (dy - moveLayout.getTranslationY());
                    if (-moveLayout.getTranslationY() >= heightOfMoveLayout - heightOfUsersLabel)
                        moveLayout.setTranslationY(-(heightOfMoveLayout - heightOfUsersLabel));
                    else moveLayout.setTranslationY(-y);
                } else if (dy < 0) {
                    // An upward scroll moves the header back down by |dy|. Example: offset -100
                    // and dy -30 give y 70 and a new offset of -70; once the offset is at 0 or
                    // above, it is set to 0.
                    float y = (dy - moveLayout.getTranslationY());
                    if (-moveLayout.getTranslationY() <= 0) moveLayout.setTranslationY(0);
                    else moveLayout.setTranslationY(-y);
                }

                // The toggle reads hide only while the header is fully shown.
                if (moveLayout.getTranslationY() == 0) tvShowHide.setText(getString(R.string.hide));
                else tvShowHide.setText(getString(R.string.show));
            }

            //paging for members
            if(!noMoreUsers && dy>0) {

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Requests the next page when the last item is on screen. Example: 20 items, the
                // first visible at position 12 and 8 children give 20 >= 20. The flag is set
                // before the call, so the many onScrolled events that follow do not send the same
                // page again.
                if (!pagingInProgress && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    pagingInProgress=true;
                    pbLoadingUsers.setVisibility(View.VISIBLE);
                    loadMembers(true);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * Slides the header back to fully shown in 100 ms at a constant rate; the remove-users success
     * path calls it before the list is reloaded.
     */
    protected void toolbarAnimateShow() {
        moveLayout.animate().translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(100);

    }

    private View.OnClickListener onEditUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles remove mode. Leaving it clears selectedUsers and the adapter's activated
            // rows, so the next round starts empty. Entering it hides the add link with INVISIBLE,
            // which keeps its space, and opens the remove button row.
            if(isInRemoveUser){
                ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).setEditAnimation(false);
                ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).resetActivated();
                selectedUsers.clear();
                rvMembers.getAdapter().notifyDataSetChanged();
                isInRemoveUser = false;
                tvEditPeople.setText(getString(R.string.edit_label));
                tvAddPeople.setVisibility(View.VISIBLE);
                AnimationUtils.animateViewToOpenCollapse(false,rlForRemoveButton,getActivity());
            }
            else{
                ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).setEditAnimation(true);
                rvMembers.getAdapter().notifyDataSetChanged();
                isInRemoveUser = true;
                tvEditPeople.setText(getString(R.string.cancel));
                tvAddPeople.setVisibility(View.INVISIBLE);
                AnimationUtils.animateViewToOpenCollapse(true,rlForRemoveButton,getActivity());
            }
        }
    };

    private View.OnClickListener onAddMoreUsersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the add panel and has the chooser show users for this room with the add label.
            rlForAddingUser.setVisibility(View.VISIBLE);
            AnimationUtils.animateViewToOpenCollapse(true, rlForAddButton, getActivity());
            rlChooseUserView.showView(getRetrofit(),roomModel._id, getString(R.string.add_));
        }
    };

    private View.OnClickListener onAddUsersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only ids are sent; both edit fields lose the keyboard before the request runs under
            // the progress overlay.
            ArrayList<String> users = new ArrayList<>();
            for(UserModel item : rlChooseUserView.selectedUsers){
                users.add(item._id);
            }
            showProgress();
            Utils.hideKeyboard(etNameOfRoom,getActivity());
            Utils.hideKeyboard(etDescOfRoom,getActivity());
            addUserToGroup(users);
        }
    };

    private View.OnClickListener onCancelAddUsersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Closes the add panel without sending anything; the chooser's selection is not
            // cleared here.
            rlForAddingUser.setVisibility(View.GONE);
            AnimationUtils.animateViewToOpenCollapse(false, rlForAddButton, getActivity());
        }
    };

    /**
     * Clicking on a member opens its user details; selecting toggles it in the list of users to remove.
     */
    private EditMembersRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new EditMembersRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(UserModel data) {
            UserDetailsActivity.startActivity(getActivity(),data);
        }

        @Override
        public void onUserSelected(UserModel data) {
            // Selecting a user twice removes them again; contains and remove compare entries with
            // UserModel's equals.
            if(selectedUsers.contains(data))selectedUsers.remove(data);
            else selectedUsers.add(data);
        }
    };

    /**
     * Posts the room id with the chosen user ids. On success a local
     * UPDATE_USER_IN_ROOM_NOTIFICATION broadcast goes out, the add panel closes and the members
     * reload from page 1; after a token refresh the same list is sent again.
     */
    private void addUserToGroup(ArrayList<String> users) {
        AddUserToRoomModel postModel = new AddUserToRoomModel(roomModel._id,users);
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<RoomDataModel> call = retroApiInterface.addToRoom(postModel,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(),true,true) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("UPDATE_USER_IN_ROOM_NOTIFICATION"));

                hideProgress();
                rlForAddingUser.setVisibility(View.GONE);
                AnimationUtils.animateViewToOpenCollapse(false, rlForAddButton, getActivity());
                reloadMember();
            }

            @Override
            public void onNewToken() {
                addUserToGroup(users);
            }
        });
    }

    /**
     * Clears the rows and their selection marks and shows the main loader. currentPage goes back
     * to 1, so loadMembers(false) fetches the first page and replaces the data.
     */
    private void reloadMember(){
        ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).removeData();
        ((EditMembersRecyclerViewAdapter)rvMembers.getAdapter()).resetActivated();
        pbLoadingMembers.setVisibility(View.VISIBLE);
        currentPage=1;
        loadMembers(false);
    }

    private View.OnClickListener onEditDoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The second tap saves with close false, so the screen stays open; the first tap only
            // swaps the text views for edit fields and shows the change-image label.
            if(isInEditMode){
                updateRoom(etNameOfRoom.getText().toString(),etDescOfRoom.getText().toString(),false);
            }
            else{
                tvNameOfRoom.setVisibility(View.GONE);
                tvDescOfRoom.setVisibility(View.GONE);
                etNameOfRoom.setVisibility(View.VISIBLE);
                etDescOfRoom.setVisibility(View.VISIBLE);
                tvChangeImage.setVisibility(View.VISIBLE);
                tvEditNameAndAvatar.setText(getString(R.string.done));
                isInEditMode = true;
            }
        }
    };

    private View.OnClickListener onRemoveUsersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sends the ids of the members marked in remove mode.
            ArrayList<String> users = new ArrayList<>();
            for(UserModel item : selectedUsers){
                users.add(item._id);
            }
            showProgress();
            Utils.hideKeyboard(etNameOfRoom,getActivity());
            Utils.hideKeyboard(etDescOfRoom,getActivity());
            removeUsersFromGroup(users);
        }
    };

    /**
     * Uses the same AddUserToRoomModel body as adding, but through the removeFromRoom call.
     */
    private void removeUsersFromGroup(ArrayList<String> users) {
        AddUserToRoomModel postModel = new AddUserToRoomModel(roomModel._id,users);
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<RoomDataModel> call = retroApiInterface.removeFromRoom(postModel,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(),true,true) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);

                // After the broadcast, the success path leaves remove mode the same way
                // onEditUserClickListener does. It also closes the add panel, slides the header
                // back to fully shown and reloads the members.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("UPDATE_USER_IN_ROOM_NOTIFICATION"));

                hideProgress();
                rlForAddingUser.setVisibility(View.GONE);
                AnimationUtils.animateViewToOpenCollapse(false, rlForAddButton, getActivity());
                ((EditMembersRecyclerViewAdapter) rvMembers.getAdapter()).setEditAnimation(false);
                ((EditMembersRecyclerViewAdapter) rvMembers.getAdapter()).resetActivated();
                selectedUsers.clear();
                rvMembers.getAdapter().notifyDataSetChanged();
                isInRemoveUser = false;
                tvEditPeople.setText(getString(R.string.edit_label));
                tvAddPeople.setVisibility(View.VISIBLE);
                AnimationUtils.animateViewToOpenCollapse(false, rlForRemoveButton, getActivity());
                toolbarAnimateShow();
                reloadMember();

            }

            @Override
            public void onNewToken() {
                removeUsersFromGroup(users);
            }
        });
    }

    private View.OnClickListener onChangeImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showCameraGalleryDialog();
        }
    };

    private View.OnClickListener onAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In edit mode a tap picks a new photo; otherwise it opens a preview of the current
            // server avatar, built from its stored name, together with the room model.
            if(isInEditMode) {
                showCameraGalleryDialog();
            }
            else{
                Utils.showImagePreview(getActivity(), Utils.getRoomUrl(roomModel.avatar.picture.nameOnServer),roomModel);
            }
        }
    };

    /**
     * Offers gallery, camera and cancel; the first two open CameraPhotoPreviewActivity, whose
     * chosen photo path comes back through onActivityResult, and cancel has no listener.
     */
    private void showCameraGalleryDialog() {
        final CustomDialog dialog = CustomDialog.startDialog(getActivity(),getString(R.string.choose_gallery_or_camera));
        dialog.addTextAndClickListener(true,getString(R.string.gallery), ContextCompat.getColor(getActivity(),R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                CameraPhotoPreviewActivity.starCameraFromGalleryPhotoPreviewActivity(getActivity());
            }
        });
        dialog.addTextAndClickListener(true,getString(R.string.camera),ContextCompat.getColor(getActivity(),R.color.best_gray),new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                CameraPhotoPreviewActivity.starCameraPhotoPreviewActivity(getActivity());
            }
        });
        dialog.addTextAndClickListener(false,getString(R.string.cancel),ContextCompat.getColor(getActivity(),R.color.red_color),null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 3 is the photo preview result
        if(requestCode==3 && resultCode == Activity.RESULT_OK){
            // A missing intent or a missing path extra leaves the avatar unchanged.
            if(data == null)return;
            if(data.hasExtra("PATH_OF_PHOTO_INTENT")) {
                String path = data.getStringExtra("PATH_OF_PHOTO_INTENT");
                // Storing the path makes the next save go through uploadImage and makes back press
                // treat the photo as an unsaved change; the local file is decoded for an immediate
                // preview.
                imagePath = path;
                avatar.setImageBitmap(BitmapFactory.decodeFile(imagePath));
                tvChangeImage.setVisibility(View.GONE);
            }
        }
    }

    private TextView.OnEditorActionListener onEtNameOfRoomEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs after the save starts.
            if (actionId == EditorInfo.IME_ACTION_DONE){
                updateRoom(etNameOfRoom.getText().toString(),etDescOfRoom.getText().toString(),false);
            }
            return false;
        }
    };

    /**
     * Sends the room changes to the server, uploading the new image first if one was chosen.
     */
    private void updateRoom(String roomName, String roomDesc,boolean close){
        // close true finishes the screen once the save succeeds; only the save-on-exit dialog
        // passes true.
        if(imagePath == null)updateWithoutImage(roomName,roomDesc,close);
        else{
            uploadImage(roomName,roomDesc,close);
        }
    }

    private void updateWithoutImage(final String name, final String desc,final boolean close){
        // Shows progress and hides the keyboard before sending; this update carries only name and
        // description.
        showProgress();
        Utils.hideKeyboard(etNameOfRoom,getActivity());
        Utils.hideKeyboard(etDescOfRoom,getActivity());
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<RoomDataModel> call = retroApiInterface.updateRoom(roomModel._id,name,desc,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(),true,true) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);
                RoomDataModel model = response.body();

                // afterSuccess runs before hideProgress, and with close true it calls finish in
                // the same step.
                afterSuccess(model.data.room, close);

                hideProgress();
            }

            @Override
            public void onNewToken() {
                // After a token refresh the same name, description and close flag are sent again.
                updateWithoutImage(name, desc, close);
            }
        });
    }

    private void afterSuccess(RoomModel room, boolean close) {
        // The server's room replaces the local copy, so later saves, the avatar preview and the
        // broadcast all use it.
        roomModel = room;
        tvNameOfRoom.setText(roomModel.name);
        // Returns to view mode: the name text is shown, and both edit fields and the change-image
        // label are hidden.
        isInEditMode = false;
        tvNameOfRoom.setVisibility(View.VISIBLE);
        etNameOfRoom.setVisibility(View.GONE);
        etDescOfRoom.setVisibility(View.GONE);
        tvChangeImage.setVisibility(View.GONE);
        tvEditNameAndAvatar.setText(getString(R.string.edit_label));
        isInEditMode = false;
        tvDescOfRoom.setText(roomModel.description);
        if(TextUtils.isEmpty(roomModel.description))tvDescOfRoom.setVisibility(View.GONE);
        else tvDescOfRoom.setVisibility(View.VISIBLE);

        // Deletes the file at imagePath and clears the field, so the next save goes without an
        // image and back press no longer sees a pending photo.
        if(imagePath!=null){
            File file = new File(imagePath);
            file.delete();
        }
        imagePath=null;

        // The broadcast is sent before any finish and carries the updated room under ROOM.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("UPDATE_ROOM_NOTIFICATION").putExtra("ROOM",roomModel));
        if(close)finish();
    }

    private void uploadImage(final String name, final String desc, final boolean close) {
        // Upload progress is shown in its own dialog instead of showProgress; the maximum is the
        // file length in bytes cast to int, and onProgress feeds the current count.
        final UploadFileDialog dialog = UploadFileDialog.startDialog(getActivity());
        dialog.setMax((int)new File(imagePath).length());
        UploadRetrofitInterface retroApiInterface = client.create(UploadRetrofitInterface.class);
        // The multipart body sends the file as image/jpeg, together with name, description and
        // room id.
        Call<RoomDataModel> call = retroApiInterface.updateRoomApi( UploadFileHelper.getMultipart(imagePath, "image/jpeg", new UploadFileHelper.UploadProgressListener() {
            @Override
            public void onProgress(int current) {
                dialog.setCurrent(current);
            }

            @Override
            public void fileFinish() {
                // fileUploaded is only called while the progress bar is not INVISIBLE.
                if(dialog.progressPb.getVisibility()!= View.INVISIBLE){
                    dialog.fileUploaded();
                }
            }
        }),name,desc,roomModel._id, UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(),true,true) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);
                // The dialog is dismissed before afterSuccess updates the views and possibly
                // finishes.
                dialog.dismiss();
                afterSuccess(response.body().data.room,close);
            }

            @Override
            public void onCustomFailed(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomFailed(call, response);
                dialog.dismiss();
            }

            @Override
            public void onNewToken() {
                uploadImage(name,desc,close);
            }
            @Override
            public void onTryAgain(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onTryAgain(call, response);
                // A retry starts a fresh upload with a new dialog and the same arguments.
                uploadImage(name,desc,close);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open add panel and stays on the screen.
        if(rlForAddingUser.getVisibility() == View.VISIBLE){
            rlForAddingUser.setVisibility(View.GONE);
            AnimationUtils.animateViewToOpenCollapse(false, rlForAddButton, getActivity());
            return;
        }

        // A chosen photo, or any edit text that differs from its shown text, counts as unsaved.
        // Example: shown name Team and typed Team A differ, so the save dialog opens instead of
        // leaving.
        if(imagePath != null
                ||!etNameOfRoom.getText().toString().equals(tvNameOfRoom.getText().toString())
                ||!etDescOfRoom.getText().toString().equals(tvDescOfRoom.getText().toString()))checkForExit();
        else super.onBackPressed();
    }

    /**
     * onOkClicked saves with close true, so the screen finishes only after the server accepts the
     * changes; onCancelClicked finishes at once and drops the edits.
     */
    private void checkForExit(){
        BasicDialog dialog = BasicDialog.startTwoButtonDialog(getActivity(),getString(R.string.warning),getString(R.string.do_you_want_to_save_changes));
        dialog.setButtonsText(getString(R.string.no),getString(R.string.yes));
        dialog.setTwoButtonListener(new BasicDialog.TwoButtonDialogListener() {
            @Override
            public void onOkClicked(BasicDialog dialog) {
                dialog.dismiss();
                updateRoom(etNameOfRoom.getText().toString(), etDescOfRoom.getText().toString(),true);
            }
            @Override
            public void onCancelClicked(BasicDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    //MUTING
    private CompoundButton.OnCheckedChangeListener onMuteChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The switch is hidden behind a spinner while the request runs, and success shows it
            // again. Checked maps to mute and unchecked to unmute, sent for this room's id.
            scDisturb.setVisibility(View.INVISIBLE);
            pbForMute.setVisibility(View.VISIBLE);
            String todo = "mute";
            if(!b)todo = "unmute";
            String userOrRoomId = roomModel._id;
            UtilsUserApis.muteUser(getRetrofit(), todo, userOrRoomId, 3, getActivity(), new UtilsUserApis.ApiEnd() {
                @Override
                public void success() {
                    scDisturb.setVisibility(View.VISIBLE);
                    pbForMute.setVisibility(View.GONE);
                }

                @Override
                public void error() {

                }
            });
        }
    };

    /**
     * Supplies both extras that onCreate requires; a BaseActivity caller starts the screen through
     * its own startActivity.
     */
    public static void startActivity(Activity act, RoomModel data,String roomId){
        Intent intent = new Intent(act,RoomDetailsActivity.class);
        intent.putExtra("ROOM",data);
        intent.putExtra("ROOM_ID",roomId);
        if(act instanceof BaseActivity)((BaseActivity) act).startActivity(intent);
        else act.startActivity(intent);
    }
}
