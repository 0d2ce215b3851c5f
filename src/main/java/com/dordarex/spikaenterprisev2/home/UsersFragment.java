/*
 * Shows a paged, searchable list of users. onCreateView wires the RecyclerView, adapter and
 * listeners, then fills the list from the fragment's own backup list, from data the host
 * HomeActivity kept, or by fetching page one. getUsers and searchUsers enqueue Retrofit calls
 * whose callbacks replace or append adapter data. The scroll listener requests the next page when
 * the end of the list is visible, and the text watcher waits for typing to pause before searching
 * or restoring the backup. The page counters, pagingInProgress, noMoreUsers and
 * backUpUsersWhenSearch are shared across these callbacks.
 */
package com.dordarex.spikaenterprisev2.home;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.adapters.UsersRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.models.UserListDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsItemClick;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UsersFragment extends BaseFragment {

    @Bind(R.id.rvUsers)
    RecyclerView rvUsers;
    @Bind(R.id.etSearchUsers)
    EditText etSearchUser;
    @Bind(R.id.pbLoadingUsers)
    ProgressBar pbLoadingUsers;
    @Bind(R.id.loadingUsersFragment)
    ProgressBar loadingUsersFragment;
    /**
     * Kept as a field so the scroll listener can read child count, item count and first visible
     * position from it.
     */
    private LinearLayoutManager layoutManager;
    /**
     * These three counts are refreshed on every downward scroll and only feed the end-of-list test
     * there.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisibleItems;
    /**
     * Size of the previous user page; getUsers compares each new page against it to detect the
     * last page.
     */
    int lastItemCount;

    /**
     * 1-based page of the unfiltered list; raised before a next-page request and lowered again if
     * that request fails.
     */
    private int currentPage = 1;
    /**
     * Page of the current search; every new query starts again at 1.
     */
    private int currentPageSearch = 1;
    /**
     * Used to delay searches; pending runnables are cancelled on each text change.
     */
    private Handler handlerForSearchTyping = new Handler();

    /**
     * Every unfiltered user loaded so far, in order; shown again when the search text is cleared
     * and reused if the view is rebuilt while this fragment instance survives.
     */
    private List<UserModel> backUpUsersWhenSearch = new ArrayList<>();

    public static UsersFragment newInstance() {
        UsersFragment fragment = new UsersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_users, container, false);
        // Binding must happen before any of the @Bind fields are used, or they are still null.
        ButterKnife.bind(this, rootView);
        layoutManager = new LinearLayoutManager(getActivity());
        rvUsers.setLayoutManager(layoutManager);
        // The adapter starts empty and gets its data from one of the three branches below.
        rvUsers.setAdapter(new UsersRecyclerViewAdapter(new ArrayList<UserModel>(), getActivity()));
        rvUsers.addOnScrollListener(onUsersScrollListener);
        ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setListener(onItemClickedListener);

        // The fragment kept its list from an earlier view, so no request is made and the
        // full-screen spinner is hidden at once.
        if (backUpUsersWhenSearch != null && backUpUsersWhenSearch.size() > 0) {
            ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(backUpUsersWhenSearch);
            loadingUsersFragment.setVisibility(View.GONE);
        } else if (getActivity() instanceof HomeActivity && ((HomeActivity) getActivity()).getUsersFragmentData() != null && ((HomeActivity) getActivity()).getUsersFragmentData().size() > 0) {
            ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(((HomeActivity) getActivity()).getUsersFragmentData());
            // Copying the activity's list into the backup lets a cleared search restore it, and
            // taking its page number makes the next scroll ask for the page after the last one
            // stored.
            backUpUsersWhenSearch.addAll(((HomeActivity) getActivity()).getUsersFragmentData());
            currentPage = ((HomeActivity) getActivity()).getUsersFragmentCurrentPage();
            loadingUsersFragment.setVisibility(View.GONE);
        } else {
            // With no stored data, page one is fetched and the full-screen spinner stays until the
            // response arrives.
            currentPage = 1;
            getUsers(false);
        }

        etSearchUser.addTextChangedListener(searchUsersTextWatcher);
        rvUsers.setOnTouchListener(onListTouch);

        return rootView;
    }

    /**
     * For getting users
     *
     * @param nextUser (When user scroll at the bottom of current users -> get data for next page)
     */

    private void getUsers(final boolean nextUser) {

        // Both CustomResponse flags take this value, so they are false for the first page and true
        // for later pages.
        boolean showError = false;
        if (nextUser) {
            // Raised before the call so it asks for the next page, e.g. page 2 after page 1;
            // onCustomFailed sets it back to 1.
            currentPage++;
            showError = true;
        }
        UsersRetroApiInterface retroApiInterface = getRetrofit().create(UsersRetroApiInterface.class);
        // Reads the token from UserSingleton's current user, so a user must already be set there.
        Call<UserListDataModel> call = retroApiInterface.getUsersList(currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<UserListDataModel>(getActivity(), showError, showError) {
            @Override
            public void onCustomSuccess(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomSuccess(call, response);
                // Hidden on every response, first page or later.
                loadingUsersFragment.setVisibility(View.GONE);
                UserListDataModel model = response.body();
                if (nextUser) {
                    ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).addData(model.data.list);
                    // Appended pages also go into the backup and to the activity with their page
                    // number, so both match the adapter.
                    backUpUsersWhenSearch.addAll(model.data.list);
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).addDataForUsersFragment(model.data.list, currentPage);
                    }
                    // Example: the first page had 20 users, so lastItemCount is 20; a later page
                    // of 7 gives 20 > 7, sets noMoreUsers and ends scroll paging, while a page of
                    // 20 or more only updates lastItemCount.
                    if (lastItemCount > model.data.list.size()) {
                        noMoreUsers = true;
                    } else {
                        lastItemCount = model.data.list.size();
                    }
                    // Clearing the flag lets the scroll listener request another page.
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                } else {
                    ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(model.data.list);
                    // A first-page load replaces the backup instead of appending, so
                    // refreshAllData does not duplicate users.
                    lastItemCount = model.data.list.size();
                    backUpUsersWhenSearch.clear();
                    backUpUsersWhenSearch.addAll(model.data.list);
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).addDataForUsersFragment(model.data.list, currentPage);
                    }
                }
            }

            @Override
            public void onCustomFailed(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomFailed(call, response);
                loadingUsersFragment.setVisibility(View.GONE);
                // A failed first load leaves currentPage as it is; a failed next page undoes the
                // increment and reopens paging.
                if (nextUser) {
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onTryAgain(call, response);
                if (nextUser) {
                    // The flag and footer spinner are set again because the failure path cleared
                    // them before the retry.
                    pagingInProgress = true;
                    pbLoadingUsers.setVisibility(View.VISIBLE);
                }
                // Retrying calls getUsers again with nextUser set, which increments currentPage
                // again after onCustomFailed took it back, so the same page is asked for.
                getUsers(nextUser);
            }

            @Override
            public void onNewToken() {
                // Without a HomeActivity host, nothing is reloaded here.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).reloadAllData();
                }
            }
        });
    }

    /**
     * For searching users
     *
     * @param nextUser (When user scroll at the bottom of current users -> get data for next page)
     */

    private void searchUsers(final String searchData, final boolean nextUser) {

        // A fresh query (nextUser false) always resets to page 1.
        if (nextUser) {
            currentPageSearch++;
        } else {
            currentPageSearch = 1;
        }
        UsersRetroApiInterface retroApiInterface = getRetrofit().create(UsersRetroApiInterface.class);
        Call<UserListDataModel> call = retroApiInterface.searchUsersList(currentPageSearch, searchData, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        // Search calls pass true for both flags, for the first page as well as later ones.
        call.enqueue(new CustomResponse<UserListDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomSuccess(call, response);
                UserListDataModel model = response.body();
                // Search results never enter the backup, so clearing the text brings back the
                // unfiltered list.
                if (nextUser) {
                    ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).addData(model.data.list);
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                } else {
                    ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(model.data.list);
                }
            }

            @Override
            public void onCustomFailed(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomFailed(call, response);
                if (nextUser) {
                    // Undoes the page increment so a later scroll asks for the same page again.
                    currentPageSearch--;
                    pagingInProgress = false;
                    pbLoadingUsers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onTryAgain(call, response);
                if (nextUser) {
                    pagingInProgress = true;
                    pbLoadingUsers.setVisibility(View.VISIBLE);
                }
                searchUsers(searchData, nextUser);
            }

            @Override
            public void onNewToken() {
                // On a token refresh, the same search page is run again. The user list instead
                // asks the activity to reload everything.
                if (nextUser) {
                    currentPageSearch--;
                }
                searchUsers(searchData, nextUser);
            }
        });
    }

    /**
     * Listener for any item click
     */

    private UsersRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new UsersRecyclerViewAdapter.OnItemClickedListener() {
        // A tap opens a chat with this user; a long press goes to UtilsItemClick.
        @Override
        public void onItemClicked(UserModel user) {
            ChatActivity.startChatActivityWithTargetUser(getActivity(), user, null, null, false, null);
        }

        @Override
        public void onItemLongClicked(UserModel user) {
            UtilsItemClick.onItemUserClick(user, getActivity());
        }
    };

    /**
     * For delay in searching (user is able to type multiple characters in search field)
     */
    int timeDelayed = 500;

    /**
     * Each change cancels the pending run and schedules a new one timeDelayed milliseconds (500)
     * later, so typing "abc" quickly sends a single search for "abc".
     */
    private TextWatcher searchUsersTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            handlerForSearchTyping.removeCallbacksAndMessages(null);
            handlerForSearchTyping.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The text is read when the runnable fires, not when it was scheduled; empty
                    // text restores the backup, or fetches page one if the backup is empty.
                    if (etSearchUser.getText().toString().length() == 0) {
                        if (backUpUsersWhenSearch.size() > 0) {
                            ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(backUpUsersWhenSearch);
                        } else {
                            getUsers(false);
                        }
                    } else {
                        searchUsers(etSearchUser.getText().toString(), false);
                    }
                }
            }, timeDelayed);
        }
    };

    /**
     * Used to hide keyboard when scroll
     */
    private View.OnTouchListener onListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the touch to the RecyclerView, so scrolling still works after
            // the keyboard is hidden.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                Utils.hideKeyboard(etSearchUser, getActivity());
            return false;
        }
    };


    /**
     * used for paging users
     */
    private boolean pagingInProgress = false;
    /**
     * Set by getUsers when a shorter page arrives and cleared only by refreshAllData.
     */
    private boolean noMoreUsers = false;
    private RecyclerView.OnScrollListener onUsersScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Once a short page has been seen, no further user pages are requested; search pages
            // are still requested.
            if (!noMoreUsers || etSearchUser.getText().toString().length() > 0) {
                // Upward scrolls and layout passes with dy of 0 never start a request.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (!pagingInProgress) {
                        // Example: 8 visible rows starting at position 12 of 20 gives 8 + 12 = 20
                        // >= 20, so a request starts; setting pagingInProgress first keeps later
                        // scroll events from starting another.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            pagingInProgress = true;
                            pbLoadingUsers.setVisibility(View.VISIBLE);
                            // The search text decides which list is paged, using the same scroll
                            // trigger.
                            if (etSearchUser.getText().toString().length() > 0) {
                                searchUsers(etSearchUser.getText().toString(), true);
                            } else {
                                getUsers(true);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * used for refreshing data
     */
    public void refreshAllData() {
        // Resetting the page and end flag before fetching page one lets paging start over; the
        // response replaces the adapter data and the backup.
        currentPage = 1;
        noMoreUsers = false;
        getUsers(false);
    }
}
