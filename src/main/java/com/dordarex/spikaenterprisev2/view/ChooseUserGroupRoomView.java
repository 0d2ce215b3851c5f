/*
 * A RelativeLayout that shows a paged, searchable list of UserGroupRoomModel items fetched through
 * Retrofit and passes the tapped item to a listener. showView must be called first, because it
 * stores the Retrofit instance, installs the adapter and the scroll, touch and text listeners, and
 * loads page one. Typing in the search field reloads from page one after a pause, and scrolling to
 * the end requests the next page. Both paths go through getUserGroupRoom, whose callbacks share
 * the paging flags and a generation counter with the rest of the view.
 */
package com.dordarex.spikaenterprisev2.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.adapters.UserGroupRoomRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomListDataModel;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChooseUserGroupRoomView extends RelativeLayout {

    @Bind(R.id.rvUserChatRoom)
    RecyclerView rvUserChatRoom;

    @Bind(R.id.pbLoadingUserChatRoom)
    ProgressBar pbLoadingUserChatRoom;

    @Bind(R.id.pbLoadingAll)
    ProgressBar pbLoadingAll;

    @Bind(R.id.etSearchUserGroupRoom)
    EditText etSearchUserGroupRoom;

    private Context context;
    private LinearLayoutManager layoutManager;
    private OnGroupRoomUserUserSelected onUserGroupRoomSelectedListener;

    /**
     * Page number sent to the server: 1 for a fresh load, incremented for each next-page request,
     * and moved back after a failed page or a token refresh.
     */
    private int currentPage = 1;
    private Retrofit retrofit;
    /**
     * Holds the pending delayed search, so each keystroke can cancel the one queued before it.
     */
    private Handler handlerForSearchTyping = new Handler();
    private UserGroupRoomRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new UserGroupRoomRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(UserGroupRoomModel groupUserRoom) {
            // Taps are dropped until a listener has been set through setListener.
            if (onUserGroupRoomSelectedListener != null) {
                onUserGroupRoomSelectedListener.onGroupRoomUserUserSelected(groupUserRoom);
            }
        }
    };
    private View.OnTouchListener onListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Hides the keyboard when a touch starts on the list; the cast requires the view's
            // context to be an Activity.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Utils.hideKeyboard(etSearchUserGroupRoom, (Activity) context);
            }

            // Returning false leaves the event unconsumed, so the RecyclerView still handles it as
            // usual.
            return false;
        }
    };

    /**
     * Debounce pause in milliseconds between the last keystroke and the search.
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

            // debounce typing: only search after the user pauses
            handlerForSearchTyping.removeCallbacksAndMessages(null);
            handlerForSearchTyping.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A new query starts again from page one and re-enables paging, and passing
                    // false replaces the list instead of appending to it.
                    currentPage = 1;
                    noMoreUsers = false;
                    getUserGroupRoom(false);
                }
            }, timeDelayed);
        }
    };
    /**
     * Scroll metrics, refreshed on each downward scroll.
     */
    int visibleItemCount, pastVisibleItems, totalItemCount;
    /**
     * True while a next-page request is outstanding, so further scrolling cannot start a second
     * one.
     */
    private boolean pagingInProgress = false;
    /**
     * Set once a page comes back empty. A new search resets it, so paging works again for the
     * new query.
     */
    private boolean noMoreUsers = false;
    /**
     * Bumped by each fresh load; callbacks compare it with the value captured when their request
     * was made and return early if a newer load has started.
     */
    private int requestGeneration = 0;
    private RecyclerView.OnScrollListener onUsersScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!noMoreUsers) {
                // Only a downward scroll can reach the end of the list.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (!pagingInProgress) {
                        // The end counts as reached when the first visible position plus the
                        // visible row count covers every item; for example, first visible 15 plus
                        // 5 visible children is at least 20 items, so the next page loads.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            pagingInProgress = true;
                            pbLoadingUserChatRoom.setVisibility(VISIBLE);
                            getUserGroupRoom(true);
                        }
                    }
                }
            }
        }
    };

    public interface OnGroupRoomUserUserSelected {
        void onGroupRoomUserUserSelected(UserGroupRoomModel groupUserRoom);
    }

    public ChooseUserGroupRoomView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ChooseUserGroupRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ChooseUserGroupRoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_choose_user_group_room, this, true);
        ButterKnife.bind(this);

        layoutManager = new LinearLayoutManager(context);
        rvUserChatRoom.setLayoutManager(layoutManager);
    }

    /**
     * Only one listener is kept, so a later call replaces it.
     */
    public void setListener(OnGroupRoomUserUserSelected lis) {
        this.onUserGroupRoomSelectedListener = lis;
    }

    public void showView(Retrofit mRetrofit) {
        retrofit = mRetrofit;
        ArrayList<UserGroupRoomModel> list = new ArrayList<>();
        UserGroupRoomRecyclerViewAdapter adapter = new UserGroupRoomRecyclerViewAdapter(list, true, context);
        rvUserChatRoom.setAdapter(adapter);
        rvUserChatRoom.addOnScrollListener(onUsersScrollListener);
        ((UserGroupRoomRecyclerViewAdapter) rvUserChatRoom.getAdapter()).setListener(onItemClickedListener);
        rvUserChatRoom.setOnTouchListener(onListTouch);
        etSearchUserGroupRoom.addTextChangedListener(onSearchWatcherListener);

        // Resetting paging state means a repeated call starts over with page one, an emptied list
        // and the full-screen progress bar.
        currentPage = 1;
        noMoreUsers = false;

        ((UserGroupRoomRecyclerViewAdapter) rvUserChatRoom.getAdapter()).removeData();
        pbLoadingAll.setVisibility(VISIBLE);
        getUserGroupRoom(false);
    }

    /**
     * With nextUser true it fetches the next page and appends it; with false it reloads
     * currentPage and replaces the list. A non-empty search text selects the search endpoint,
     * otherwise the unfiltered list is requested, and both send the user's token and the device
     * UUID.
     */
    private void getUserGroupRoom(final boolean nextUser) {

        if (nextUser) {
            currentPage++;
        } else {
            // A fresh load makes any pending page request stale, so it also clears the paging flag
            // and the bottom spinner that the stale request would otherwise have cleared.
            requestGeneration++;
            pagingInProgress = false;
            pbLoadingUserChatRoom.setVisibility(GONE);
        }
        // Captured per request so that each callback can tell whether it is still current.
        final int generation = requestGeneration;

        UsersRetroApiInterface retroApiInterface = retrofit.create(UsersRetroApiInterface.class);
        Call<UserGroupRoomListDataModel> call;

        if (etSearchUserGroupRoom.getText().toString().length() > 0) {
            call = retroApiInterface.searchAllList(currentPage, etSearchUserGroupRoom.getText().toString(), UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));

        } else {
            call = retroApiInterface.getAllList(currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));
        }

        call.enqueue(new CustomResponse<UserGroupRoomListDataModel>(context, true, true) {
            @Override
            public void onCustomSuccess(Call<UserGroupRoomListDataModel> call, Response<UserGroupRoomListDataModel> response) {
                super.onCustomSuccess(call, response);
                // A reply to a superseded load is dropped here, and the same check guards every
                // other callback.
                if (generation != requestGeneration) return;
                UserGroupRoomListDataModel model = response.body();
                if (nextUser) {
                    ((UserGroupRoomRecyclerViewAdapter) rvUserChatRoom.getAdapter()).addData(model.data.list);
                    if (model.data.list.size() == 0) {
                        noMoreUsers = true;
                    }
                    // Cleared here on success and also when the page request fails.
                    pagingInProgress = false;
                    pbLoadingUserChatRoom.setVisibility(GONE);
                } else {
                    ((UserGroupRoomRecyclerViewAdapter) rvUserChatRoom.getAdapter()).setData(model.data.list);
                    pbLoadingAll.setVisibility(GONE);
                }
            }

            @Override
            public void onCustomFailed(Call<UserGroupRoomListDataModel> call, Response<UserGroupRoomListDataModel> response) {
                super.onCustomFailed(call, response);
                if (generation != requestGeneration) return;
                if (nextUser) {
                    // Undoing the increment makes the next scroll ask for the same page again; for
                    // example, if page 3 fails, currentPage returns to 2 and the next request is
                    // for 3.
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingUserChatRoom.setVisibility(GONE);
                }
            }

            @Override
            public void onTryAgain(Call<UserGroupRoomListDataModel> call, Response<UserGroupRoomListDataModel> response) {
                super.onTryAgain(call, response);
                if (generation != requestGeneration) return;
                if (nextUser) {
                    // Retrying a page shows the spinner again and blocks scroll paging while the
                    // retry runs.
                    pagingInProgress = true;
                    pbLoadingUserChatRoom.setVisibility(VISIBLE);
                }
                // Reissues the request in the same mode, so a page retry passes through the
                // increment in getUserGroupRoom again.
                getUserGroupRoom(nextUser);
            }

            @Override
            public void onNewToken() {
                if (generation != requestGeneration) return;
                // Repeats the same request after a token refresh. For paging the page is moved
                // back first, so the same page is asked for again.
                if (nextUser) {
                    currentPage--;
                }
                getUserGroupRoom(nextUser);
            }
        });
    }
}
