/*
 * Shows a paged list of groups that can be searched, and opens a chat when a group is tapped. On
 * view creation the list comes from the fragment's own backup, then from HomeActivity's cache, and
 * otherwise from a first-page request. Search text is debounced and sent as a separate paged
 * search. Scrolling to the bottom loads the next page of whichever list is showing, and
 * pagingInProgress keeps requests from overlapping. backUpGroupsWhenSearch keeps every unfiltered
 * page loaded so far, so clearing the search restores the list without a request.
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
import com.dordarex.spikaenterprisev2.adapters.GroupsRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.models.GroupDataModel;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Usage: group fragment in main activity
 */
public class GroupsFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView. loadingGroupsFragment covers the first load, and
     * pbLoadingGroups shows while a further page loads.
     */
    @Bind(R.id.rvGroups) RecyclerView rvGroups;
    @Bind(R.id.etSearchGroups) EditText etSearchGroups;
    @Bind(R.id.pbLoadingGroups) ProgressBar pbLoadingGroups;
    @Bind(R.id.loadingGroupsFragment) ProgressBar loadingGroupsFragment;

    private LinearLayoutManager layoutManager;
    /**
     * Page numbers start at 1. The search counter is kept apart so that searching never moves the
     * plain list's page.
     */
    private int currentPage = 1;
    private int currentPageSearch = 1;
    /**
     * Holds the pending delayed search runnable so a new keystroke can cancel it.
     */
    private Handler handlerForSearchTyping = new Handler();
    /**
     * Only the unfiltered list is added here, never search results. The field lives on the
     * fragment instance, so it can refill a recreated view.
     */
    private List<GroupModel> backUpGroupsWhenSearch = new ArrayList<>();

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);
        ButterKnife.bind(this, rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        rvGroups.setLayoutManager(layoutManager);
        rvGroups.setAdapter(new GroupsRecyclerViewAdapter(new ArrayList<GroupModel>(), getActivity()));
        rvGroups.addOnScrollListener(onGroupsScrollListener);
        ((GroupsRecyclerViewAdapter)rvGroups.getAdapter()).setListener(onItemClickedListener);

        // Sources are tried in order: this fragment's backup, then HomeActivity's cache, and only
        // then the network.
        if (backUpGroupsWhenSearch != null && backUpGroupsWhenSearch.size() > 0) {
            ((GroupsRecyclerViewAdapter)rvGroups.getAdapter()).setData(backUpGroupsWhenSearch);
            loadingGroupsFragment.setVisibility(View.GONE);
        } else if (getActivity() instanceof HomeActivity && ((HomeActivity)getActivity()).getGroupsFragmentData() != null &&
                ((HomeActivity)getActivity()).getGroupsFragmentData().size() > 0) {
            ((GroupsRecyclerViewAdapter) rvGroups.getAdapter()).setData(((HomeActivity) getActivity()).getGroupsFragmentData());
            backUpGroupsWhenSearch.addAll(((HomeActivity) getActivity()).getGroupsFragmentData());
            // Takes over the cache's page number so the next scroll asks for the page after the
            // cached ones.
            currentPage = (((HomeActivity)getActivity()).getGroupsFragmentCurrentPage());
            loadingGroupsFragment.setVisibility(View.GONE);
        } else {
            currentPage = 1;
            getGroups(false);
        }

        etSearchGroups.addTextChangedListener(searchGroupsTextWatcher);
        rvGroups.setOnTouchListener(onListTouch);

        return rootView;
    }

    private GroupsRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new GroupsRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(GroupModel group) {
            // Opens the chat screen for the tapped group.
            ChatActivity.startChatActivityWithGroupModel(getActivity(), group, null, null, false, null);
        }
    };

    /**
     * Debounce delay in milliseconds.
     */
    int timeDelayed = 500;

    private TextWatcher searchGroupsTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cancels the pending run so only the last edit within 500 ms acts. Typing "abc"
            // quickly sends one search, for "abc".
            handlerForSearchTyping.removeCallbacksAndMessages(null);
            handlerForSearchTyping.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With the box empty, the saved unfiltered list is shown again, and a request
                    // is made only if nothing was saved.
                    if (etSearchGroups.getText().toString().length() == 0) {
                        if (backUpGroupsWhenSearch.size() > 0) {
                            ((GroupsRecyclerViewAdapter)rvGroups.getAdapter()).setData(backUpGroupsWhenSearch);
                        } else {
                            getGroups(false);
                        }
                    } else {
                        // A changed query always starts from search page 1.
                        searchGroups(etSearchGroups.getText().toString(), false);
                    }
                }
            }, timeDelayed);
        }
    };

    private View.OnTouchListener onListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the RecyclerView still handle the touch for scrolling and
            // clicks.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Utils.hideKeyboard(etSearchGroups, getActivity());
            }
            return false;
        }
    };


    /** for pagination */
    private boolean pagingInProgress = false;
    /**
     * lastItemCount is the size of the last received plain-list page and is used to notice the end
     * of the data.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems, lastItemCount;
    private boolean noMoreGroups = false;

    private RecyclerView.OnScrollListener onGroupsScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Ignores upward or zero scrolls. noMoreGroups stops only plain-list paging, so search
            // results can still page further.
            if ((noMoreGroups && etSearchGroups.getText().toString().length() == 0) || dy <= 0) return;
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
            // Loads more once the last item is visible. With 10 visible children, first visible
            // position 15 and 25 items in all, 10 + 15 >= 25 triggers a load.
            if (!pagingInProgress && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                pagingInProgress = true;
                pbLoadingGroups.setVisibility(View.VISIBLE);
                if (etSearchGroups.getText().toString().length() > 0) {
                    searchGroups(etSearchGroups.getText().toString(), true);
                } else {
                    getGroups(true);
                }
            }
        }
    };

    /**
     * Paging requests move to the next page first and pass true for both CustomResponse flags,
     * while first-page requests pass false.
     */
    private void getGroups(final boolean nextGroups) {

        boolean showError = false;
        if (nextGroups) {
            currentPage++;
            showError = true;
        }

        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<GroupDataModel> call = retroApiInterface.getGroupList(currentPage,
                UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<GroupDataModel>(getActivity(), showError, showError) {
            @Override
            public void onCustomSuccess(Call<GroupDataModel> call, Response<GroupDataModel> response) {
                super.onCustomSuccess(call, response);

                // The first-load indicator is hidden after any reply.
                loadingGroupsFragment.setVisibility(View.GONE);

                final GroupDataModel model = response.body();

                // A further page is appended to the adapter, the backup and HomeActivity's cache,
                // with its page number.
                if (nextGroups) {
                    ((GroupsRecyclerViewAdapter) rvGroups.getAdapter()).addData(model.data.list);
                    backUpGroupsWhenSearch.addAll(model.data.list);
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).addDataForGroupsFragment(model.data.list, currentPage);

                    // A page smaller than the one before marks the end. Pages of 20, 20 and then 7
                    // set noMoreGroups at the 7.
                    if (lastItemCount > model.data.list.size()) noMoreGroups = true;
                    else lastItemCount = model.data.list.size();

                    // Clearing the flag lets the scroll listener ask again.
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                } else {
                    ((GroupsRecyclerViewAdapter)rvGroups.getAdapter()).setData(model.data.list);
                    lastItemCount = model.data.list.size();
                    backUpGroupsWhenSearch.clear();
                    backUpGroupsWhenSearch.addAll(model.data.list);
                    if (getActivity() instanceof HomeActivity)
                        ((HomeActivity) getActivity()).addDataForGroupsFragment(model.data.list, currentPage);
                }
            }

            @Override
            public void onCustomFailed(Call<GroupDataModel> call, Response<GroupDataModel> response) {
                super.onCustomFailed(call, response);
                loadingGroupsFragment.setVisibility(View.GONE);
                // Undoes the increment so the same page is asked for next time.
                if (nextGroups) {
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<GroupDataModel> call, Response<GroupDataModel> response) {
                super.onTryAgain(call, response);
                // Shows paging as running again, then repeats the request. For paging, getGroups
                // increments currentPage once more.
                if (nextGroups) {
                    pagingInProgress = true;
                    pbLoadingGroups.setVisibility(View.VISIBLE);
                }
                getGroups(nextGroups);
            }

            @Override
            public void onNewToken() {
                // After a new token, HomeActivity reloads all data instead of this call being
                // repeated.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).reloadAllData();
                }
            }
        });
    }

    /**
     * A new query resets to page 1 and paging advances the page. Results go only to the adapter,
     * never to the backup.
     */
    private void searchGroups(final String searchData, final boolean nextGroups) {
        if (nextGroups) {
            currentPageSearch++;
        } else {
            currentPageSearch = 1;
        }
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<GroupDataModel> call = retroApiInterface.searchGroupsList(currentPageSearch, searchData
                , UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<GroupDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<GroupDataModel> call, Response<GroupDataModel> response) {
                super.onCustomSuccess(call, response);
                final GroupDataModel model = response.body();

                if (nextGroups) {
                    ((GroupsRecyclerViewAdapter) rvGroups.getAdapter()).addData(model.data.list);
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                } else {
                    ((GroupsRecyclerViewAdapter) rvGroups.getAdapter()).setData(model.data.list);
                }
            }

            @Override
            public void onCustomFailed(Call<GroupDataModel> call, Response<GroupDataModel> response) {
                if (nextGroups) {
                    // Rolls back the page so a later scroll asks for the same search page.
                    currentPageSearch--;
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<GroupDataModel> call, Response<GroupDataModel> response) {
                super.onTryAgain(call, response);
                if (nextGroups) {
                    pagingInProgress = true;
                    pbLoadingGroups.setVisibility(View.VISIBLE);
                }
                searchGroups(searchData, nextGroups);
            }

            @Override
            public void onNewToken() {
                // After a token refresh the same search page is sent again.
                if (nextGroups) {
                    // Undoes this call's increment so the call below, which increments again, asks
                    // for the same page.
                    currentPageSearch--;
                }
                searchGroups(searchData, nextGroups);
            }
        });
    }

    /**
     * Restarts from page 1 and allows paging again. The first-page reply replaces the adapter data
     * and backup and resets lastItemCount.
     */
    public void refreshAllData() {
        currentPage = 1;
        noMoreGroups = false;
        getGroups(false);
    }

}
