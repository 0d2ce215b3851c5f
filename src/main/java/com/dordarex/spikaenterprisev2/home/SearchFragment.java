/*
 * Searches messages on the server and lists the matches page by page. startSearchMessages clears
 * the list and asks for page 1. Once the last item is on screen, the scroll listener asks for the
 * next page, and each response either replaces or appends the adapter's data. The fields
 * currentPage, pagingInProgress and noMoreRecent carry paging state between these calls and the
 * request callbacks. Views must be bound in onCreateView before any search starts, because
 * resetData uses the adapter. Tapping a result opens its chat or a viewer for its file, location
 * or contact; forwarding shows a picker that starts a chat with the chosen target.
 */
package com.dordarex.spikaenterprisev2.home;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.adapters.SearchMessageRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.MessageRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.chat.LocationActivity;
import com.dordarex.spikaenterprisev2.chat.utils.OpenDownloadedFile;
import com.dordarex.spikaenterprisev2.models.LocationModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.SearchMessageDataModel;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.view.ChooseUserGroupRoomView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class SearchFragment extends BaseFragment {

    @Bind(R.id.rvMessages)
    RecyclerView rvMessages;

    @Bind(R.id.pbLoadingMessages)
    ProgressBar pbLoadingMessages;

    @Bind(R.id.pbLoadingMessagesAll)
    ProgressBar pbLoadingMessagesAll;

    @Bind(R.id.rlChooseUserView)
    ChooseUserGroupRoomView rlChooseUserView;

    private LinearLayoutManager layoutManager;
    /**
     * Scroll measures, refreshed on each downward scroll and compared to decide when to load the
     * next page.
     */
    int pastVisibleItems;
    int visibleItemCount;
    int totalItemCount;
    /**
     * Page number sent with the next request; it starts at 1 and resetData sets it back to 1.
     */
    private int currentPage = 1;
    /**
     * Percent-encoded search text, reused for every page of the same search.
     */
    private String textForSearch;
    /**
     * Holds the tapped location while the permission dialog is up, so onRequestPermissionsResult
     * can open it after the grant.
     */
    private LocationModel tempLocationForPermission;

    /**
     * True from the moment forwarding shows the picker until a target is chosen.
     */
    public boolean isChooseUserOpened = false;


    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_messages, container, false);
        ButterKnife.bind(this,rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        rvMessages.setLayoutManager(layoutManager);
        // Starts with an empty list; wherever the data changes, the adapter is cast back to
        // SearchMessageRecyclerViewAdapter.
        rvMessages.setAdapter(new SearchMessageRecyclerViewAdapter(new ArrayList<Message>(),getActivity()));

        rvMessages.addOnScrollListener(onRecentScrollListener);
        ((SearchMessageRecyclerViewAdapter)rvMessages.getAdapter()).setListener(onItemClickedListener);

        return rootView;
    }

    public void startSearchMessages(String textForSearch1) {
        // Clears the old results, shows the full-screen spinner and returns to page 1 before the
        // new request.
        resetData();
        try {
            textForSearch1 = Uri.encode(textForSearch1);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Gets the encoded text, or the raw text if Uri.encode threw, since the catch leaves the
        // parameter unchanged.
        textForSearch = textForSearch1;

        // A new search may have more pages even if the previous search ran out.
        noMoreRecent = false;
        searchMessages(false);
    }

    private void searchMessages(final boolean isLoadOlder) {

        // Only paged loads step to the next page and pass true for both CustomResponse flags; the
        // first page passes false.
        boolean showError = false;
        if(isLoadOlder) {
            currentPage = currentPage + 1;
            showError = true;
        }

        MessageRetroApiInterface retroApiInterface = getRetrofit().create(MessageRetroApiInterface.class);
        Call<SearchMessageDataModel> call = retroApiInterface.searchMessages(textForSearch,currentPage, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        LogCS.logCallRetro(call);
        call.enqueue(new CustomResponse<SearchMessageDataModel>(getActivity(),showError,showError) {

            @Override
            public void onCustomSuccess(Call<SearchMessageDataModel> call, Response<SearchMessageDataModel> response) {
                super.onCustomSuccess(call, response);
                // Hides the full-screen spinner on any success, whether for the first page or a
                // later one.
                pbLoadingMessagesAll.setVisibility(View.GONE);

                SearchMessageDataModel model = response.body();

                // Later pages append to the list, and an empty page ends paging so the scroll
                // listener stops asking. For example, if pages 1 and 2 hold results and page 3
                // returns none, noMoreRecent becomes true.
                if(isLoadOlder) {
                    ((SearchMessageRecyclerViewAdapter)rvMessages.getAdapter()).addData(model.data.messages);
                    if (model.data.messages.size() == 0) {
                        noMoreRecent = true;
                    }

                    pagingInProgress = false;
                    pbLoadingMessages.setVisibility(View.GONE);

                }
                else {
                    ((SearchMessageRecyclerViewAdapter)rvMessages.getAdapter()).setData(model.data.messages);
                    // The first page replaces the list; an empty result also means there is
                    // nothing more to load.
                    if (model.data.messages.size() == 0) {
                        noMoreRecent = true;
                    }
                }
            }

            @Override
            public void onCustomFailed(Call<SearchMessageDataModel> call, Response<SearchMessageDataModel> response) {
                super.onCustomFailed(call, response);
                pbLoadingMessagesAll.setVisibility(View.GONE);
                if(isLoadOlder) {
                    // Undoes the page step taken in searchMessages, so a later attempt asks for
                    // the same page; a failed load of page 3 leaves currentPage at 2.
                    currentPage--;
                    pagingInProgress = false;
                    pbLoadingMessages.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTryAgain(Call<SearchMessageDataModel> call, Response<SearchMessageDataModel> response) {
                super.onTryAgain(call,response);
                // Shows the paging spinner again and blocks other page requests before the request
                // is repeated.
                if(isLoadOlder) {
                    pagingInProgress = true;
                    pbLoadingMessages.setVisibility(View.VISIBLE);
                }
                searchMessages(isLoadOlder);
            }

            @Override
            public void onNewToken() {
                // Repeats the request, which reads the token from UserSingleton again, for the
                // same page.
                if(isLoadOlder) {
                    currentPage--;
                }
                searchMessages(isLoadOlder);
            }
        });
    }

    private SearchMessageRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new SearchMessageRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(Message itemModel) {
            if(itemModel.type != 1 && itemModel.type != 5){     //content messages (file, location, contact) open their viewer
                openContent(itemModel);
            }else{      //other messages open in their chat
                openChat(itemModel);
            }
        }

        @Override
        public void onIconClicked(Message itemModel) {
            // The icon opens the chat whatever the message type.
            openChat(itemModel);
        }

        @Override
        public void onForward(final Message itemModel) {
            // The chat encrypts the passed text again, so it gets the decrypted text (as from favorites).
            itemModel.message = itemModel.getDecryptedMessage();
            // Marks the picker as open; choosing a target hides the picker and clears this flag.
            isChooseUserOpened = true;
            rlChooseUserView.setVisibility(View.VISIBLE);
            rlChooseUserView.setListener(new ChooseUserGroupRoomView.OnGroupRoomUserUserSelected() {
                @Override
                public void onGroupRoomUserUserSelected(UserGroupRoomModel userGroupRoomModel) {
                    rlChooseUserView.setVisibility(View.GONE);
                    // Passes the message, now holding its decrypted text, as the one to forward to
                    // the chosen target.
                    ChatActivity.startChatActivityWithUserGroupOrRoomModel(getActivity(),userGroupRoomModel,itemModel,null,false);
                    isChooseUserOpened = false;
                }
            });
            rlChooseUserView.showView(getRetrofit());
        }
    };



    private void openChat(Message message){
        // Opens the chat that holds the message, passing its _id along with it.
        ChatActivity.startChatActivityWithMessageModel(getActivity(),message,null,message._id,false);

    }

    private void openContent(Message message){

        // Files get a viewer chosen by MIME type: images by their file-id URL, video and audio by
        // the file model. Any other type is downloaded.
        if(message.type == 2) {

            if (Utils.isMimeTypeImage(message.file.file.mimeType)) {
                Utils.showImagePreview(getActivity(),Utils.getFileUrlFromId(message.file.file.id),message);
            }else if(Utils.isMimeTypeVideo(message.file.file.mimeType)){
                Utils.showVideoPreview(getActivity(),message.file);
            } else if(Utils.isMimeTypeAudio(message.file.file.mimeType)){
                Utils.showAudioPreview(getActivity(),message.file);
            }else{
                Utils.downloadFile(message,getActivity());
            }
        }else if(message.type == 3){

            // Showing a location needs coarse location permission. Without it, the location is
            // stored and permission is requested with code 3, which onRequestPermissionsResult
            // matches.
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                tempLocationForPermission = message.location;
                ActivityCompat.requestPermissions((Activity) getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        3);
            }else {
                LocationActivity.startShowLocationActivity(getActivity(), message.location.lat, message.location.lng);
            }

        }else if(message.type == 4){
            // Contact messages pass the message text to the contact dialog.
            OpenDownloadedFile.selectedContactDialog(message.message,getActivity());
        }
    }

    public void resetData() {
        ((SearchMessageRecyclerViewAdapter) rvMessages.getAdapter()).removeAllData();
        pbLoadingMessagesAll.setVisibility(View.VISIBLE);
        currentPage = 1;
    }

    /**
     * Blocks duplicate page requests while one is pending. It is cleared after a paged load
     * succeeds or fails.
     */
    private boolean pagingInProgress = false;

    /**
     * Set when a page comes back empty; while it is true the scroll listener does nothing, and
     * startSearchMessages clears it.
     */
    private boolean noMoreRecent = false;


    private RecyclerView.OnScrollListener onRecentScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(noMoreRecent) return;

            // Only downward scrolls can trigger a load.
            if(dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                // Loads the next page when the last item is on screen and no page request is
                // pending. For example, 5 visible items starting at position 15 of 20 gives 20 >=
                // 20, so page currentPage + 1 is requested.
                if ( (!pagingInProgress) && ( (visibleItemCount + pastVisibleItems) >= totalItemCount) ) {
                    // Set before the request so later scroll events don't start a second one; the
                    // callbacks clear it.
                    pagingInProgress = true;
                    pbLoadingMessages.setVisibility(View.VISIBLE);
                    searchMessages(true);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Opens the stored location only if the one requested permission was granted; a
                // denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationActivity.startShowLocationActivity(getActivity(), tempLocationForPermission.lat, tempLocationForPermission.lng);
                }
            }
            break;
        }
    }

}
