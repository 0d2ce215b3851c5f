/*
 * Builds a tab strip, the recent chat list and a hidden search panel. Tab choices go through
 * showPage, which stores the page in UserSingleton, so the last tab comes back when the view is
 * created again. The recent list is first filled from RecentJsonDB and then from server page 1.
 * Every server page is saved into the database, and the database callback redraws the adapter.
 * Scrolling to the end asks for the next page, and local broadcasts trigger a reread or a refetch.
 * HomeActivity drives the toolbar and the calls badge through the public methods, and a null
 * rvRecent tells every async callback that the view is gone.
 */
package com.dordarex.spikaenterprisev2.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.CreateRoomOrConversationActivity;
import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;
import com.dordarex.spikaenterprisev2.dialogs.CustomDialog;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.RecentDataModel;
import com.dordarex.spikaenterprisev2.models.RecentModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;
import com.dordarex.spikaenterprisev2.utils.UtilsItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Messages page of HomeActivity, with tabs: recent chats (shown here, with the message search),
 * users, groups, rooms and the call log (child fragments). The recent chats are shown from the
 * local RecentJsonDB, which every server page of the history is saved into first. Settings are a
 * page of their own in HomeActivity.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Page numbers are also indexes into TAB_IDS and tabs. Pages 1 to 4 also end their child
     * fragment tags, so the call log is tagged HOME_PAGE_4.
     */
    private static final int PAGE_RECENT = 0;
    private static final int PAGE_USERS = 1;
    private static final int PAGE_GROUPS = 2;
    private static final int PAGE_ROOMS = 3;
    private static final int PAGE_CALLS = 4;
    /**
     * Must stay in page order: tab i switches to page i.
     */
    private static final int[] TAB_IDS = {R.id.tvTabRecent, R.id.tvTabUsers, R.id.tvTabGroups, R.id.tvTabRooms, R.id.tvTabCalls};
    private static final String PAGE_TAG = "HOME_PAGE_";
    private static final String SEARCH_TAG = "HOME_SEARCH";

    /**
     * Replaced with a fresh array in onDestroyView, so that views from a destroyed layout are not
     * kept.
     */
    private View[] tabs = new View[TAB_IDS.length];
    private View llHomeRecent;
    private RecyclerView rvRecent;
    private ProgressBar pbLoadingRecent;
    private ProgressBar pbPagingRecent;
    private TextView tvNoRecent;
    private EditText etSearchMessages;
    private View flHomeSearch;
    private TextView tvMissedCallsCount;

    /**
     * Set only when the attached context is an Activity; it stays null otherwise, and
     * reloadSettings then does nothing.
     */
    private Activity host;
    private RecentAdapter recentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * The last page fetched successfully. Scrolling asks for the page after it, and a page 1
     * refresh resets it to 1.
     */
    private int currentRecentPage = 1;
    /**
     * Set by the scroll listener before a page request, and cleared on success or failure, so that
     * only one page request runs at a time.
     */
    private boolean pagingInProgress = false;
    /**
     * Set when a page comes back empty, and reset by a successful page 1. While it is set,
     * scrolling fetches nothing.
     */
    private boolean noMoreRecent = false;
    private int missedCallsCount = 0;
    /**
     * A request to open settings that arrived while the fragment was not resumed. onResume carries
     * it out.
     */
    private boolean goToSettingsWhenShown = false;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that reloadSettings can reach the activity's fragment manager.
        if (context instanceof Activity) host = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        for (int i = 0; i < TAB_IDS.length; i++) {
            // A final copy, so each click listener keeps its own page index.
            final int page = i;
            tabs[i] = view.findViewById(TAB_IDS[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePageToPosition(page);
                }
            });
        }
        llHomeRecent = view.findViewById(R.id.llHomeRecent);
        rvRecent = (RecyclerView) view.findViewById(R.id.rvRecent);
        pbLoadingRecent = (ProgressBar) view.findViewById(R.id.pbLoadingRecent);
        pbPagingRecent = (ProgressBar) view.findViewById(R.id.pbPagingRecent);
        tvNoRecent = (TextView) view.findViewById(R.id.tvNoRecent);
        etSearchMessages = (EditText) view.findViewById(R.id.etSearchMessages);
        flHomeSearch = view.findViewById(R.id.flHomeSearch);
        tvMissedCallsCount = (TextView) view.findViewById(R.id.tvMissedCallsCount);

        layoutManager = new LinearLayoutManager(getActivity());
        rvRecent.setLayoutManager(layoutManager);
        recentAdapter = new RecentAdapter();
        rvRecent.setAdapter(recentAdapter);
        rvRecent.addOnScrollListener(onRecentScrollListener);

        etSearchMessages.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    openSearch(etSearchMessages.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // The message search lives over the recent list and is kept for the life of the view.
        if (getChildFragmentManager().findFragmentByTag(SEARCH_TAG) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.flHomeSearch, SearchFragment.newInstance(), SEARCH_TAG).commit();
        }

        // These receivers are registered per view and unregistered in onDestroyView, so each view
        // holds one registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(recentChangedReceiver,
                new IntentFilter("REFRESHED_RECENT_FROM_PUSH_IN_BACKGROUND"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageInChatReceiver,
                new IntentFilter("NEW_MESSAGE_IN_CHAT"));

        showMissedCalls();
        // Reapplies the page stored in the singleton. The views are already found at this point,
        // so the tabs and child fragments are set up too.
        showPage(UserSingleton.getInstance().activePagerInHomeFragment);

        // Saved chats show at once; the server page 1 then goes into the database and redraws the
        // list.
        loadRecentFromDatabase();
        getRecent(1);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to a visible calls tab counts its missed calls as seen.
        if (UserSingleton.getInstance().activePagerInHomeFragment == PAGE_CALLS) markMissedCallsSeen();
        if (goToSettingsWhenShown) openSettingsPage();
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the view is torn down, so a late broadcast cannot touch cleared
        // views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(recentChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageInChatReceiver);
        super.onDestroyView();
        // Nulling rvRecent marks the view as gone; showPage, getPage and every network or database
        // callback here check it before touching views.
        rvRecent = null;
        tabs = new View[TAB_IDS.length];
    }

    //region pages

    public void changePageToRecent() {
        changePageToPosition(PAGE_RECENT);
    }

    /**
     * Settings are HomeActivity's own page, opened the way its sidebar opens them.
     */
    public void changePageToSettings() {
        // While the fragment is not resumed, the request waits in goToSettingsWhenShown until
        // onResume.
        if (isResumed()) openSettingsPage();
        else goToSettingsWhenShown = true;
    }

    public void changePageToPosition(int position) {
        // Positions outside 0 to 4 are ignored, for example -1 or 5.
        if (position < PAGE_RECENT || position > PAGE_CALLS) return;
        // An open search or call picker is closed first, so it does not stay over the new page.
        if (isSearchOpened()) hideSearch();
        if (isPickUserForCallOpened()) closePickCallUser();
        showPage(position);
        // Only when resumed; otherwise onResume marks them once the calls tab is visible.
        if (position == PAGE_CALLS && isResumed()) markMissedCallsSeen();
    }

    public void gotoMissedCall() {
        changePageToPosition(PAGE_CALLS);
    }

    private void openSettingsPage() {
        // Cleared first, so a later onResume does not open settings a second time.
        goToSettingsWhenShown = false;
        if (getActivity() == null) return;
        final View settingsButton = getActivity().findViewById(R.id.ibSidebarSettings);
        if (settingsButton != null) {
            // The click is queued on the button's UI thread instead of running inside the current
            // call. If the activity has no such button, nothing happens.
            settingsButton.post(new Runnable() {
                @Override
                public void run() {
                    settingsButton.performClick();
                }
            });
        }
    }

    /**
     * Shows one tab; the child fragments of the other tabs are only hidden, so they keep their
     * lists. Before the view exists only the choice is kept.
     */
    private void showPage(int page) {
        // Stored before the view check, so a choice made with no view is applied when onCreateView
        // calls showPage with the stored page.
        UserSingleton.getInstance().activePagerInHomeFragment = page;
        if (rvRecent == null) return;

        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setActivated(i == page);
        }
        llHomeRecent.setVisibility(page == PAGE_RECENT ? View.VISIBLE : View.GONE);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Page 0 has no child fragment, because its list is llHomeRecent, so the loop starts at
        // PAGE_USERS; choosing page 0 hides all four children.
        for (int i = PAGE_USERS; i <= PAGE_CALLS; i++) {
            Fragment fragment = fm.findFragmentByTag(PAGE_TAG + i);
            if (i == page) {
                // A page fragment is created the first time its tab is chosen and is only shown or
                // hidden after that.
                if (fragment == null) transaction.add(R.id.flHomePages, createPage(i), PAGE_TAG + i);
                else transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Run at once when possible, so the page can be used right after it is chosen.
        if (isResumed()) transaction.commitNow();
        else transaction.commit();

        setToolbarForPage(page);
    }

    private BaseFragment createPage(int page) {
        switch (page) {
            case PAGE_USERS:
                return UsersFragment.newInstance();
            case PAGE_GROUPS:
                return GroupsFragment.newInstance();
            case PAGE_ROOMS:
                return RoomsFragment.newInstance();
            default:
                // The default branch covers PAGE_CALLS; showPage only passes 1 to 4 here.
                return CallLogsFragment.newInstance();
        }
    }

    private void setToolbarForPage(int page) {
        if (!(getActivity() instanceof HomeActivity)) return;
        HomeActivity activity = (HomeActivity) getActivity();
        switch (page) {
            case PAGE_RECENT:
                activity.setRecentToolbar();
                activity.setTitle(getString(R.string.messages));
                break;
            case PAGE_USERS:
                activity.setUsersToolbar();
                activity.setTitle(getString(R.string.users));
                break;
            case PAGE_GROUPS:
                activity.setGroupsToolbar();
                activity.setTitle(getString(R.string.groups));
                break;
            case PAGE_ROOMS:
                // Rooms reuse the groups toolbar and change only the title.
                activity.setGroupsToolbar();
                activity.setTitle(getString(R.string.rooms));
                break;
            default:
                activity.setCallsToolbar();
                activity.setTitle(getString(R.string.calls));
                break;
        }
    }

    /**
     * The page fragment of a tab, when it exists and has its view.
     */
    private Fragment getPage(int page) {
        if (rvRecent == null) return null;
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PAGE_TAG + page);
        // Also null when the fragment exists but has no view yet, so callers skip their cast and
        // call.
        return fragment != null && fragment.getView() != null ? fragment : null;
    }

    //endregion

    //region toolbar

    /**
     * Recent: start a new conversation or room. Calls: pick a user to call.
     */
    public void onRightToolbarClicked() {
        int page = UserSingleton.getInstance().activePagerInHomeFragment;
        if (page == PAGE_RECENT) {
            // Needs a live activity; without one the click does nothing.
            if (getActivity() != null) CreateRoomOrConversationActivity.startActivityWithConversation(getActivity());
        } else if (page == PAGE_CALLS) {
            CallLogsFragment callLogs = (CallLogsFragment) getPage(PAGE_CALLS);
            if (callLogs != null) callLogs.showPickUserView();
        }
    }

    /**
     * Recent: mark every chat as read. Calls: mark the missed calls as seen, or delete every call.
     */
    public void onSubRightToolbarClicked() {
        int page = UserSingleton.getInstance().activePagerInHomeFragment;
        if (page == PAGE_RECENT) {
            markAllRecentAsRead();
        } else if (page == PAGE_CALLS) {
            final CallLogsFragment callLogs = (CallLogsFragment) getPage(PAGE_CALLS);
            if (callLogs == null) return;
            // A null title hides the title row, so only the three options show.
            CustomDialog dialog = CustomDialog.startDialog(getActivity(), null);
            dialog.addTextAndClickListener(true, getString(R.string.mark_missed_calls_seen), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    // Clears the new missed calls, then refreshes the call log and its count.
                    callLogs.removeNewMissedCalls();
                    callLogs.refreshNewMissedCall();
                }
            });
            dialog.addTextAndClickListener(true, getString(R.string.delete_all_calls), new CustomDialog.OnItemClickedListener() {
                @Override
                public void onClicked(Dialog dialog) {
                    callLogs.clearAllLogs();
                }
            });
            // The null listener makes this a plain close; CustomDialog dismisses before it checks
            // the listener.
            dialog.addTextAndClickListener(false, getString(R.string.cancel), ContextCompat.getColor(getActivity(), R.color.red_color), null);
        }
    }

    //endregion

    //region search and call picker

    private void openSearch(String text) {
        // Empty queries are ignored; the caller trims the text first, so a query of spaces is
        // ignored too.
        if (TextUtils.isEmpty(text)) return;
        SearchFragment search = (SearchFragment) getChildFragmentManager().findFragmentByTag(SEARCH_TAG);
        // Without the search fragment's view the query is dropped and the panel stays hidden.
        if (search == null || search.getView() == null) return;
        Utils.hideKeyboard(etSearchMessages, getActivity());
        // The panel is made visible before the search starts, so isSearchOpened is already true
        // when results arrive.
        flHomeSearch.setVisibility(View.VISIBLE);
        search.startSearchMessages(text);
    }

    public boolean isSearchOpened() {
        // The rvRecent check makes this false once the view is destroyed, because flHomeSearch is
        // never nulled.
        return flHomeSearch != null && rvRecent != null && flHomeSearch.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the forward picker of the search first when it is open, else the search itself.
     */
    public void closeSearch() {
        if (flHomeSearch == null) return;
        SearchFragment search = (SearchFragment) getChildFragmentManager().findFragmentByTag(SEARCH_TAG);
        // Returns after closing only the picker, so each call closes one layer: first the picker,
        // then the search.
        if (search != null && search.isChooseUserOpened && search.rlChooseUserView != null) {
            search.rlChooseUserView.setVisibility(View.GONE);
            search.isChooseUserOpened = false;
            return;
        }
        hideSearch();
    }

    /**
     * Expects the views to exist; its callers check isSearchOpened or flHomeSearch first.
     */
    private void hideSearch() {
        SearchFragment search = (SearchFragment) getChildFragmentManager().findFragmentByTag(SEARCH_TAG);
        if (search != null && search.rlChooseUserView != null) {
            search.rlChooseUserView.setVisibility(View.GONE);
            search.isChooseUserOpened = false;
        }
        flHomeSearch.setVisibility(View.GONE);
        // Clearing the field means the next search starts from an empty query.
        etSearchMessages.setText("");
        Utils.hideKeyboard(etSearchMessages, getActivity());
    }

    public boolean isPickUserForCallOpened() {
        CallLogsFragment callLogs = (CallLogsFragment) getPage(PAGE_CALLS);
        return callLogs != null && callLogs.isPickUserViewIsOpened();
    }

    public void closePickCallUser() {
        CallLogsFragment callLogs = (CallLogsFragment) getPage(PAGE_CALLS);
        if (callLogs != null) callLogs.closePickUserView();
    }

    //endregion

    //region calls

    /**
     * Number of missed calls not seen yet, shown on the calls tab.
     */
    public void manageMissedCalls(int count) {
        // The count is kept even with no view; onCreateView calls showMissedCalls, which shows it
        // later.
        missedCallsCount = count;
        showMissedCalls();
    }

    private void showMissedCalls() {
        if (tvMissedCallsCount == null) return;
        tvMissedCallsCount.setText(String.valueOf(missedCallsCount));
        // A count of zero hides the badge.
        tvMissedCallsCount.setVisibility(missedCallsCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * While the calls tab is shown its missed calls count as seen; the call log clears their
     * highlight a moment later and refreshes the count.
     */
    private void markMissedCallsSeen() {
        CallLogsFragment callLogs = (CallLogsFragment) getPage(PAGE_CALLS);
        // Does nothing when the call log has no view yet.
        if (callLogs != null) callLogs.refreshNewMissedCall();
    }

    //endregion

    //region reload

    /**
     * A new message arrived: the recent chats are fetched again.
     */
    public void refreshData() {
        // Skipped once the view or activity is gone, since the request updates views and needs the
        // activity.
        if (rvRecent == null || getActivity() == null) return;
        getRecent(1);
    }

    /**
     * Everything is fetched again, e.g. after a new token.
     */
    public void reloadAllData() {
        // Tabs that were never opened have no fragment and are skipped; only pages with a view
        // refetch.
        refreshData();
        Fragment page = getPage(PAGE_USERS);
        if (page != null) ((UsersFragment) page).refreshAllData();
        page = getPage(PAGE_GROUPS);
        if (page != null) ((GroupsFragment) page).refreshAllData();
        page = getPage(PAGE_ROOMS);
        if (page != null) ((RoomsFragment) page).refreshAllData();
        page = getPage(PAGE_CALLS);
        if (page != null) ((CallLogsFragment) page).refreshAllData();
    }

    /**
     * The profile was fetched from the server: the settings page shows it again when it is open.
     */
    public void reloadSettings() {
        // The settings fragment belongs to the activity, not to this fragment, and is found by its
        // class name as tag.
        if (!(host instanceof FragmentActivity)) return;
        Fragment settings = ((FragmentActivity) host).getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getName());
        if (settings instanceof SettingsFragment && settings.getView() != null) {
            ((SettingsFragment) settings).refreshUserData();
        }
    }

    //endregion

    //region recent

    private BroadcastReceiver recentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRecentFromDatabase();
        }
    };

    private BroadcastReceiver newMessageInChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * Shared by the database read and by every addRecentList write, so each save redraws the whole
     * list.
     */
    private RecentJsonDB.OnDatabaseFinish showRecentListener = new RecentJsonDB.OnDatabaseFinish() {
        @Override
        public void onGetRecent(List<RecentModel> list) {
            if (rvRecent == null) return;
            recentAdapter.setData(list);
            // The loader hides only once there are rows. On a first launch the empty database read
            // leaves the loader up and the empty text hidden. When the server then also returns
            // nothing, success hides the loader, and the write's callback with zero rows shows the
            // empty text.
            if (list.size() > 0) pbLoadingRecent.setVisibility(View.GONE);
            tvNoRecent.setVisibility(list.size() == 0 && pbLoadingRecent.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    };

    private void loadRecentFromDatabase() {
        RecentJsonDB.getAllRecentAsync(showRecentListener);
    }

    /**
     * Fetches one page of the history, saves it and shows everything saved. Page 1 refreshes, later
     * pages come from scrolling to the end.
     */
    private void getRecent(final int page) {
        // One request per call. page is 1 for a refresh, or currentRecentPage + 1 when paging.
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<RecentDataModel> call = retroApiInterface.getUserHistory(page, UserSingleton.getInstance().getUser().myToken,
                UserSingleton.getUUID(getActivity()));
        // Errors are shown only for paging; the first load keeps the full-screen loader instead.
        call.enqueue(new CustomResponse<RecentDataModel>(getActivity(), page > 1, page > 1) {
            @Override
            public void onCustomSuccess(Call<RecentDataModel> call, Response<RecentDataModel> response) {
                super.onCustomSuccess(call, response);
                if (rvRecent == null) return;
                // A body without data or list counts as an empty page.
                List<RecentModel> list = response.body().data != null && response.body().data.list != null ?
                        response.body().data.list : new ArrayList<RecentModel>();
                // A page 1 refresh also resets the paging position, so later scrolling fetches
                // page 2 again.
                currentRecentPage = page;
                if (page == 1) noMoreRecent = false;
                // For example, page 3 coming back empty stops scroll paging until a page 1 refresh
                // succeeds.
                if (list.size() == 0) noMoreRecent = true;
                pagingInProgress = false;
                pbPagingRecent.setVisibility(View.GONE);
                pbLoadingRecent.setVisibility(View.GONE);
                // The page is saved into the database; its callback then shows the saved chats.
                RecentJsonDB.addRecentList(list, showRecentListener);
            }

            @Override
            public void onCustomFailed(Call<RecentDataModel> call, Response<RecentDataModel> response) {
                super.onCustomFailed(call, response);
                afterRecentFailed();
            }

            @Override
            public void onFailure(Call<RecentDataModel> call, Throwable t) {
                super.onFailure(call, t);
                afterRecentFailed();
            }

            @Override
            public void onTryAgain(Call<RecentDataModel> call, Response<RecentDataModel> response) {
                super.onTryAgain(call, response);
                // Retries the same page number, but only while the view exists.
                if (rvRecent != null) getRecent(page);
            }

            @Override
            public void onNewToken() {
                // The same request is sent again with the new token.
                if (rvRecent != null) getRecent(page);
            }
        });
    }

    /**
     * pagingInProgress is cleared so that a later scroll can try the page again.
     */
    private void afterRecentFailed() {
        if (rvRecent == null) return;
        pagingInProgress = false;
        pbPagingRecent.setVisibility(View.GONE);
        pbLoadingRecent.setVisibility(View.GONE);
        // The empty text shows only when no rows are displayed, for example when the first load
        // fails on an empty database.
        tvNoRecent.setVisibility(recentAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private RecyclerView.OnScrollListener onRecentScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward scrolls and layout passes with dy of 0 never trigger a fetch.
            if (noMoreRecent || pagingInProgress || dy <= 0) return;
            // True once the last item is on screen. For example, with 20 items, the first visible
            // at 12 and 8 children on screen, 8 + 12 >= 20 starts a fetch.
            if (layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()) {
                // Set before the request, so further scroll events skip until it ends.
                pagingInProgress = true;
                pbPagingRecent.setVisibility(View.VISIBLE);
                getRecent(currentRecentPage + 1);
            }
        }
    };

    private void markAllRecentAsRead() {
        List<RecentModel> unread = new ArrayList<>();
        // Changes the shown models in place, so the rows read 0 once the write's callback redraws
        // them.
        for (RecentModel recent : recentAdapter.data) {
            if (recent.unreadCount > 0) {
                recent.unreadCount = 0;
                unread.add(recent);
                // One read request is sent to the server for each unread chat.
                readHistory(recent);
            }
        }
        // Only the changed chats are saved; when there are none, nothing is written.
        if (unread.size() > 0) RecentJsonDB.addRecentList(unread, showRecentListener);
    }

    private void readHistory(final RecentModel recent) {
        UserModel me = UserSingleton.getInstance().getUser();
        String roomId = null;
        // chatType 1 takes the user, 2 the group and 3 the room. Any other type, or a missing
        // model, gives no room id and sends nothing.
        if (recent.chatType == 1 && recent.user != null) roomId = Utils.generateRoomIdWithMe(recent.user, me.created, me._id);
        else if (recent.chatType == 2 && recent.group != null) roomId = Utils.generateRoomIdWithGroup(recent.group);
        else if (recent.chatType == 3 && recent.room != null) roomId = Utils.generateRoomIdWithRoom(recent.room);
        if (roomId == null) return;

        HashMap<String, String> param = new HashMap<>();
        param.put("userID", me._id);
        param.put("roomID", roomId);
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<BaseModel> call = retroApiInterface.readHistory(param, me.myToken, UserSingleton.getUUID(getActivity()));
        // Both flags are false, so nothing is shown on error; after a new token the same chat is
        // sent again.
        call.enqueue(new CustomResponse<BaseModel>(getActivity(), false, false) {
            @Override
            public void onNewToken() {
                if (rvRecent != null) readHistory(recent);
            }
        });
    }

    private void onRecentLongClicked(RecentModel recent) {
        CustomDialog dialog = CustomDialog.startDialog(getActivity(), null);
        // The options from UtilsItemClick come first, and cancel is added last, in red.
        UtilsItemClick.addToRecentIfModelIsUser(recent, getActivity(), dialog, null);
        dialog.addTextAndClickListener(false, getString(R.string.cancel), ContextCompat.getColor(getActivity(), R.color.red_color), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> {

        List<RecentModel> data = new ArrayList<>();

        void setData(List<RecentModel> list) {
            // Keeps its own copy, so later changes to the caller's list do not change the rows.
            // Null becomes an empty list.
            data = list != null ? new ArrayList<>(list) : Collections.<RecentModel>emptyList();
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final RecentModel recent = data.get(position);
            String name = null;
            String url = null;
            // The group avatar is the fallback for every chat that is not a one-to-one chat with a
            // user.
            int defaultAvatar = R.drawable.avatar_group;
            if (recent.chatType == 1 && recent.user != null) {
                name = recent.user.name;
                url = Utils.getAvatarUrl(recent.user);
                defaultAvatar = R.drawable.avatar_male;
            } else if (recent.chatType == 2 && recent.group != null) {
                name = recent.group.name;
                url = Utils.getGroupUrl(recent.group);
            } else if (recent.chatType == 3 && recent.room != null) {
                name = recent.room.name;
                url = Utils.getRoomUrl(recent.room);
            }
            // A missing or empty name shows the no_name text.
            holder.name.setText(TextUtils.isEmpty(name) ? getString(R.string.no_name) : name);
            UtilsImage.setImageWithLoader(holder.avatar, defaultAvatar, holder.pbAvatar, url);
            holder.lastMessage.setText(recent.lastMessage != null ?
                    Utils.generateLastMessageText(recent.lastMessage, holder.itemView.getResources()) : "");
            holder.unread.setText(String.valueOf(recent.unreadCount));
            holder.unread.setVisibility(recent.unreadCount > 0 ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chat for this row's model; nothing happens once the fragment has
                    // lost its activity.
                    if (getActivity() != null) ChatActivity.startChatActivityWithRecentModel(getActivity(), recent, null, null, false);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getActivity() != null) onRecentLongClicked(recent);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            ProgressBar pbAvatar;
            TextView name, lastMessage, unread;

            ViewHolder(View v) {
                super(v);
                avatar = (ImageView) v.findViewById(R.id.ivRecentAvatar);
                pbAvatar = (ProgressBar) v.findViewById(R.id.pbRecentAvatar);
                name = (TextView) v.findViewById(R.id.tvRecentName);
                lastMessage = (TextView) v.findViewById(R.id.tvRecentLastMessage);
                unread = (TextView) v.findViewById(R.id.tvRecentUnread);
            }
        }
    }

    //endregion
}
