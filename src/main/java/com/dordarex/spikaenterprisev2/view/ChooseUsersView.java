/*
 * A layout for picking users from a paged, searchable server list, with each pick also shown as a
 * token in a completion field. Callers must call showView first: it stores the Retrofit instance,
 * installs the adapter and listeners, and resets paging and selection. With a room id, room
 * members are fetched first and then filtered out of every list page. Typing waits 500 ms, then
 * searches or restores the saved full list, and scrolling to the bottom loads the next page of
 * whichever list is showing. selectedUsers is changed both by list clicks and by token removal,
 * and the listener hears of each change.
 */
package com.dordarex.spikaenterprisev2.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.adapters.ChooseUsersRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.models.GroupMembersModel;
import com.dordarex.spikaenterprisev2.models.UserListDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChooseUsersView extends RelativeLayout {

    /**
     * Kept for inflating, API calls and colours; the touch listener casts it to Activity, so the
     * view needs an Activity context.
     */
    private Context         context;
    private LinearLayoutManager layoutManager;
    /**
     * 1-based page of the full user list; it goes up before a next-page request and back down on
     * failure or token renewal, so the same page is asked for again.
     */
    private int currentPage = 1;
    /**
     * Page of the current search; a fresh search resets it to 1.
     */
    private int currentPageSearch = 1;

    /**
     * Users picked either by clicking a row or as tokens; membership tests use UserModel equality.
     */
    public List<UserModel> selectedUsers = new ArrayList<>();
    /**
     * Every loaded page of the full list, so clearing the search text can restore the list without
     * a new request; search results are never added here.
     */
    private List<UserModel> backUpUsersWhenSearch = new ArrayList<>();
    /**
     * Holds the delayed search runnable so that each keystroke can cancel the one before it.
     */
    private Handler         handlerForSearchTyping = new Handler();

    /**
     * Room members to hide from the list; when it is empty, nothing is filtered.
     */
    private List<UserModel> members = new ArrayList<>();

    private Retrofit retrofit;

    @Bind(R.id.rvUsers)                  RecyclerView         rvUsers;
    @Bind(R.id.pbLoadingUsers)           ProgressBar          pbLoadingUsers;
    @Bind(R.id.pbLoadingAllUsers)        ProgressBar          pbLoadingAllUsers;
    @Bind(R.id.tvToLabel)                TextView             tvToLabel;
    @Bind(R.id.ccvMessageRecipient)      UserCompletionView   ccvMessageRecipient;

    private AfterManagingUsers              listener;

    public ChooseUsersView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ChooseUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ChooseUsersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * ButterKnife.bind must run after the inflate, because it finds the views inside this freshly
     * inflated hierarchy; before that, rvUsers is still null.
     */
    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_choose_users, this, true);
        ButterKnife.bind(this);

        layoutManager = new LinearLayoutManager(context);
        rvUsers.setLayoutManager(layoutManager);

    }

    public void setListener(AfterManagingUsers listener) {
        this.listener = listener;
    }

    /**
     * Shows all users with no room filter and keeps the layout's own label.
     */
    public void showView(Retrofit retrofit, String roomId) {

        showView(retrofit,roomId,null);
    }

    /**
     * Resets the list, selection, paging and token field, then starts the first load; roomId
     * chooses whether members are fetched before the users.
     */
    public void showView(Retrofit retrofit, String roomId, String labelTo) {
        this.retrofit = retrofit;

        rvUsers.setAdapter(new ChooseUsersRecyclerViewAdapter(new ArrayList<UserModel>(), context));
        rvUsers.addOnScrollListener(onUsersScrollListener);
        ((ChooseUsersRecyclerViewAdapter)rvUsers.getAdapter()).setListener(onItemClickedListener);
        rvUsers.setOnTouchListener(onListTouch);

        // The suggestion adapter is empty, so the token field offers no dropdown and real tokens
        // come only from clicks on list rows.
        UserModel[] users = new UserModel[0];
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1,users);

        ccvMessageRecipient.setAdapter(adapter);
        ccvMessageRecipient.allowDuplicates(false);
        ccvMessageRecipient.allowCollapse(false);
        ccvMessageRecipient.setMaxHeight(300);
        // With the Delete style, clicking a token removes it, which fires onTokenRemoved below.
        ccvMessageRecipient.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);
        ccvMessageRecipient.setTokenListener(tokenListener);
        ccvMessageRecipient.setTextColor(ContextCompat.getColor(context, R.color.best_gray));
        ccvMessageRecipient.addTextChangedListener(onSearchWatcherListener);

        // Paging state starts over, so a later scroll asks for page 2 of the new list.
        currentPage = 1;
        noMoreUsers = false;
        pagingInProgress = false;

        ((ChooseUsersRecyclerViewAdapter)rvUsers.getAdapter()).removeData();
        pbLoadingAllUsers.setVisibility(VISIBLE);
        selectedUsers.clear();
        ccvMessageRecipient.clear();

        // getMembers calls getUsers(false) only after members is filled, so the first page is
        // already filtered.
        if (roomId != null) {
            getMembers(roomId);
        } else {
            getUsers(false);
        }

        // A null label keeps whatever text the layout gives tvToLabel.
        if (labelTo != null) {
            tvToLabel.setText(labelTo);
        }
    }

    /**
     * Fetches every member of the room, stores them in members, then loads the first users page; a
     * retry or a renewed token simply reissues the same request.
     */
    private void getMembers(final String roomId) {
        RoomRetroApiInterface retro = retrofit.create(RoomRetroApiInterface.class);
        Call<GroupMembersModel> call = retro.getAllRoomMembers(roomId, "all",
                UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(context));
        call.enqueue(new CustomResponse<GroupMembersModel>(context,true,true) {
            @Override
            public void onCustomSuccess(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onCustomSuccess(call, response);
                GroupMembersModel model = response.body();

                // Replaces rather than adds to the previous room's members.
                members.clear();
                members.addAll(model.data.list);

                getUsers(false);
            }

            @Override
            public void onTryAgain(Call<GroupMembersModel> call, Response<GroupMembersModel> response) {
                super.onTryAgain(call, response);
                getMembers(roomId);
            }

            @Override
            public void onNewToken() {
                getMembers(roomId);
            }
        });
    }

    private ChooseUsersRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new ChooseUsersRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(UserModel user) {
            // A click toggles the user: it is added when absent and removed when present, both in
            // selectedUsers and among the tokens, so the two stay in step.
            if (selectedUsers.contains(user)) {
                selectedUsers.remove(user);
            }else{
                selectedUsers.add(user);
            }

            manageAfterSelectedUserChanged();

            List<UserModel> userList = ccvMessageRecipient.getObjects();
            if (userList.contains(user)) {
                ccvMessageRecipient.removeObject(user);
            } else {
                ccvMessageRecipient.addObject(user);
            }
        }
    };

    private OnTouchListener onListTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the down event hides the keyboard; returning false lets the list still handle
            // scrolling and clicks.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                Utils.hideKeyboard(ccvMessageRecipient, (Activity) context);
            }

            return false;
        }
    };

    /**
     * With nextUser false, this loads page currentPage and replaces the list; with true, it moves
     * to the next page and appends it.
     */
    private void getUsers(final boolean nextUser) {
        if(nextUser) {
            currentPage++;
        }

        UsersRetroApiInterface retroApiInterface = retrofit.create(UsersRetroApiInterface.class);
        Call<UserListDataModel> call = retroApiInterface.getUsersList(currentPage,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(context));
        call.enqueue(new CustomResponse<UserListDataModel>(context,true,true) {
            @Override
            public void onCustomSuccess(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomSuccess(call, response);
                final UserListDataModel model = response.body();

                List<UserModel> list = new ArrayList<>();
                // Drops room members from the page; for example, a page of 20 that holds 3 members
                // shows 17 rows.
                if (members.size() > 0) {
                    for (UserModel item : model.data.list) {
                        if (!members.contains(item)) {
                            list.add(item);
                        }
                    }
                } else {
                    list.addAll(model.data.list);
                }

                if (nextUser) {
                    ((ChooseUsersRecyclerViewAdapter) rvUsers.getAdapter()).addData(list);
                    backUpUsersWhenSearch.addAll(list);

                    // The end test uses the unfiltered page size: after a first page of 20, a next
                    // page of 7 sets noMoreUsers, while a filtered 17 out of 20 would not.
                    if (lastItemCount > model.data.list.size()) {
                        noMoreUsers = true;
                    } else {
                        lastItemCount = model.data.list.size();
                    }

                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(GONE);
                } else {
                    ((ChooseUsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(list);
                    // The first page sets the size that later pages are compared against.
                    lastItemCount = model.data.list.size();
                    pbLoadingAllUsers.setVisibility(GONE);

                    // A first-page load rebuilds the saved copy from scratch.
                    backUpUsersWhenSearch.clear();
                    backUpUsersWhenSearch.addAll(list);
                }

                // Rows are new objects from the server, so the selection marks are applied again
                // after every load.
                checkForSelectedUser();
            }

            @Override
            public void onCustomFailed(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomFailed(call, response);
                // Rolling the page back means the next scroll asks for this same page again;
                // clearing the lock lets that scroll fire.
                if(nextUser) {
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(GONE);
                }
            }

            @Override
            public void onTryAgain(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onTryAgain(call, response);
                if(nextUser) {
                    // Keeps the lock and spinner on while the request is repeated, so scrolling
                    // starts no second request.
                    pagingInProgress = true;
                    pbLoadingUsers.setVisibility(VISIBLE);
                }
                getUsers(nextUser);
            }

            @Override
            public void onNewToken() {
                // Cancels the increment that the repeated call will make, so the same page is
                // requested with the new token.
                if(nextUser) currentPage--;
                getUsers(nextUser);
            }
        });
    }

    /**
     * Debounce delay in milliseconds for search typing.
     */
    int timeDelayed = 500;

    private TextWatcher onSearchWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Commas and spaces are removed, so a field with only tokens and separators counts as
            // empty; spaces inside a query go too, so "ann lee" is sent as "annlee".
            final String text = s.toString().replaceAll(",", "").replaceAll(" ", "");

            // Cancelling any pending run means only the text left after a 500 ms pause is
            // searched: typing "a", "an", "ann" quickly sends a single search for "ann".
            handlerForSearchTyping.removeCallbacksAndMessages(null);

            handlerForSearchTyping.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (text.length() == 0) {
                        // Restores the saved full list when one exists; otherwise the first page
                        // is fetched again.
                        if (backUpUsersWhenSearch.size() > 0) {
                            ((ChooseUsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(backUpUsersWhenSearch);
                            checkForSelectedUser();
                        } else {
                            getUsers(false);
                        }
                    } else {
                        searchUsers(text, false);
                    }
                }
            },timeDelayed);
        }
    };

    private boolean pagingInProgress = false;
    private boolean noMoreUsers = false;

    int pastVisibleItems, visibleItemCount, totalItemCount;
    int lastItemCount;

    private RecyclerView.OnScrollListener onUsersScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // No more paging of the full list once a short page has been seen; search results
            // still page.
            if(!noMoreUsers || ccvMessageRecipient.getText().toString().replaceAll(",", "").replaceAll(" ", "").length() > 0) {
                if (dy > 0) //check for scroll down
                {
                    // Reads the layout's counts only on downward scrolls, which is when the end of
                    // the list can come into view.
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (!pagingInProgress) {
                        // The bottom is reached when first visible index plus visible count
                        // reaches the total: 14 + 6 >= 20 starts the next page.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // The lock is set before the request, so further scroll events cannot
                            // start a duplicate until success or failure clears it.
                            pagingInProgress = true;

                            pbLoadingUsers.setVisibility(VISIBLE);

                            String text = ccvMessageRecipient.getText().toString().replaceAll(",", "").replaceAll(" ", "");
                            if (text.length() > 0) {
                                searchUsers(text, true);
                            }else
                            {
                                getUsers(true);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * A new search starts at page 1 and replaces the list, and a next-page search appends; members
     * are filtered out as in getUsers.
     */
    private void searchUsers(final String searchData,final boolean nextUser) {
        if(nextUser) {
            currentPageSearch++;
        }else{
            currentPageSearch = 1;
        }
        UsersRetroApiInterface retroApiInterface = retrofit.create(UsersRetroApiInterface.class);
        Call<UserListDataModel> call = retroApiInterface.searchUsersList(currentPageSearch,searchData,
                UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(context));
        call.enqueue(new CustomResponse<UserListDataModel>(context,true,true) {
            @Override
            public void onCustomSuccess(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomSuccess(call, response);
                final UserListDataModel model = response.body();

                List<UserModel> list = new ArrayList<>();
                if (members.size() > 0) {
                    for (UserModel item : model.data.list) {
                        if (!members.contains(item)) {
                            list.add(item);
                        }
                    }
                } else {
                    list.addAll(model.data.list);
                }

                // Only next-page searches set the lock and spinner, so only they clear them here.
                if (nextUser) {
                    ((ChooseUsersRecyclerViewAdapter) rvUsers.getAdapter()).addData(list);
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(GONE);
                } else {
                    ((ChooseUsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(list);
                }

                checkForSelectedUser();
            }

            @Override
            public void onCustomFailed(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomFailed(call, response);
                if(nextUser) {
                    currentPageSearch--;
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(GONE);
                }
            }

            @Override
            public void onTryAgain(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onTryAgain(call, response);
                if(nextUser) {
                    pagingInProgress = true;
                    pbLoadingUsers.setVisibility(VISIBLE);
                }
                searchUsers(searchData,nextUser);
            }

            @Override
            public void onNewToken() {
                // Cancels the increment that the repeated call makes, so the same search page is
                // fetched again.
                if(nextUser) currentPageSearch--;
                searchUsers(searchData,nextUser);
            }
        });
    }

    private TokenCompleteTextView.TokenListener tokenListener = new TokenCompleteTextView.TokenListener() {
        @Override
        public void onTokenAdded(Object token) {
            // A token with a null userid, such as the blank object UserCompletionView makes from
            // typed text, is removed again at once.
            if (((UserModel) token).userid == null) {
                selectedUsers.remove(token);
                ccvMessageRecipient.removeObject((UserModel)token);
            }
        }

        @Override
        public void onTokenRemoved(Object token) {
            // Clears the row's mark and the selection entry, then redraws the list so the row
            // shows as unselected.
            UserModel removedUser = (UserModel)token;
            removedUser.isSelected = false;
            selectedUsers.remove(removedUser);
            rvUsers.getAdapter().notifyDataSetChanged();
            manageAfterSelectedUserChanged();
        }
    };

    private void manageAfterSelectedUserChanged() {
        if (listener != null) {
            listener.afterManagingUsers();
        }
    }

    /**
     * Marks rows in the current list whose users are in selectedUsers, matched by UserModel
     * equality; it only sets marks, and onTokenRemoved clears them.
     */
    private void checkForSelectedUser() {
        List<UserModel> currentList = ((ChooseUsersRecyclerViewAdapter)rvUsers.getAdapter()).getData();
        if (selectedUsers.size() > 0) {
            for (UserModel item : selectedUsers) {
                if (currentList.contains(item)) {
                    int position = currentList.indexOf(item);
                    currentList.get(position).isSelected = true;
                }
            }
        }

        rvUsers.getAdapter().notifyDataSetChanged();
    }

    /**
     * Called after every change to the selection, whether from a row click or from a token
     * removal.
     */
    public interface AfterManagingUsers {
        void afterManagingUsers();
    }
}
