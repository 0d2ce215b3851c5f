package com.dordarex.spikaenterprisev2.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.UserDetailsActivity;
import com.dordarex.spikaenterprisev2.adapters.UsersRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.models.GroupMembersModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.UtilsItemClick;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists the members of a chat: a room (type 3) or group (type 2) page by page from the server, or
 * the two users of a one-to-one chat (type 1). A tap opens the user's details, a long press the
 * user options.
 */
public class UsersInChatActivity extends BaseActivity {

    private String id;
    private int type;
    private UserModel targetUser;

    private RecyclerView rvUsersInChat;
    private View pbUsersInChat;
    private View pbUsersInChatPaging;
    private LinearLayoutManager layoutManager;

    private int currentPage = 1;
    private int lastItemCount = 0;
    private boolean pagingInProgress = false;
    private boolean noMoreUsers = false;

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (noMoreUsers || pagingInProgress || dy <= 0) return;
            if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                pagingInProgress = true;
                pbUsersInChatPaging.setVisibility(View.VISIBLE);
                loadMembers(true);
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
            UtilsItemClick.onItemUserClick(userModel, getActivity());
        }
    };

    /**
     * type: 3 room, 2 group (id is the room's or group's _id), 1 one-to-one (id is the chat's room
     * id and targetUser the other user). name is the toolbar title; it falls back to the target
     * user's name.
     */
    public static void starUsersInChatActivity(Activity activity, String id, int type, UserModel targetUser, String name) {
        Intent intent = new Intent(activity, UsersInChatActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("TYPE", type);
        if (targetUser != null) {
            intent.putExtra("TARGET_USER", targetUser);
        }
        intent.putExtra("NAME", name);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_in_chat);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        showOnlyMenuToolbar();
        setMenuLikeBack();

        id = getIntent().getStringExtra("ID");
        type = getIntent().getIntExtra("TYPE", 1);
        targetUser = getIntent().getParcelableExtra("TARGET_USER");
        String name = getIntent().getStringExtra("NAME");
        if (name == null && targetUser != null) {
            name = targetUser.name;
        }
        setToolbarTitle(name != null ? name : getString(R.string.online_users));

        rvUsersInChat = findViewById(R.id.rvUsersInChat);
        pbUsersInChat = findViewById(R.id.pbUsersInChat);
        pbUsersInChatPaging = findViewById(R.id.pbUsersInChatPaging);

        layoutManager = new LinearLayoutManager(getActivity());
        rvUsersInChat.setLayoutManager(layoutManager);
        rvUsersInChat.setAdapter(new UsersRecyclerViewAdapter(new ArrayList<UserModel>(), getActivity()));
        ((UsersRecyclerViewAdapter) rvUsersInChat.getAdapter()).setListener(onItemClickedListener);

        if (type == 2 || type == 3) {
            rvUsersInChat.addOnScrollListener(onScrollListener);
            loadMembers(false);
        } else {
            List<UserModel> users = new ArrayList<>();
            users.add(UserSingleton.getInstance().getUser());
            if (targetUser != null) {
                users.add(targetUser);
            }
            ((UsersRecyclerViewAdapter) rvUsersInChat.getAdapter()).setData(users);
            pbUsersInChat.setVisibility(View.GONE);
        }
    }

    private void loadMembers(final boolean fromPaging) {
        if (fromPaging) {
            currentPage++;
        }
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<GroupMembersModel> call;
        if (type == 2) {
            call = retroApiInterface.getGroupMembers(id, currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        } else {
            call = retroApiInterface.getRoomMembers(id, currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        }
        call.enqueue(new CustomResponse<GroupMembersModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onCustomSuccess(call, response);
                List<UserModel> list = response.body().data.list;
                UsersRecyclerViewAdapter adapter = (UsersRecyclerViewAdapter) rvUsersInChat.getAdapter();
                if (fromPaging) {
                    adapter.addData(list);
                    // A page shorter than the one before, or an empty one, is the last.
                    if (list.size() == 0 || list.size() < lastItemCount) {
                        noMoreUsers = true;
                    }
                    pagingInProgress = false;
                    pbUsersInChatPaging.setVisibility(View.GONE);
                } else {
                    adapter.setData(list);
                    if (list.size() == 0) {
                        noMoreUsers = true;
                    }
                    pbUsersInChat.setVisibility(View.GONE);
                }
                lastItemCount = Math.max(lastItemCount, list.size());
            }

            @Override
            public void onCustomFailed(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onCustomFailed(call, response);
                if (fromPaging) {
                    currentPage--;
                    pagingInProgress = false;
                    pbUsersInChatPaging.setVisibility(View.GONE);
                } else {
                    pbUsersInChat.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onTryAgain(call, response);
                if (fromPaging) {
                    pagingInProgress = true;
                    pbUsersInChatPaging.setVisibility(View.VISIBLE);
                } else {
                    pbUsersInChat.setVisibility(View.VISIBLE);
                }
                loadMembers(fromPaging);
            }

            @Override
            public void onNewToken() {
                if (fromPaging) {
                    currentPage--;
                }
                loadMembers(fromPaging);
            }
        });
    }
}
