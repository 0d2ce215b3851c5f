/*
 * Shows a searchable user list inside a RelativeLayout, fetches it page by page through Retrofit,
 * and passes the tapped user to an OnUserSelected listener. showView and the debounced search
 * watcher both restart from page 1 and replace the list, while the scroll listener appends the
 * next page once the last row is on screen. These paths share currentPage, pagingInProgress,
 * noMoreUsers and requestGeneration, and a reply is applied only if requestGeneration has not
 * changed since it was sent. retrofit is null until showView, so showView must come before any
 * load.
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

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.adapters.UsersRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.models.UserListDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Paged, searchable user list from which one user is picked with a tap. Call showView with a
 * Retrofit instance each time the panel is opened; it starts again from the first page.
 */
public class ChooseUserView extends RelativeLayout {

    public interface OnUserSelected {
        void onUserSelected(UserModel user);
    }

    private RecyclerView rvUsers;
    private ProgressBar pbLoadingNextPage;
    private ProgressBar pbLoadingAll;
    private EditText etSearch;

    private Context context;
    private LinearLayoutManager layoutManager;
    private OnUserSelected listener;
    private Retrofit retrofit;

    /**
     * 1-based page of the list or of the search now shown.
     */
    private int currentPage = 1;
    /**
     * True while a next-page request is in flight, so further scrolling cannot send a duplicate
     * request.
     */
    private boolean pagingInProgress = false;
    /**
     * Set when a next page comes back empty, which stops paging until a reset load clears it.
     */
    private boolean noMoreUsers = false;
    /**
     * Raised by every reset load, so late replies to older requests, next-page ones included, are
     * dropped.
     */
    private int requestGeneration = 0;
    /**
     * Created on the thread that builds the view, so the delayed searches run on that thread.
     */
    private Handler handlerForSearchTyping = new Handler();
    /**
     * Debounce delay in milliseconds for the search box.
     */
    int timeDelayed = 500;

    public ChooseUserView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ChooseUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ChooseUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * All three constructors run this, so the list starts with an empty adapter of the type that
     * later code casts to.
     */
    private void inflateLayout(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_choose_user, this, true);
        rvUsers = findViewById(R.id.rvChooseUser);
        pbLoadingNextPage = findViewById(R.id.pbLoadingChooseUser);
        pbLoadingAll = findViewById(R.id.pbLoadingAllChooseUser);
        etSearch = findViewById(R.id.etSearchChooseUser);

