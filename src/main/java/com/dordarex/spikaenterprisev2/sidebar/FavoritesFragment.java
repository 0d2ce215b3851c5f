/*
 * Shows the user's favorited messages in a paged list and lets them open, forward or remove each
 * one. onCreateView binds the views, installs the adapter, the scroll listener and the item
 * listener, then loads page 1; scrolling to the end asks getFavorites for the next page, and the
 * two share currentPage, pagingInProgress, lastItemCount and noMoreUsers. Item taps open the
 * message's chat or preview its content by type, removal plays an overlay animation while posting
 * the removal, and forwarding shows a target picker before opening a chat. Showing a location may
 * first require coarse-location permission, with the location held until the result returns.
 */
package com.dordarex.spikaenterprisev2.sidebar;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.adapters.FavoritesRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.MessageRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.chat.LocationActivity;
import com.dordarex.spikaenterprisev2.chat.utils.OpenDownloadedFile;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.FavoriteDataModel;
import com.dordarex.spikaenterprisev2.models.FavoriteModel;
import com.dordarex.spikaenterprisev2.models.LocationModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomModel;
import com.dordarex.spikaenterprisev2.models.post_models.JustMessageIdModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.view.ChooseUserGroupRoomView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class FavoritesFragment extends BaseFragment {
    /**
     * These fields are filled by the generated binder in onCreateView, so they are usable only
     * after ButterKnife.bind runs.
     */
    @Bind(R.id.rvFavorites)
    RecyclerView rvFavorites;
    @Bind(R.id.pbLoadingFavorites)
    ProgressBar pbLoadingFavorites;
    @Bind(R.id.loadingFavoritesFragment)
    ProgressBar loadingFavoritesFragment;
    @Bind(R.id.rlForFavoriteAnimation)
    RelativeLayout rlForFavoriteAnimation;
    @Bind(R.id.animRlRemoveFavorite)
    RelativeLayout animRlRemoveFavorite;
    @Bind(R.id.rlChooseUserGroupRoomView)
    ChooseUserGroupRoomView rlChooseUserGroupRoomView;

    //favorites pagination
    private int currentPage = 1;
    /**
     * True while the forward picker is visible; onForward sets it, and a selection or
     * removeChooseView clears it. It is public so code outside the fragment can check it.
     */
    public boolean isChooseUserOpened = false;
    /**
     * Holds the tapped message's location while the permission dialog is pending, since
     * onRequestPermissionsResult receives only the request code and results.
     */
    private LocationModel tempLocationForPermission;

    /**
     * Scratch values filled by the scroll listener on each downward scroll; nothing else reads
     * them.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Size of the last page received; a later page smaller than this ends paging. Example: page 1
     * returns 20 and page 2 returns 12, so 20 > 12 sets noMoreUsers.
     */
    int lastItemCount;
    private LinearLayoutManager layoutManager;
    /**
     * Guards against overlapping page requests: set before a next-page request and cleared when it
     * succeeds or fails.
     */
    private boolean pagingInProgress = false;
    /**
     * Once set, the scroll listener stops requesting pages. It is cleared when the view is rebuilt.
     */
    private boolean noMoreUsers = false;

    public static FavoritesFragment newInstance() {
        FavoritesFragment favoriteFragment = new FavoritesFragment();
        return favoriteFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favorites, container, false);
        ButterKnife.bind(this, v);

        // Kept in a field because the scroll listener needs its child count and first visible
        // position.
        layoutManager = new LinearLayoutManager(getActivity());
        rvFavorites.setLayoutManager(layoutManager);
        // Starts with an empty list; getFavorites(false) fills it through setData when page 1
        // arrives.
        rvFavorites.setAdapter(new FavoritesRecyclerViewAdapter(new ArrayList<FavoriteModel>(), getActivity()));
        rvFavorites.addOnScrollListener(onUsersScrollListener);
        ((FavoritesRecyclerViewAdapter) rvFavorites.getAdapter()).setListener(onItemClickedListener);

        // Reset here because the fragment instance, and these fields, can outlive its view; a
        // rebuilt view must start again from page 1.
        currentPage = 1;
        noMoreUsers = false;
        lastItemCount = 0;
        getFavorites(false);

        // The empty listener makes the overlay clickable, so while the removal animation shows it
        // takes taps that would otherwise reach the list below.
        rlForFavoriteAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // A clip played from this page stops with it.
        ((FavoritesRecyclerViewAdapter) rvFavorites.getAdapter()).stopAudio();
        super.onDestroyView();
    }

    private RecyclerView.OnScrollListener onUsersScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls count, and nothing runs once the last page has been seen.
            if (!noMoreUsers && dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Fires when the last item is on screen. Example: 8 children visible starting at
                // position 12 gives 20, which meets a total of 20, so the next page is requested;
                // pagingInProgress blocks repeat calls while it loads.
                if (!pagingInProgress && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                    pagingInProgress = true;
                    pbLoadingFavorites.setVisibility(View.VISIBLE);
                    getFavorites(true);
                }
            }
        }
    };

    private FavoritesRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new FavoritesRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(final FavoriteModel favoriteModel) {
            // Messages of type 1 or 5 open their chat; every other type goes to openContent, which
            // acts only on types 2, 3 and 4.
            if (favoriteModel.messageModel.type == 1 || favoriteModel.messageModel.type == 5) {
                openChat(favoriteModel.messageModel);
            } else {
                openContent(favoriteModel.messageModel);
            }
        }

        @Override
        public void onIconClicked(final FavoriteModel favoriteModel) {
            // The icon opens the chat whatever the message type.
            openChat(favoriteModel.messageModel);
        }

        @Override
        public void onRemoveFromFavorites(final FavoriteModel favoriteModel) {
            //start animation
            rlForFavoriteAnimation.setVisibility(View.VISIBLE);
            animRlRemoveFavorite.setVisibility(View.VISIBLE);

            // The overlay's two children move apart in opposite directions; when the second
            // finishes, both slide down and fade, and the overlay is hidden only after the last
            // fade ends.
            AnimationUtils.translateX(animRlRemoveFavorite.getChildAt(0), 0, -200, 300, null);
            AnimationUtils.translateX(animRlRemoveFavorite.getChildAt(1), 0, 200, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    AnimationUtils.translateY(animRlRemoveFavorite.getChildAt(0), 0, 250, 300, null);
                    AnimationUtils.translateY(animRlRemoveFavorite.getChildAt(1), 0, 250, 300, null);
                    AnimationUtils.fade(animRlRemoveFavorite.getChildAt(0), 1, 0, 300, null);
                    AnimationUtils.fade(animRlRemoveFavorite.getChildAt(1), 1, 0, 300, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            rlForFavoriteAnimation.setVisibility(View.GONE);
                            animRlRemoveFavorite.setVisibility(View.GONE);
                        }
                    });
                }
            });

            // The server call and the removal from the list start together while the animation
            // plays, so the row is dropped without waiting for the server's reply.
            removeFromFavorite(favoriteModel);

            ((FavoritesRecyclerViewAdapter) rvFavorites.getAdapter()).removeObject(favoriteModel);
        }

        // Posts the message id to drop it from favorites, adding no success handling here. On a
        // new token the call is rebuilt from scratch, so it reads the refreshed token from
        // UserSingleton.
        private void removeFromFavorite(final FavoriteModel favoriteModel) {
            MessageRetroApiInterface retroApiInterface = getRetrofit().create(MessageRetroApiInterface.class);
            JustMessageIdModel postModel = new JustMessageIdModel(favoriteModel.messageModel._id);

            Call<BaseModel> call = retroApiInterface.removeFromFavorites(postModel, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
            call.enqueue(new CustomResponse<BaseModel>(getActivity(), false, false) {
                @Override
                public void onNewToken() {
                    removeFromFavorite(favoriteModel);
                }
            });

        }

        @Override
        public void onForward(final FavoriteModel favoriteModel) {
            // Replaces the stored text with its decrypted form on the model itself, so the chat
            // opened below receives readable text and the list item keeps it too.
            favoriteModel.messageModel.message = favoriteModel.messageModel.getDecryptedMessage();
            isChooseUserOpened = true;
            rlChooseUserGroupRoomView.setVisibility(View.VISIBLE);
            // The listener captures this favorite, so each forward installs a fresh one; picking a
            // target hides the picker and opens that chat with the message to forward.
            rlChooseUserGroupRoomView.setListener(new ChooseUserGroupRoomView.OnGroupRoomUserUserSelected() {
                @Override
                public void onGroupRoomUserUserSelected(UserGroupRoomModel groupRoomUser) {
                    rlChooseUserGroupRoomView.setVisibility(View.GONE);

                    ChatActivity.startChatActivityWithUserGroupOrRoomModel(getActivity(), groupRoomUser, favoriteModel.messageModel, null, false);

                    isChooseUserOpened = false;
                }
            });
            rlChooseUserGroupRoomView.showView(getRetrofit());
        }
    };

    /**
     * Loads one page of favorites: false keeps currentPage and replaces the list, true advances
     * currentPage and appends. The failure and new-token handlers below undo the advance so no
     * page is skipped.
     */
    public void getFavorites(final boolean nextFavorites) {
        if (nextFavorites) {
            currentPage++;
        }

        MessageRetroApiInterface retroApiInterface = getRetrofit().create(MessageRetroApiInterface.class);
        Call<FavoriteDataModel> call = retroApiInterface.getFavorites(currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        LogCS.logCallRetro(call);

        call.enqueue(new CustomResponse<FavoriteDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<FavoriteDataModel> call, Response<FavoriteDataModel> response) {
                super.onCustomSuccess(call, response);
                loadingFavoritesFragment.setVisibility(View.GONE);
                FavoriteDataModel model = response.body();
                if (nextFavorites) {
                    ((FavoritesRecyclerViewAdapter) rvFavorites.getAdapter()).addData(model.data.favorites);
                    // Paging stops only when a page is smaller than the one before; an equal size
                    // leaves lastItemCount as it is and lets scrolling continue.
                    if (lastItemCount > model.data.favorites.size()) {
                        noMoreUsers = true;
                    } else {
                        lastItemCount = model.data.favorites.size();
                    }
                    pagingInProgress = false;
                    pbLoadingFavorites.setVisibility(View.GONE);
                } else {
                    ((FavoritesRecyclerViewAdapter) rvFavorites.getAdapter()).setData(model.data.favorites);
                    // The first page sets the baseline size for the comparison above.
                    lastItemCount = model.data.favorites.size();
                }
            }

            @Override
            public void onCustomFailed(Call<FavoriteDataModel> call, Response<FavoriteDataModel> response) {
                super.onCustomFailed(call, response);
                loadingFavoritesFragment.setVisibility(View.GONE);
                if (nextFavorites) {
                    // Undo the increment so the next scroll asks for the same page again.
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingFavorites.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<FavoriteDataModel> call, Response<FavoriteDataModel> response) {
                // Shows the paging spinner again and reissues the request with the same flag.
                super.onTryAgain(call, response);
                if (nextFavorites) {
                    pagingInProgress = true;
                    pbLoadingFavorites.setVisibility(View.VISIBLE);
                }

                getFavorites(nextFavorites);
            }

            @Override
            public void onNewToken() {
                // Decrementing first balances the increment getFavorites makes for true, so the
                // retry with the new token asks for the same page. Example: page 3 needs a token,
                // currentPage drops to 2, then the retry raises it back to 3.
                if (nextFavorites) {
                    currentPage--;
                }
                getFavorites(nextFavorites);
            }
        });
    }

    private void openChat(Message messageModel) {
        ChatActivity.startChatActivityWithMessageModel(getActivity(), messageModel, null, messageModel._id, false);
    }

    private void openContent(Message messageModel) {
        // For type 2 the attached file's mime type picks the viewer: images and videos get a
        // preview, audio does nothing, and anything else is downloaded.
        if (messageModel.type == 2) {
            if (Utils.isMimeTypeImage(messageModel.file.file.mimeType)) {
                Utils.showImagePreview(getActivity(), Utils.getFileUrlFromId(messageModel.file.file.id), messageModel);
            } else if (Utils.isMimeTypeVideo(messageModel.file.file.mimeType)) {
                Utils.showVideoPreview(getActivity(), messageModel.file);
            } else if (Utils.isMimeTypeAudio(messageModel.file.file.mimeType)) {
                //audio files are not opened from favorites
            } else {
                Utils.downloadFile(messageModel, getActivity());
            }
        } else if (messageModel.type == 3) {
            // Type 3 needs coarse location before the map opens; without it the location is saved
            // and permission is asked with request code 3, which onRequestPermissionsResult
            // matches.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                tempLocationForPermission = messageModel.location;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
            } else {
                LocationActivity.startShowLocationActivity(getActivity(), messageModel.location.lat, messageModel.location.lng);
            }
        } else if (messageModel.type == 4) {
            // Type 4 passes the message text to the contact dialog.
            OpenDownloadedFile.selectedContactDialog(messageModel.message, getActivity());
        }
    }

    /**
     * Hides the picker and clears the flag together so the two stay in step.
     */
    public void removeChooseView() {
        rlChooseUserGroupRoomView.setVisibility(View.GONE);
        isChooseUserOpened = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // An empty result array means the request was cancelled, so nothing opens; once
                // granted, the saved location is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationActivity.startShowLocationActivity(getActivity(), tempLocationForPermission.lat, tempLocationForPermission.lng);
                }
                break;
            }
        }
    }
}
