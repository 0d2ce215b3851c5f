/*
 * Shows a paged list of chat rooms under a search box, and opens a chat when a room is tapped.
 * onCreateView fills the list from the local backup, from data cached in HomeActivity, or by
 * requesting a page of rooms. Edits in the search box are debounced and then either restore the
 * room list or start a search. Scrolling to the bottom appends the next page of whichever list is
 * showing. Room pages are gathered in backUpRoomsWhenSearch and passed to HomeActivity with their
 * page number so a new view can resume. pagingInProgress, noMoreRooms, lastItemCount and the two
 * page counters are shared by the scroll listener and the response callbacks.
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
import com.dordarex.spikaenterprisev2.adapters.RoomsRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.models.RoomDataModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RoomsFragment extends BaseFragment {

    /**
     * Takes no arguments, so every field starts at its declared default.
     */
    public static RoomsFragment newInstance() {
        RoomsFragment fragment = new RoomsFragment();
        return fragment;
    }
    @Bind(R.id.rvGroups) RecyclerView rvGroups;
    @Bind(R.id.etSearchGroups) EditText etSearchGroups;
    @Bind(R.id.pbLoadingGroups) ProgressBar pbLoadingGroups;
    @Bind(R.id.loadingGroupsFragment) ProgressBar loadingGroupsFragment;
    /**
     * Page number of the latest room request. getRooms raises it before asking for an appended
     * page and lowers it again if that request fails.
     */
    private int currentPage=1;
    /**
     * Page number used by searches. It goes back to 1 for each new search and rises by one for
     * each appended search page.
     */
    private int currentPageSearch=1;
    /**
     * Holds the pending delayed search, so a newer edit can cancel it.
     */
    private Handler handlerForSearchTyping = new Handler();
    /**
     * Collects every room page loaded by getRooms, never search results. Clearing the search can
     * then show the full list again without a request.
     */
    private List<RoomModel> backUpRoomsWhenSearch = new ArrayList<>();

    private RoomsRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new RoomsRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(RoomModel room) {
            // Opens the chat for the tapped room. All other arguments are passed as null or false.
            ChatActivity.startChatActivityWithRoomModel(getActivity(),room,null,null,false,null);
        }
    };

    /**
     * Debounce delay for search typing, in milliseconds.
     */
    int timeDelayed = 500;
    private TextWatcher searchRoomsTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Cancelling everything already queued means only the last edit in a burst runs. For
            // example, typing "abc" quickly queues three runnables, but only the one posted after
            // "c" runs, 500 ms later.
            handlerForSearchTyping.removeCallbacksAndMessages(null);
            handlerForSearchTyping.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the box when the runnable fires, not the Editable passed in, so the
                    // text used is the latest.
                    if (etSearchGroups.getText().toString().length() == 0) {
                        // With an empty box, the backed-up rooms are shown if there are any.
                        // Otherwise getRooms(false) requests currentPage, which is not reset to 1
                        // here.
                        if (backUpRoomsWhenSearch.size()>0) {
                            ((RoomsRecyclerViewAdapter) rvGroups.getAdapter()).setData(backUpRoomsWhenSearch);
                        } else {
                            getRooms(false);
                        }
                    } else {
                        // A non-empty query always starts a fresh search at page 1.
                        searchRooms(etSearchGroups.getText().toString(),false);
                    }
                }
            },timeDelayed);
        }
    };

    private View.OnTouchListener onListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard as soon as the list is touched. Returning false lets the
            // RecyclerView still handle the scroll or tap.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                Utils.hideKeyboard(etSearchGroups,getActivity());
            }
            return false;
        }
    };

    /**
     * True while an appended page is on its way, so repeated scroll events cannot start a second
     * request.
     */
    private boolean pagingInProgress = false;
    private boolean noMoreRooms = false;
    /**
     * Size of the last room page, which the next appended page is compared against.
     */
    int lastItemCount;
    private LinearLayoutManager layoutManager;
    int pastVisibleItems, visibleItemCount, totalItemCount;
    private RecyclerView.OnScrollListener onRoomsScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Once a short page has been seen, scrolling stops requesting more room pages until
            // the fields are reset; search pages are still requested.
            if (!noMoreRooms || etSearchGroups.getText().toString().length() > 0) {
                // Only downward scrolling can trigger paging.
                if (dy > 0)
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // Loads more once the last item is on screen. For example, 5 visible children
                    // starting at position 15 in 20 items gives 15 + 5 = 20 >= 20, so the next
                    // page is requested.
                    if (!pagingInProgress && ( (visibleItemCount + pastVisibleItems) >= totalItemCount) )
                    {
                        pagingInProgress = true;
                        pbLoadingGroups.setVisibility(View.VISIBLE);
                        // Which list to extend is decided by the search text at the moment of the
                        // scroll.
                        if (etSearchGroups.getText().toString().length()>0) {
                            searchRooms(etSearchGroups.getText().toString(),true);
                        } else {
                            getRooms(true);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before any of them is used below.
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);
        ButterKnife.bind(this,rootView);

        // Kept in a field because the scroll listener reads item counts from it.
        layoutManager = new LinearLayoutManager(getActivity());
        rvGroups.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled by one of the three branches below.
        rvGroups.setAdapter(new RoomsRecyclerViewAdapter(new ArrayList<RoomModel>(), getActivity()));
        rvGroups.addOnScrollListener(onRoomsScrollListener);
        ((RoomsRecyclerViewAdapter)rvGroups.getAdapter()).setListener(onItemClickedListener);

        // A non-empty backup is shown as it is, with no request and currentPage unchanged.
        if (backUpRoomsWhenSearch!=null && backUpRoomsWhenSearch.size()>0) {
            ((RoomsRecyclerViewAdapter)rvGroups.getAdapter()).setData(backUpRoomsWhenSearch);
            // Takes the activity's cached rooms and page number, and copies the rooms into the
            // backup so clearing a search restores them.
            loadingGroupsFragment.setVisibility(View.GONE);
        } else if (getActivity() instanceof HomeActivity && ((HomeActivity)getActivity()).getRoomsFragmentData()!=null && ((HomeActivity)getActivity()).getRoomsFragmentData().size()>0) {
            ((RoomsRecyclerViewAdapter)rvGroups.getAdapter()).setData(((HomeActivity)getActivity()).getRoomsFragmentData());
            backUpRoomsWhenSearch.addAll( ((HomeActivity)getActivity()).getRoomsFragmentData() );
            currentPage = ((HomeActivity)getActivity()).getRoomsFragmentCurrentPage();
            loadingGroupsFragment.setVisibility(View.GONE);
        } else {
            // With nothing cached, the first page is fetched, replacing the empty list.
            currentPage = 1;
            getRooms(false);
        }

        // The search listener and the list's touch listener are attached only after the initial
        // data is set.
        etSearchGroups.addTextChangedListener(searchRoomsTextWatcher);
        etSearchGroups.setHint(getString(R.string.search_rooms));
        rvGroups.setOnTouchListener(onListTouch);

        return rootView;
    }

    /**
     * Loads one page of rooms; nextRooms appends the next page, otherwise currentPage is
     * requested and the list replaced. Errors are shown to the user only for appended pages.
     */
    private void getRooms(final boolean nextRooms) {
        boolean showError = false;
        // Only appended pages raise the page number and turn on the CustomResponse flags. The
        // first load and reloads pass false for both.
        if (nextRooms) {
            currentPage++;
            showError = true;
        }
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        // Sends the user's token and device UUID from UserSingleton with each request.
        Call<RoomDataModel> call = retroApiInterface.getRoomList(currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(),showError, showError) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);
                // The full-screen loader is hidden on any success, whether the page was appended
                // or replaced the list.
                loadingGroupsFragment.setVisibility(View.GONE);
                RoomDataModel model = response.body();
                // An appended page is added to the adapter, the backup and the activity cache
                // together, so all three stay in step.
                if (nextRooms) {
                    ((RoomsRecyclerViewAdapter) rvGroups.getAdapter()).addData(model.data.list);
                    backUpRoomsWhenSearch.addAll(model.data.list);
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).addDataForRoomsFragment(model.data.list, currentPage);
                    }
                    // A page smaller than the one before it is taken as the last; e.g. 20 then 7
                    // sets noMoreRooms, while an equal or larger page updates the size to compare
                    // against.
                    if (lastItemCount > model.data.list.size()) {
                        noMoreRooms = true;
                    } else {
                        lastItemCount = model.data.list.size();
                    }
                    // Cleared here and in onCustomFailed, so scrolling can request the next page
                    // again.
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                } else {
                    ((RoomsRecyclerViewAdapter) rvGroups.getAdapter()).setData(model.data.list);
                    lastItemCount = model.data.list.size();
                    backUpRoomsWhenSearch.clear();
                    backUpRoomsWhenSearch.addAll(model.data.list);
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).addDataForRoomsFragment(model.data.list, currentPage);
                    }
                }
            }

            @Override
            public void onCustomFailed(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomFailed(call, response);
                loadingGroupsFragment.setVisibility(View.GONE);
                if (nextRooms) {
                   // Undoes the increment made before the request, so the next scroll asks for the
                   // same page again.
                   currentPage--;
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onTryAgain(call, response);
                if (nextRooms) {
                    // Turns the paging flag and spinner back on before repeating the request.
                    pagingInProgress = true;
                    pbLoadingGroups.setVisibility(View.VISIBLE);
                }
                // Retrying calls getRooms again, which increments currentPage a second time for
                // appended pages.
                getRooms(nextRooms);
            }

            @Override
            public void onNewToken() {
                // On a new token, the whole activity reloads rather than this request being
                // repeated.
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).reloadAllData();
                }
            }
        });
    }

    private void searchRooms (final String searchData, final boolean nextRooms) {
        // New searches start at page 1, and appended ones ask for the next page.
        if (nextRooms) {
            currentPageSearch++;
        } else {
            currentPageSearch = 1;
        }
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<RoomDataModel> call = retroApiInterface.searchRoomsList(currentPageSearch, searchData,UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        // Both CustomResponse flags are true for every search, including the first page.
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(),true,true) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);
                // Search results go only to the adapter, never to the backup or the activity.
                // Clearing the query therefore brings back the last room list.
                RoomDataModel model = response.body();
                if (nextRooms) {
                    ((RoomsRecyclerViewAdapter)rvGroups.getAdapter()).addData(model.data.list);
                    // pagingInProgress is reset after an appended page succeeds or fails, the same
                    // as in getRooms.
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                } else {
                    ((RoomsRecyclerViewAdapter)rvGroups.getAdapter()).setData(model.data.list);
                }
            }

            @Override
            public void onCustomFailed(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                if (nextRooms) {
                    // Rolls back the search page so a later scroll retries the same page.
                    currentPageSearch--;
                    pagingInProgress = false;
                    pbLoadingGroups.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onTryAgain(call, response);
                if (nextRooms) {
                    pagingInProgress = true;
                    pbLoadingGroups.setVisibility(View.VISIBLE);
                }
                searchRooms(searchData, nextRooms);
            }

            @Override
            public void onNewToken() {
                // After a new token the same search page is repeated, unlike getRooms which
                // delegates to the activity.
                if (nextRooms) {
                    // For example, if page 3 hit a new token, 3 becomes 2 here and the repeated
                    // call raises it back to 3.
                    currentPageSearch--;
                }
                searchRooms(searchData, nextRooms);
            }
        });
    }

    /**
     * Resets the room page to 1, clears noMoreRooms and reloads. The list and backup are replaced,
     * but lastItemCount and pagingInProgress are left as they are.
     */
    public void refreshAllData() {
        currentPage = 1;
        noMoreRooms = false;
        getRooms(false);
    }
}
