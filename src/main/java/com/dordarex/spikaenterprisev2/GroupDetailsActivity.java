/*
 * Shows one group's name, description and avatar, a paged list of its members, a mute switch and a
 * link to the room's attachments. onCreate reads the group and room id from the intent extras,
 * wires the views and calls loadMembers for page 1. Scrolling the list down asks loadMembers for
 * further pages and, in portrait, slides the header (moveLayout) up over the list. The scroll
 * listener and the request callbacks share currentPage, pagingInProgress, noMoreUsers and
 * lastItemCount to keep page requests one at a time. The UserSingleton carries a long-clicked user
 * across recreation so its dialog can be shown again.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.adapters.UsersRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.GroupMembersModel;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.GroupsAvatarManage;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsItemClick;
import com.dordarex.spikaenterprisev2.utils.UtilsUserApis;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class GroupDetailsActivity extends BaseActivity {

    @Bind(R.id.nameOfGroup)
    TextView tvNameOfGroup;

    @Bind(R.id.descOfGroup)
    TextView tvDescOfGroup;

    @Bind(R.id.rlAvatarGroup)
    RelativeLayout rlAvatarGroup;

    @Bind(R.id.rvMembers)
    RecyclerView rvMembers;

    @Bind(R.id.pbLoadingMembers)
    ProgressBar pbLoadingMembers;

    @Bind(R.id.add_ppl_btn)
    TextView tvUsersLabel;

    @Bind(R.id.pbLoadingUsers)
    ProgressBar pbLoadingUsers;

    @Bind(R.id.moveLayout)
    View moveLayout;

    @Bind(R.id.tvShowHide)
    TextView tvShowHide;

    @Bind(R.id.attachments_btn)
    TextView attachmentsTV;

    @Bind(R.id.mute_rl)
    RelativeLayout rlMuteArea;

    @Bind(R.id.dnd_switch)
    SwitchCompat scDisturb;

    @Bind(R.id.pbForMute)
    ProgressBar pbForMute;

    /**
     * Page number of the last requested member page. Incremented before a paging request and
     * decremented when that request fails.
     */
    private int currentPage = 1;

    private GroupModel groupModel;

    private String roomId;

    /**
     * Set once the group avatar has been drawn, either in onCreate or from the first loaded page,
     * so it is not rebuilt on every response.
     */
    private boolean isAvatarSetted = false;

    /**
     * Holds the Configuration orientation read in onCreate. Only the portrait value enables the
     * sliding header.
     */
    private int screenType = 1;

    private LinearLayoutManager layoutManager;

    /**
     * True while a paging request is in flight, so further scroll events don't start a second one.
     */
    private boolean pagingInProgress = false;

    /**
     * Once true, scrolling no longer triggers paging requests.
     */
    private boolean noMoreUsers = false;

    /**
     * Size of the most recently accepted page. A later page smaller than this marks the list as
     * finished.
     */
    int lastItemCount;

    int verticalOffset;
    int scrollingOffset;

    /**
     * Pixel heights from dimension resources. The header may slide up by at most
     * heightOfMoveLayout minus heightOfUsersLabel, which leaves the users label visible.
     */
    float heightOfUsersLabel;
    float heightOfMoveLayout;

    int visibleItemCount;
    int totalItemCount;
    int pastVisibleItems;

    /**
     * Drives both the header slide and the paging. Paging runs in any orientation, while the slide
     * runs only in portrait.
     */
    private RecyclerView.OnScrollListener onUsersScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // In portrait the header slides along with the member list
            if(screenType == Configuration.ORIENTATION_PORTRAIT) {

                scrollingOffset = dy;
                verticalOffset = rvMembers.computeVerticalScrollOffset();

                // The header moves by the same dy as the list. Example: translation -100 and dy 30
                // give scroll 130, so translation becomes -130. With a 300px header and a 60px
                // label, it is pinned at -240 once it has reached that limit.
                if(dy > 0) {
                    float scroll = dy - moveLayout.getTranslationY();
                    if(-moveLayout.getTranslationY() >= (heightOfMoveLayout - heightOfUsersLabel)) {
                        moveLayout.setTranslationY(-(heightOfMoveLayout - heightOfUsersLabel));
                    } else {
                        moveLayout.setTranslationY(-scroll);
                    }
                } else if (dy < 0) {
                    // Scrolling back reverses the slide. Example: translation -100 and dy -30 give
                    // scroll 70, so translation becomes -70. It stops at 0, the fully shown
                    // position.
                    float scroll = dy - moveLayout.getTranslationY();
                    if(-moveLayout.getTranslationY() <= 0) {
                        moveLayout.setTranslationY(0);
                    } else {
                        moveLayout.setTranslationY(-scroll);
                    }
                }

                // A header at its rest position offers the hide action, and any slid header offers
                // show.
                if(moveLayout.getTranslationY() == 0) {
                    tvShowHide.setText(getString(R.string.hide));
                } else {
                    tvShowHide.setText(getString(R.string.show));
                }
            }

            // Only downward scrolls count. Example: with 20 items, 8 children on screen and the
            // first visible at 12, 8 + 12 >= 20, so the next page is requested.
            if(!noMoreUsers && dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                if (!pagingInProgress) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        pagingInProgress = true;
                        pbLoadingUsers.setVisibility(View.VISIBLE);
                        loadMembers(true);
                    }
                }
            }
        }
    };

    private UsersRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new UsersRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(UserModel userModel) {
            UserDetailsActivity.startActivity(getActivity(), userModel);
        }

        @Override
        public void onItemLongClicked(UserModel userModel) {
            // Remembered in the singleton so that onCreate can reopen this user's dialog if the
            // activity is recreated while it is showing. Dismissing the dialog clears it.
            UserSingleton.getInstance().userWhenChangingOrientation = userModel;
            UtilsItemClick.onItemUserClick(userModel, getActivity(), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    UserSingleton.getInstance().userWhenChangingOrientation = null;
                }
            });
        }
    };

    private CompoundButton.OnCheckedChangeListener onMuteChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch is hidden behind a spinner until the request reports success.
            scDisturb.setVisibility(View.INVISIBLE);
            pbForMute.setVisibility(View.VISIBLE);
            String action = "mute";
            if(!isChecked) {
                action = "unmute";
            }

            String id = groupModel._id;
            // Sends the mute or unmute action for this group's id. The switch's new state picks
            // the action.
            UtilsUserApis.muteUser(getRetrofit(), action, id, 2, getActivity(), new UtilsUserApis.ApiEnd() {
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
     * Opens the details screen for a group. Both extras are required, because onCreate shows an
     * error dialog unless GROUP and ROOM_ID are present.
     */
    public static void startActivity(Activity activity, GroupModel groupModel, String roomId) {
        // Clears any user left from an earlier screen so a fresh open doesn't reopen a stale
        // long-click dialog.
        UserSingleton.getInstance().userWhenChangingOrientation = null;
        Intent intent = new Intent(activity, GroupDetailsActivity.class);
        intent.putExtra("GROUP", groupModel);
        intent.putExtra("ROOM_ID", roomId);
        if (activity instanceof BaseActivity) {
            ((BaseActivity)activity).startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        ButterKnife.bind(this);
        // Read once here. A rotation recreates the activity, and this value is then read again.
        screenType = getResources().getConfiguration().orientation;

        showOnlyMenuToolbar();
        setMenuLikeBack();

        setToolbarTitle(getString(R.string.group_details_first_capital));

        if(getIntent().hasExtra("GROUP") && getIntent().hasExtra("ROOM_ID")) {
             groupModel = getIntent().getParcelableExtra("GROUP");
             roomId = getIntent().getStringExtra("ROOM_ID");

             tvNameOfGroup.setText(groupModel.name);
             tvDescOfGroup.setText(groupModel.description);

             // The avatar is drawn now only when the passed group already has members or an
             // avatar. Otherwise the first member page supplies the users for it.
             if(groupModel.userModels != null || groupModel.avatar != null) {
                 GroupsAvatarManage groupsAvatarManage = new GroupsAvatarManage();
                 groupsAvatarManage.setViews(rlAvatarGroup, getActivity());
                 groupsAvatarManage.resetViews();
                 groupsAvatarManage.setGroupsAvatar(groupModel);
                 isAvatarSetted = true;
             }

             layoutManager = new LinearLayoutManager(getActivity());
             rvMembers.setLayoutManager(layoutManager);
             rvMembers.addOnScrollListener(onUsersScrollListener);
             rvMembers.setAdapter(new UsersRecyclerViewAdapter(new ArrayList<UserModel>(), true, getActivity()));
             ((UsersRecyclerViewAdapter)rvMembers.getAdapter()).setListener(onItemClickedListener);

             // In portrait the list gets top padding equal to the header height, so its first row
             // starts below the overlaying header.
             heightOfMoveLayout = getResources().getDimension(R.dimen.height_of_move_layout_with_no_mute_notification);

             if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                 rvMembers.setPadding(0, (int) heightOfMoveLayout, 0, 0);
             }

             moveLayout.getLayoutParams().height = (int) heightOfMoveLayout;

             heightOfUsersLabel = getResources().getDimension(R.dimen.height_of_users_label_in_group_details);

             // The first load is not a paging request, so it replaces the adapter data and sets
             // the member count label.
             loadMembers(false);

             // The preview listener is added only when an avatar exists, because the click reads
             // avatar.picture.nameOnServer.
             if(groupModel.avatar != null){
                 rlAvatarGroup.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         Utils.showImagePreview(getActivity(), Utils.getGroupUrl(groupModel.avatar.picture.nameOnServer), groupModel);
                     }
                 });
             }

             tvShowHide.setVisibility(View.GONE);
             tvShowHide.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // The button scrolls the list by the slide range, and the scroll listener
                     // then moves the header. A header at rest is hidden, and a slid one is
                     // brought back.
                     if(moveLayout.getTranslationY() == 0) {
                         rvMembers.smoothScrollBy(0, (int)(moveLayout.getHeight() - heightOfUsersLabel));
                     } else {
                         rvMembers.smoothScrollBy(0, (int) -(moveLayout.getHeight() - heightOfUsersLabel));
                     }
                 }
             });

             attachmentsTV.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     AttachmentActivity.startActivity(getActivity(), roomId);
                 }
             });

             // The mute area and its separators start hidden, though the switch below is still
             // prepared.
             rlMuteArea.setVisibility(View.GONE);
             findViewById(R.id.viewMuteRlAboveLine).setVisibility(View.GONE);
             findViewById(R.id.viewMuteRlAboveWhiteSpace).setVisibility(View.GONE);
             UserSingleton.getInstance().objectForDetailActivity = groupModel;
             // The switch starts checked when the group id is in the singleton's mutedUsers.
             if(UserSingleton.getInstance().mutedUsers.contains(groupModel._id)) {
                 scDisturb.setChecked(true);
             } else {
                 scDisturb.setChecked(false);
             }
             // The listener is attached only after the initial setChecked, so restoring the state
             // doesn't send a mute request.
             scDisturb.setOnCheckedChangeListener(onMuteChanged);

             // A user stored by a long click before recreation gets their dialog shown again here.
             if(UserSingleton.getInstance().userWhenChangingOrientation != null) {
                 UtilsItemClick.onItemUserClick(UserSingleton.getInstance().userWhenChangingOrientation, getActivity(), new DialogInterface.OnDismissListener() {
                     @Override
                     public void onDismiss(DialogInterface dialog) {
                         UserSingleton.getInstance().userWhenChangingOrientation = null;
                     }
                 });
             }
         } else {
             // Without both extras nothing is wired, and only an error dialog appears.
             BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.no_group_model));
         }
    }

    /**
     * Fetches one page of group members and merges it into the list. When fromPaging is true it
     * fetches the next page and appends it. Otherwise it fetches currentPage and replaces the
     * list.
     */
    private void loadMembers(final boolean fromPaging) {
        if(fromPaging) {
            currentPage++;
        }
        // The same flag is passed twice to CustomResponse and decides which branch each callback
        // takes.
        final boolean notLoading = fromPaging;
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        // The request carries the group id, the page number, the current user's token and the
        // device UUID.
        Call<GroupMembersModel> call = retroApiInterface.getGroupMembers(groupModel._id, currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<GroupMembersModel>(getActivity(), notLoading, notLoading) {
            @Override
            public void onCustomSuccess(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onCustomSuccess(call, response);
                GroupMembersModel groupMembersModel = response.body();

                // When the avatar was not drawn in onCreate, the group's user list and count come
                // from this response before drawing.
                if(!isAvatarSetted) {
                    groupModel.usersCount = groupMembersModel.data.count;
                    groupModel.userModels = new ArrayList<UserModel>();
                    groupModel.userModels.addAll(groupMembersModel.data.list);

                    GroupsAvatarManage groupsAvatarManage = new GroupsAvatarManage();
                    groupsAvatarManage.setViews(rlAvatarGroup, getActivity());
                    groupsAvatarManage.resetViews();
                    groupsAvatarManage.setGroupsAvatar(groupModel);
                    isAvatarSetted = true;
                }

                if(notLoading) {
                    ((UsersRecyclerViewAdapter) rvMembers.getAdapter()).addData(groupMembersModel.data.list);
                    // A page shorter than the previous one ends paging. Example: lastItemCount 30
                    // and a page of 12 set noMoreUsers. A page of 30 or more only updates
                    // lastItemCount.
                    if(lastItemCount > groupMembersModel.data.list.size()) {
                        noMoreUsers = true;
                    } else {
                        lastItemCount = groupMembersModel.data.list.size();
                    }
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                } else {
                    ((UsersRecyclerViewAdapter) rvMembers.getAdapter()).setData(groupMembersModel.data.list);
                    // The total member count from the response is appended to the label's existing
                    // text.
                    String text = tvUsersLabel.getText().toString() + " (" + groupMembersModel.data.count + ")";
                    tvUsersLabel.setText(text);
                    lastItemCount = groupMembersModel.data.list.size();
                    pbLoadingMembers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCustomFailed(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onCustomFailed(call, response);
                if(notLoading) {
                    // Undoes the increment made when the request started, so the next scroll asks
                    // for the same page again.
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                } else {
                    pbLoadingMembers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onTryAgain(call, response);
                if(notLoading) {
                    // The paging flag is held true while the request is sent again, which keeps
                    // the scroll listener from starting another one.
                    pagingInProgress = true;
                    pbLoadingUsers.setVisibility(View.VISIBLE);
                } else {
                    pbLoadingMembers.setVisibility(View.GONE);
                }
                loadMembers(fromPaging);
            }

            @Override
            public void onNewToken() {
                // After a token refresh the same request is repeated. In paging mode currentPage
                // is stepped back first so the same page is requested.
                if(fromPaging) {
                    currentPage--;
                }
                loadMembers(fromPaging);
            }
        });
    }
}