        layoutManager = new LinearLayoutManager(context);
        rvUsers.setLayoutManager(layoutManager);
        rvUsers.setAdapter(new UsersRecyclerViewAdapter(new ArrayList<UserModel>(), context));
        ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setListener(onItemClickedListener);
        rvUsers.addOnScrollListener(onUsersScrollListener);
        rvUsers.setOnTouchListener(onListTouch);
        etSearch.addTextChangedListener(onSearchWatcherListener);
    }

    public void setListener(OnUserSelected listener) {
        this.listener = listener;
    }

    public void showView(Retrofit retrofit) {
        this.retrofit = retrofit;
        etSearch.setText("");
        // Clearing the text queued a search; the first page is loaded right here instead.
        handlerForSearchTyping.removeCallbacksAndMessages(null);
        // getUsers(false) raises the generation, so any reply still pending from an earlier
        // opening or search is ignored.
        currentPage = 1;
        noMoreUsers = false;
        ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(new ArrayList<UserModel>());
        pbLoadingAll.setVisibility(VISIBLE);
        getUsers(false);
    }

    /**
     * context must be an Activity, because hiding the keyboard casts it to one.
     */
    private UsersRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new UsersRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(UserModel user) {
            Utils.hideKeyboard(etSearch, (Activity) context);
            if (listener != null) listener.onUserSelected(user);
        }

        // A long press picks the user just like a tap.
        @Override
        public void onItemLongClicked(UserModel user) {
            onItemClicked(user);
        }
    };

    /**
     * Returning false leaves scrolling and taps to the RecyclerView; the listener only hides the
     * keyboard when a touch starts.
     */
    private View.OnTouchListener onListTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Utils.hideKeyboard(etSearch, (Activity) context);
            }
            return false;
        }
    };

    private TextWatcher onSearchWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the last change within timeDelayed ms starts a search from page 1.
            handlerForSearchTyping.removeCallbacksAndMessages(null);
            handlerForSearchTyping.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The text can change before showView has supplied Retrofit, and then no
                    // search is sent.
                    if (retrofit == null) return;
                    currentPage = 1;
                    noMoreUsers = false;
                    pbLoadingAll.setVisibility(VISIBLE);
                    getUsers(false);
                }
            }, timeDelayed);
        }
    };

    private RecyclerView.OnScrollListener onUsersScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls can trigger paging, and only when no page request is running
            // and the end has not been reached.
            if (!noMoreUsers && !pagingInProgress && dy > 0) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // For example, 10 rows visible starting at position 40 of 50 gives 50 >= 50, so
                // page currentPage+1 is requested.
                if (visibleItemCount + pastVisibleItems >= totalItemCount) {
                    pagingInProgress = true;
                    pbLoadingNextPage.setVisibility(VISIBLE);
                    getUsers(true);
                }
            }
        }
    };

    /**
     * nextPage true appends the next page; false replaces the list with the current page. A
     * non-empty search box asks the search endpoint.
     */
    private void getUsers(final boolean nextPage) {
        // A next-page load moves the page forward before sending. A reset load keeps the page its
        // caller set and clears the paging state, so a next-page reply it overrides cannot leave
        // paging blocked.
        if (nextPage) {
            currentPage++;
        } else {
            requestGeneration++;
            pagingInProgress = false;
            pbLoadingNextPage.setVisibility(GONE);
        }
        // Captured here so each callback can tell whether a newer reset load has replaced this
        // request.
        final int generation = requestGeneration;

        UsersRetroApiInterface retroApiInterface = retrofit.create(UsersRetroApiInterface.class);
        String query = etSearch.getText().toString().trim();
        Call<UserListDataModel> call;
        // The query is trimmed, so a box holding only spaces loads the plain list. Both endpoints
        // use the same page counter.
        if (query.length() > 0) {
            call = retroApiInterface.searchUsersList(currentPage, query, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));
        } else {
            call = retroApiInterface.getUsersList(currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));
        }

        call.enqueue(new CustomResponse<UserListDataModel>(context, true, true) {
            @Override
            public void onCustomSuccess(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomSuccess(call, response);
                if (generation != requestGeneration) return;
                UserListDataModel model = response.body();
                if (nextPage) {
                    ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).addData(model.data.list);
                    // Only an empty page ends paging; a short but non-empty page lets the next
                    // scroll ask again.
                    if (model.data.list.size() == 0) {
                        noMoreUsers = true;
                    }
                    pagingInProgress = false;
                    pbLoadingNextPage.setVisibility(GONE);
                } else {
                    ((UsersRecyclerViewAdapter) rvUsers.getAdapter()).setData(model.data.list);
                    pbLoadingAll.setVisibility(GONE);
                }
            }

            @Override
            public void onCustomFailed(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomFailed(call, response);
                if (generation != requestGeneration) return;
                if (nextPage) {
                    // The same page is asked for again by the next scroll.
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingNextPage.setVisibility(GONE);
                } else {
                    // On a failed reset load the spinner is hidden and the old list stays as it
                    // was.
                    pbLoadingAll.setVisibility(GONE);
                }
            }

            @Override
            public void onTryAgain(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                // Shows the right spinner again and sends the same kind of request; a reset retry
                // raises the generation once more.
                super.onTryAgain(call, response);
                if (generation != requestGeneration) return;
                if (nextPage) {
                    pagingInProgress = true;
                    pbLoadingNextPage.setVisibility(VISIBLE);
                } else {
                    pbLoadingAll.setVisibility(VISIBLE);
                }
                getUsers(nextPage);
            }

            @Override
            public void onNewToken() {
                // Moving the page back first means the repeated next-page call asks for the same
                // page again, for example page 3 drops to 2 and getUsers(true) sends 3.
                if (generation != requestGeneration) return;
                if (nextPage) {
                    currentPage--;
                }
                getUsers(nextPage);
            }
        });
    }
}
