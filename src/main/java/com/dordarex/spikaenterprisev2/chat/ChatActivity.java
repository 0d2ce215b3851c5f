/*
 * Shows one conversation (a one-to-one chat, a group, a room, or a bare room id) and sends
 * messages into it. Intent extras are read by getIntentsData, which sets activeUser, chatType and
 * one of targetUser, groupModel or roomModel. onCreate then shows the locally stored messages and
 * replaces them with the first server page from getMessages. Incoming socket events reach the
 * activity through socketListener. Outgoing messages go through sendMessageWithSocket, which falls
 * back to the REST call when the socket is down. The sentMessages and sentUndeliveredMessages
 * lists of localIDs let onMessageReceived tell a confirmation of our own message from a new one.
 * Local broadcasts from the connectivity code update the status of messages that are being resent.
 */
package com.dordarex.spikaenterprisev2.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.GroupDetailsActivity;
import com.dordarex.spikaenterprisev2.LongTextActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.RoomDetailsActivity;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.UserDetailsActivity;
import com.dordarex.spikaenterprisev2.adapters.MessageRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.MessageRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.SpikaOSRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.chat.utils.ChatHelper;
import com.dordarex.spikaenterprisev2.chat.utils.OpenDownloadedFile;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.dialogs.CustomDialog;
import com.dordarex.spikaenterprisev2.dialogs.CustomWithIconsDialog;
import com.dordarex.spikaenterprisev2.dialogs.NotifyDialog;
import com.dordarex.spikaenterprisev2.home.SearchFragment;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManagerListener;
import com.dordarex.spikaenterprisev2.models.Attributes;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.FileModel;
import com.dordarex.spikaenterprisev2.models.GetMessageModel;
import com.dordarex.spikaenterprisev2.models.GetMessagesModel;
import com.dordarex.spikaenterprisev2.models.GetStickersData;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.LocationModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.ParsedUrlData;
import com.dordarex.spikaenterprisev2.models.RecentModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.SendTyping;
import com.dordarex.spikaenterprisev2.models.Sticker;
import com.dordarex.spikaenterprisev2.models.UploadFileResult;
import com.dordarex.spikaenterprisev2.models.User;
import com.dordarex.spikaenterprisev2.models.UserGroupRoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.models.post_models.JustMessageIdModel;
import com.dordarex.spikaenterprisev2.models.post_models.RoomIdModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendMessageModel;
import com.dordarex.spikaenterprisev2.preview.MultiImagePreviewActivity;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.ChatUtils;
import com.dordarex.spikaenterprisev2.utils.EmitJsonCreator;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.ParseUrlLinkMetadata;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsItemClick;
import com.dordarex.spikaenterprisev2.utils.cryptor.Cryptor;
import com.dordarex.spikaenterprisev2.view.ChooseUserGroupRoomView;
import com.dordarex.spikaenterprisev2.view.menu.MenuManager;
import com.dordarex.spikaenterprisev2.view.menu.OnMenuButtonsListener;
import com.dordarex.spikaenterprisev2.view.menu.OnMenuManageListener;
import com.dordarex.spikaenterprisev2.view.stickers.OnStickersManageListener;
import com.dordarex.spikaenterprisev2.view.stickers.StickersManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Relies on BaseActivity for getRetrofit, showProgress and hideProgress, makeCall,
 * showNotification, isActiveActivity, doNotShowProgressNow and mpNotificationSound. The socket
 * listener and the broadcast receivers below are fields, so they exist before onCreate runs and
 * keep the same identity for unregistering.
 */
public class ChatActivity extends BaseActivity{

    /**
     * State of the combined send/attach button. MENU shows the attach icon and opens the menu, and
     * SEND means the field has text. MENU_OPENED is set by the menu listener once the menu has
     * opened. IN_ANIMATION is set when an open or close starts, and clicks are ignored until the
     * listener moves the state on.
     */
    public enum ButtonType
    {
        MENU,
        SEND,
        MENU_OPENED,
        IN_ANIMATION,
    }

    /**
     * Remembers the last typing state sent over the socket, so that sendTypingType emits only when
     * the field goes from empty to non-empty or back, not on every keystroke.
     */
    public enum TypingType
    {
        TYPING,
        BLANK,
    }

    /**
     * Mirrors ButtonType for the stickers panel. IN_ANIMATION is set when opening or closing
     * starts, and OPENED or CLOSED is set by onStickersManageListener when it finishes.
     */
    public enum StickersType
    {
        CLOSED,
        OPENED,
        IN_ANIMATION,
    }

    private ButtonType buttonType = ButtonType.MENU;
    private StickersType stickersType = StickersType.CLOSED;
    private TypingType typingType = TypingType.BLANK;
    /**
     * Debounces the message search: each change in etSearchMessages cancels the pending runnable,
     * so only a pause of timeDelayed milliseconds starts a search.
     */
    private Handler handlerForSearchTyping = new Handler();

    public boolean isSearchOpened = false;

    public User activeUser;
    private UserModel targetUser;
    /**
     * 1 means a one-to-one chat with targetUser, 2 a group, 3 a room, and 0 a chat known only by
     * activeUser.roomID. Set by getIntentsData or onNewChatData, and read by every branch that
     * picks an id or a title.
     */
    private int chatType;
    private GroupModel groupModel;
    private RoomModel roomModel;
    /**
     * Message handed in through the intent or by forwarding. sendPassedMessage sends it once,
     * after the first page of history has arrived, and then clears it.
     */
    private Message messagePassedForSending;

    private ImageButton btnSend;
    private ImageButton btnStickers;
    protected RecyclerView rvMessages;
    private EditText etMessage;
    private TextView newMessagesButton; //go to bottom of the chat
    protected StickersManager stickersManager;

    private SearchFragment searchFragment;
    EditText etSearchMessages;
    RelativeLayout rlForSearch;

    protected MessageRecyclerViewAdapter adapterMessages;
    protected MenuManager menuManager;
    protected TextView tvTyping;

    protected List<String> sentMessages = new ArrayList<>(); //list of localIDs for messages sent and not yet confirmed as delivered

    /**
     * localIDs of messages that the connectivity code is resending, as reported by its broadcasts.
     * onMessageReceived ignores any socket message whose localID is in this list, so a resend is
     * not shown a second time.
     */
    protected List<String> sentUndeliveredMessages = new ArrayList<>();
    protected List<SendTyping> typingUsers = new ArrayList<>();
    /**
     * Copy of the most recent page returned by getMessages or getAllFromMessageId. onLastItem uses
     * its size to decide whether older pages exist, and its last element as the paging cursor.
     */
    protected List<Message> lastDataFromServer = new ArrayList<>();
    /**
     * Item count or last visible position, updated after loads, sends and scrolls.
     */
    protected int lastVisibleItem = 0;
    /**
     * Set when the activity or the app pauses without forceStaySocket. onResume and
     * onApplicationResumed then re-attach socketListener and, on onResume, fetch the messages
     * missed meanwhile.
     */
    private boolean pausedForSocket = false;
    /**
     * Set just before starting a picker, recorder or details screen. The following pause then does
     * not mark pausedForSocket, so coming back does not refetch; onResume clears it again.
     */
    private boolean forceStaySocket = false;
    /**
     * True until the first getMessages call of the current chat. resetData sets it back when the
     * chat changes.
     */
    private boolean firstTime = true;
    /**
     * Set once a server page has arrived. The stored-messages callback in onCreate checks it, so a
     * slower database read cannot overwrite newer network data. The progress receiver also waits
     * for it.
     */
    private boolean dataLoadedFromNetwork = false;
    /**
     * Server id of a message to jump to, taken from the LAST_MESSAGE_ID extra. While it is set,
     * getMessages loads around that message instead of loading the newest page.
     */
    private String getAllFromMessageId = null;
    /**
     * Set after jumping to a message, so that the first onLastItem callback afterwards is
     * swallowed instead of loading an older page.
     */
    private boolean disablePaging = false;
    /**
     * False from a reconnect until the connectivity code broadcasts that all undelivered messages
     * were sent. checkForGetMessage fetches new messages on reconnect only once this is true.
     */
    private boolean areAllUnsentMessageSent = false;
    /**
     * Newest message id in the adapter at the moment of reconnecting. Used as the starting point
     * for the "new" fetch once resending is done. The value "0" means no id was recorded.
     */
    private String lastMessageIdBeforeUnsentMessageSent = "0";

    /**
     * Full-screen layer shown while a favourite animation plays.
     */
    private RelativeLayout rlForFavoriteAnimation;

    /**
     * Picker overlay used by the forward option. It is hidden again after a choice or on back.
     */
    private ChooseUserGroupRoomView rlForForward;

    private ChatHelper chatHelper = new ChatHelper();

    /**
     * Location of a tapped location message, kept while the permission request with code 3 is
     * pending, so onRequestPermissionsResult can open it.
     */
    private LocationModel tempLocationForPermission;

    /**
     * Progress spinner shown in place of btnSend while link metadata is being parsed.
     */
    private ProgressBar pbAboveSend;

    /**
     * Search debounce delay in milliseconds.
     */
    int timeDelayed = 500;

    private TextWatcher onEtSearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            // The results panel and fragment appear with the first character and are removed when
            // the field becomes empty. The visibility checks stop the fragment from being added or
            // removed twice.
            if(s.length()>0 && rlForSearch.getVisibility()!= View.VISIBLE)
            {
                rlForSearch.setVisibility(View.VISIBLE);
                addFragment();
            }
            else if(s.length() == 0 && rlForSearch.getVisibility() == View.VISIBLE)
            {
                rlForSearch.setVisibility(View.GONE);
                removeFragment();
            }
            // Cancels any search still pending from the previous keystroke. Typing "abc" within
            // 500 ms therefore runs only one search, for "abc".
            handlerForSearchTyping.removeCallbacksAndMessages(null);
            if (s.length() > 0) {
                handlerForSearchTyping.postDelayed(new Runnable() {   //typing handler
                    @Override
                    public void run() {
                        Log.d("LOG", "ON SEARCH");
                        if(searchFragment!=null)
                        {
                            // The chat id is chosen by chatType in the same way as in
                            // saveTmpMessage. Query and id travel in one string joined by the
                            // literal RoomIDSEP. For example, "hello" in a room with id R becomes
                            // "helloRoomIDSEPR".
                            String searchRoomId;
                            if(chatType == 1)
                            {
                                searchRoomId = targetUser._id;
                            }
                            else if(chatType == 3)
                            {
                                searchRoomId= roomModel._id;
                            }
                            else if(chatType == 2)
                            {
                                searchRoomId = groupModel._id;
                            }else{
                                searchRoomId = activeUser._id;
                            }
                            searchFragment.startSearchMessages(s.toString()+"RoomIDSEP"+searchRoomId);
                        }
                    }
                }, timeDelayed);
            }
        }
    };

    //region implement for menu
    protected OnMenuManageListener onMenuManagerListener = new OnMenuManageListener() {
        @Override
        public void onMenuOpened() {
            // Called by MenuManager when the opening animation finishes, which unlocks the button
            // from IN_ANIMATION.
            buttonType = ButtonType.MENU_OPENED;
        }

        @Override
        public void onMenuClosed() {
            // Closing re-enables etMessage, which onButtonMenuClicked disabled, and hides the
            // overlay that catches taps outside the menu.
            buttonType = ButtonType.MENU;
            etMessage.setEnabled(true);
            findViewById(R.id.viewForMenuBehind).setVisibility(View.GONE);
        }
    };

    protected OnStickersManageListener onStickersManageListener = new OnStickersManageListener() {
        @Override
        public void onStickersOpened() {
            stickersType = StickersType.OPENED;
        }

        @Override
        public void onStickersClosed() {
            // Same clean-up as closing the menu, for the stickers panel opened in
            // onStickersButtonClicked.
            stickersType = StickersType.CLOSED;
            etMessage.setEnabled(true);
            findViewById(R.id.viewForMenuBehind).setVisibility(View.GONE);
        }
    };

    protected OnMenuButtonsListener onMenuButtonsListener = new OnMenuButtonsListener() {
        @Override
        public void onCameraClicked() {
            // Camera, audio and video capture are refused during a call and only show a warning.
            if(UserSingleton.getInstance().isInCall)
            {
                BasicDialog.startOneButtonDialog(getActivity(),getString(R.string.warning),getString(R.string.please_end_call_to_use_this_feature));
            }
            else
            {
                // Set before launching the capture screen, so that this pause does not mark the
                // socket listener for re-attaching and the chat is not refetched on return.
                forceStaySocket = true;
                CameraPhotoPreviewActivity.starCameraPhotoPreviewActivity(getActivity());
                onButtonMenuOpenedClicked();
            }
        }

        @Override
        public void onAudioClicked() {
            if(UserSingleton.getInstance().isInCall)
            {
                BasicDialog.startOneButtonDialog(getActivity(),getString(R.string.warning),getString(R.string.please_end_call_to_use_this_feature));
            }
            else
            {
                forceStaySocket = true;
                onButtonMenuOpenedClicked();
                // All three permission requests use code 2. onRequestPermissionsResult starts the
                // recorder only if every requested permission was granted. When both permissions
                // are missing, the first branch asks for both at once.
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                }
                else if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.RECORD_AUDIO},2);
                }
                else if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);
                }
                else
                {
                    RecordAudioActivity.starRecordAudioActivity(getActivity());
                }
            }
        }

        @Override
        public void onFileClicked() {
            // Any MIME type may be picked. The result comes back with request code 4 and goes to
            // getFile.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            forceStaySocket = true;
            startActivityForResult(intent, 4);
            onButtonMenuOpenedClicked();
        }

        @Override
        public void onVideoClicked() {
            if(UserSingleton.getInstance().isInCall)
            {
                BasicDialog.startOneButtonDialog(getActivity(),getString(R.string.warning),getString(R.string.please_end_call_to_use_this_feature));
            }
            else
            {
                forceStaySocket = true;
                RecordVideoActivity.starVideoPreviewActivity(getActivity());
                onButtonMenuOpenedClicked();
            }
        }

        @Override
        public void onLocationClicked() {
            forceStaySocket = true;
            onButtonMenuOpenedClicked();
            // Request code 4 means a location from the menu, and a grant opens the location
            // picker. The same code is also used for the file picker result in onActivityResult,
            // which is a separate callback.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
            } else {
                LocationActivity.startLocationActivity(getActivity());
            }
        }

        @Override
        public void onGalleryClicked() {
            forceStaySocket = true;
            CameraPhotoPreviewActivity.starCameraFromGalleryPhotoPreviewActivity(getActivity());
            onButtonMenuOpenedClicked();
        }

        @Override
        public void onContactClicked() {
            // A missing permission is requested with code 5, and a grant then calls
            // requestContacts. requestContacts sets forceStaySocket itself, so this method does
            // not.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 5);
            } else {
                requestContacts();
            }
            onButtonMenuOpenedClicked();
        }

        @Override
        public void onLongTextClicked() {
            // The editor returns with request code 9, and its LONG_TEXT extra replaces the text in
            // etMessage.
            Intent intent = new Intent(getActivity(),LongTextActivity.class);
            forceStaySocket = true;
            startActivityForResult(intent,9);
            onButtonMenuOpenedClicked();
        }
    };
    //endregion

    protected TextWatcher etMessageTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The icon switches between send and attach as the field fills or empties. The draft
            // is saved for this chat on every change, and sendTypingType emits only on the
            // empty/non-empty transition.
            if(s.length() == 0)
            {
                animateSendButton(false);
            }
            else
            {
                animateSendButton(true);
            }
            saveTmpMessage();
            sendTypingType(s.length());
        }
    };

    protected MessageRecyclerViewAdapter.OnLastItemAndOnClickListener onLastItemAndClickItemListener = new MessageRecyclerViewAdapter.OnLastItemAndOnClickListener() {
        @Override
        public void onLastItem() {
            LogCS.e("LAST ITEM");
            // disablePaging, set after a jump to a message, swallows exactly one callback and then
            // clears itself.
            if(disablePaging)
            {
                LogCS.e("PAGING DISABLED THIS TIME");
                disablePaging = false;
            }
            else if(lastDataFromServer.size()<50)
            {
                LogCS.e("NO MORE MESSAGES");
            }
            else if(lastDataFromServer.size() > 0) {
                String lastMessageId = lastDataFromServer.get(lastDataFromServer.size() - 1)._id;
                getMessages(false, lastMessageId, true);
            }
        }

        @Override
        public void onClickItem(final Message item) {
            // Only messages whose deleted flag is -1 or 0 react to a tap, so deleted ones do
            // nothing.
            if(item.deleted == -1 || item.deleted == 0)
            {
                // For type 2, the file's MIME type picks image gallery, video player or audio
                // player. Any other MIME type downloads the file.
                if(item.type == 2) //type file
                {
                    if(item.file!=null)
                    {
                        if(Utils.isMimeTypeImage(item.file.file.mimeType))
                        {
                            MultiImagePreviewActivity.start(getActivity(),item.roomID,item.file.file);
                        }
                        else if(Utils.isMimeTypeVideo(item.file.file.mimeType))
                        {
                            Utils.showVideoPreview(getActivity(),item.file);
                        }
                        else if(Utils.isMimeTypeAudio(item.file.file.mimeType))
                        {
                            Utils.showAudioPreview(getActivity(),item.file);
                        }
                        else //download
                        {
                            downloadFile(item);
                        }
                    }
                }
                else if(item.type == 3)
                {
                    // Type 3 is a location. Without the permission, the location is kept in
                    // tempLocationForPermission and request code 3 opens the map once the
                    // permission is granted.
                    forceStaySocket = true;
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
                    {
                        tempLocationForPermission = item.location;
                        ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},3);
                    }
                    else
                    {
                        LocationActivity.startShowLocationActivity(getActivity(),item.location.lat,item.location.lng);
                    }
                }
                else if(item.type == 4)
                {
                    // Type 4 carries contact data in the message text.
                    OpenDownloadedFile.selectedContactDialog(item.message,getActivity());
                }
                else if(item.attributes !=null && item.attributes.linkData!=null)
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.attributes.linkData.url));
                    startActivity(browserIntent);
                }
                else if(Utils.checkIfMessageIsImageLink(item.message))
                {
                    Utils.showImagePreview(getActivity(),item.message,item);
                }
            }

        }

        @Override
        public void onLongClick(final Message item, final int position) {
            CustomDialog dialog = CustomDialog.startDialog(getActivity(),getString(R.string.message_options));

            // Status 3 marks a message that failed to send. Those get Resend and Delete instead of
            // the usual options.
            if(item.status == 3)
            {
                dialog.addTextAndClickListener(true, getString(R.string.resend), new CustomDialog.OnItemClickedListener() {
                    @Override
                    public void onClicked(Dialog dialog) {
                        // A file that never reached the server is uploaded first from the local
                        // path stored with the message. Then the local copy and the stored row are
                        // removed, and the message is sent through the API.
                        if(!TextUtils.isEmpty(item.filePathForUnSentFile))
                        {
                            chatHelper.uploadFileWithDialog(item.filePathForUnSentFile,getActivity(),new ChatHelper.ResponseUpload(){

                                @Override
                                public void onResponseWithData(UploadFileResult data) {

                                    item.file = data.data;
                                    new File(item.filePathForUnSentFile).delete();
                                    item.filePathForUnSentFile = null;
                                    MessageJsonDB.removeMessageByDatabaseIdAsync(item.databaseId,null);
                                    // The localID goes into sentMessages, so that the socket echo
                                    // marks this message delivered instead of adding it a second
                                    // time.
                                    sentMessages.add(item.localID);
                                    // toCallOnReceive is false here. Delivery therefore depends on
                                    // the socket echo, and not on a local call to
                                    // onMessageReceived.
                                    sendMessageWithApi(item,false);
                                }

                                @Override
                                public void onResponseError(String filePath) {

                                }
                            });
                        }
                        else
                        {
                            // A message with nothing to upload is removed from storage and resent.
                            // With true, onMessageReceived runs locally after success if the
                            // socket is still down, which marks it delivered through sentMessages.
                            MessageJsonDB.removeMessageByDatabaseIdAsync(item.databaseId,null);
                            sentMessages.add(item.localID);
                            sendMessageWithApi(item,true);
                        }
                    }
                });
                dialog.addTextAndClickListener(false, getString(R.string.delete), new CustomDialog.OnItemClickedListener() {
                    @Override
                    public void onClicked(Dialog dialog) {
                        confirmDeleteMessage(item);
                    }
                });
            }
            else
            {
                // Messages that did not fail get the shared option list, including delete,
                // favourite and forward.
                UtilsItemClick.addMessageOption(item, getActivity(), activeUser, dialog, new UtilsItemClick.OnMessageOptionClicked() {
                    @Override
                    public void onDeleteMessage() {
                        confirmDeleteMessage(item);
                    }

                    @Override
                    public void onFavoriteClicked() {
                        // Either flag equal to 1 (or the mark 2 set on adding, unless -2 set on
                        // removing) means the message is already a favourite, so the action removes it.
                        if (item.favorite == -2 || (item.favorite != 2 && item.favorite != 1 && item.isFavorite != 1)) {
                            onAddToFavorite(item, position);
                        } else {
                            onRemoveFromFavorites(item, position);
                        }
                    }

                    @Override
                    public void onForward() {
                        // The chosen target replaces the current chat through onNewChatData. The
                        // new message stays in messagePassedForSending until the target's first
                        // page has loaded.
                        rlForForward.setVisibility(View.VISIBLE);
                        rlForForward.showView(getRetrofit());
                        rlForForward.setListener(new ChooseUserGroupRoomView.OnGroupRoomUserUserSelected() {
                            @Override
                            public void onGroupRoomUserUserSelected(UserGroupRoomModel groupRoomUser) {
                                Message messageModel = new Message();
                                messageModel.file = item.file;
                                messageModel.type = item.type;
                                // The decrypted text is copied because sendPassedMessage sends
                                // text through sendMessage(String), which encrypts it again.
                                messageModel.message = item.getDecryptedMessage();
                                messageModel.location = item.location;
                                rlForForward.setVisibility(View.GONE);
                                onNewChatData(groupRoomUser, messageModel);
                            }
                        });
                    }
                });
            }
        }

        @Override
        public void onFavoriteClick(Message item, int position) {
            // The favourite marker on a message row only removes; adding goes through the
            // long-press menu.
            onRemoveFromFavorites(item,position);
        }

        @Override
        public void onAvatarClick(Message item) {
            // In a one-to-one chat every avatar opens the other user. In groups and rooms, the
            // message's own sender opens.
            if(targetUser != null)
            {
                UserDetailsActivity.startActivity(getActivity(),targetUser);
            }
            else if(item.user != null)
            {
                UserDetailsActivity.startActivity(getActivity(),item.user);
            }
        }
    };

    private CustomWithIconsDialog.OnItemClickedListener onOnlineUserClicked = new CustomWithIconsDialog.OnItemClickedListener() {
        @Override
        public void onClicked(Dialog dialog) {
            forceStaySocket = true;
            // The kind code passed to UsersInChatActivity is 3 for a room, 2 for a group and 1 for
            // a one-to-one chat. The one-to-one case passes activeUser.roomID and the target user
            // instead of a model id and name.
            if(roomModel != null)
            {
                UsersInChatActivity.starUsersInChatActivity(getActivity(),roomModel._id, 3,null,roomModel.name);
            }
            else if(groupModel != null)
            {
                UsersInChatActivity.starUsersInChatActivity(getActivity(),groupModel._id, 2,null,groupModel.name);
            }
            else
            {
                UsersInChatActivity.starUsersInChatActivity(getActivity(),activeUser.roomID, 1,targetUser,null);
            }
        }
    };

    private CustomWithIconsDialog.OnItemClickedListener onDetailsClicked = new CustomWithIconsDialog.OnItemClickedListener() {
        @Override
        public void onClicked(Dialog dialog) {
            forceStaySocket = true;
            // Opens the details screen that matches chatType. A chat of type 0 has no details and
            // nothing happens.
            if(chatType == 2)
            {
                GroupDetailsActivity.startActivity(getActivity(),groupModel,activeUser.roomID);
            }
            else if(chatType == 1)
            {
                UserDetailsActivity.startActivity(getActivity(),targetUser);
            }
            else if (chatType == 3)
            {
                RoomDetailsActivity.startActivity(getActivity(),roomModel,activeUser.roomID);
            }
        }
    };

    private CustomWithIconsDialog.OnItemClickedListener onLeaveRoomClicked = new CustomWithIconsDialog.OnItemClickedListener() {
        @Override
        public void onClicked(Dialog dialog) {
            leaveRoom();
        }
    };

    private CustomWithIconsDialog.OnItemClickedListener onAudioCallClicked = new CustomWithIconsDialog.OnItemClickedListener() {
        @Override
        public void onClicked(Dialog dialog) {
            makeCall(targetUser,false);
        }
    };

    private CustomWithIconsDialog.OnItemClickedListener onVideoCallClicked = new CustomWithIconsDialog.OnItemClickedListener() {
        @Override
        public void onClicked(Dialog dialog) {
            makeCall(targetUser,true);
        }
    };

    //region implement for socket
    private SocketManagerListener socketListener = new SocketManagerListener() {
        @Override
        public void onConnect() {
            LogCS.w("CONNECTED TO SOCKET");
        }

        @Override
        public void onSocketFailed() {
            socketFailedDialog();
        }

        @Override
        public void onNewUser(Object... args) {

        }

        @Override
        public void onUserLeft(User user) {
            ChatActivity.this.onUserLeft(user);
        }

        @Override
        public void onTyping(SendTyping typing) {
            ChatActivity.this.onTyping(typing);
        }

        @Override
        public void onMessageReceived(Message message) {

            ChatActivity.this.onMessageReceived(message);
        }

        @Override
        public void onMessagesUpdated(List<Message> messages) {

            ChatActivity.this.onMessagesUpdated(messages);
        }

        @Override
        public void onSocketError(int code) {
            ChatActivity.this.onSocketError(code);
        }
    };
    //endregion

    private ChatHelper.ResponseUpload onImageVideoAudioFileResponse = new ChatHelper.ResponseUpload() {
        @Override
        public void onResponseWithData(UploadFileResult data) {
            // A finished upload becomes a type 2 message through sendFile.
            sendFile(data);
        }

        @Override
        public void onResponseError(String filePath) {
            // A failed upload still shows a message with status 3 and the local file path, and
            // stores it. A later long-press Resend can then upload the file again.
            Message message = new Message();
            message.fillMessageForSend(activeUser,"", 2,null,null);
            message.filePathForUnSentFile = filePath;
            message.status= 3;
            onMessageSent(message);
            MessageJsonDB.addMessage(message.roomID,message,null);
        }
    };

    //region receivers
    private BroadcastReceiver onUpdateRoomReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a room update with the same id replaces roomModel and the title. Broadcasts
            // about other rooms are ignored.
            if(intent.hasExtra("ROOM"))
            {
                RoomModel room = intent.getParcelableExtra("ROOM");
                if(roomModel != null && roomModel._id.equals(room._id))
                {
                    roomModel = room;
                    setToolbarTitle(roomModel.name);
                }
            }
        }
    };

    private BroadcastReceiver undeliveredMessagesSentFromNetworkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent when the connectivity code has finished resending all undelivered messages. The
            // "new" fetch starts from the id recorded at reconnect when one exists, otherwise from
            // the adapter's newest id. For example, if "m120" was newest at reconnect, messages
            // after m120 are requested even if resends have since added newer ones.
            areAllUnsentMessageSent = true;
            String lastMessageId = adapterMessages.getNewestMessageId();
            if(lastMessageIdBeforeUnsentMessageSent != null && !lastMessageIdBeforeUnsentMessageSent.equals("0"))
            {
                lastMessageId = lastMessageIdBeforeUnsentMessageSent;
            }
            getLatestMessages(lastMessageId);
        }
    };

    private BroadcastReceiver undeliveredMessageSentFromNetworkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Confirmation of one resent message. The matching row, found by localID, gets status
            // 2 and the server's _id, created time and file. Its localID leaves
            // sentUndeliveredMessages, so later socket traffic for it is no longer filtered.
            Message message = intent.getParcelableExtra("MESSAGE_MODEL");

            if(message.roomID.equals(activeUser.roomID)) {
                LogCS.e("END==============");
                LogCS.d(message.localID);
                LogCS.i("<<<<<<>>>>>>>>");

                if (message != null) {
                    for (Message m : adapterMessages.getAllMessage()) {
                        if (message.localID.equals(m.localID)) {
                            m.status = 2;
                            m.created = message.created;
                            m._id = message._id;
                            m.file = message.file;
                            sentUndeliveredMessages.remove(m.localID);
                            adapterMessages.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

        }
    };

    /**
     * True while the connectivity code is sending a message of this room. It is set by the start
     * and progress receivers and cleared by the not-sent receiver. The progress receiver acts only
     * while it is false.
     */
    private boolean progress = false;

    private BroadcastReceiver undeliveredMessageStartSendingFromNetworkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the matching row as sending (status 1) and adds its localID to
            // sentUndeliveredMessages, so the socket echo of this resend is ignored by
            // onMessageReceived.
            Message message = intent.getParcelableExtra("MESSAGE_MODEL");

            if(message.roomID.equals(activeUser.roomID)) {
                LogCS.e("START SENDING==============");
                LogCS.d(message.getDecryptedMessage());
                LogCS.i("<<<<<<>>>>>>>>");
                progress = true;

                if (message != null) {
                    for (Message m : adapterMessages.getAllMessage()) {
                        if (message.localID.equals(m.localID)) {
                            m.status = 1;
                            sentUndeliveredMessages.add(m.localID);
                            adapterMessages.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

        }
    };

    private BroadcastReceiver undeliveredMessageNotSentFromNetworkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A resend attempt failed. The row goes back to status 3 and stays filtered in
            // sentUndeliveredMessages.
            Message message = intent.getParcelableExtra("MESSAGE_MODEL");

            if(message.roomID.equals(activeUser.roomID)) {
                LogCS.e("END NOT SEND==============");
                LogCS.d(message.getDecryptedMessage());
                LogCS.i("<<<<<<>>>>>>>>");

                progress = false;

                if (message != null) {
                    for (Message m : adapterMessages.getAllMessage()) {
                        if (message.localID.equals(m.localID)) {
                            m.status = 3;
                            sentUndeliveredMessages.add(m.localID);
                            adapterMessages.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

        }
    };

    private BroadcastReceiver undeliveredMessageProgressFromNetworkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only after a network page has loaded and while no send is in progress. Inside
            // this block the local int named progress hides the field, and the assignment just
            // above sets the field.
            if(dataLoadedFromNetwork && !progress) {
                progress = true;
                Message message = intent.getParcelableExtra("MESSAGE_MODEL");

                if(message.roomID.equals(activeUser.roomID)) {
                    int progress = intent.getIntExtra("PROGRESS", 0);
                    LogCS.w("PROGRESS!!!!!!!!!!!!!!!!!!!!!!" + progress);
                    if (message != null) {
                        boolean isFound = false;

                        for (Message m : adapterMessages.getAllMessage()) {
                            if (message.localID.equals(m.localID)) {
                                m.status = 1;
                                sentUndeliveredMessages.add(m.localID);
                                adapterMessages.notifyDataSetChanged();
                                isFound = true;
                                break;
                            }
                        }
                        // A resent message not yet in the list is added with status 1, and the
                        // list scrolls down to it.
                        if (!isFound) {
                            message.status = 1;
                            sentUndeliveredMessages.add(message.localID);
                            adapterMessages.addMessage(message);
                            scrollRecyclerToBottomWithAnimation();
                        }
                    }
                }
            }
        }
    };

    private BroadcastReceiver removedFromGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes the chat once the user taps OK, but only if the open group's id is in the
            // removed list.
            ArrayList<String> removedList = intent.getStringArrayListExtra("GROUP");
            if(groupModel != null && removedList.contains(groupModel._id))
            {
                BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(),getString(R.string.warning),getString(R.string.you_are_no_longer_member_of_this_gruop));
                dialog.setOneButtonListener(new BasicDialog.OneButtonDialogListener() {
                    @Override
                    public void onOkClicked(BasicDialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }
    };
    //endregion


    private static void startChatActivity(Context context, UserModel targetUser, GroupModel group, RoomModel room, RecentModel recent, Message newMessageEnterpriseModel, UserGroupRoomModel userGroupRoomModel, Message fromMessage, Message messageToSend, String lastMessageId, boolean fromPush, String messageFromPushReply) {

        // Each public start method below fills exactly one source model and passes null for the
        // rest. ChatUtils turns them into extras. FLAG_ACTIVITY_NEW_TASK lets a non-activity
        // context start the screen.
        Intent intent = ChatUtils.parseChatIntent(context, targetUser, group, room, recent, newMessageEnterpriseModel, userGroupRoomModel, fromMessage, messageToSend, lastMessageId, fromPush, messageFromPushReply);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startChatActivityWithRecentModel(Context context, RecentModel recent, @Nullable Message messageToSend, @Nullable String lastMessageId, boolean fromPush)
    {
        startChatActivity(context,null,null,null, recent,null,null,null,messageToSend,lastMessageId,fromPush, null);
    }

    public static void startChatActivityWithMessageModel(Context context, Message fromMessage, Message messageToSend, String lastMessageId, boolean fromPush)
    {
        startChatActivity(context,null,null,null,null,null,null,fromMessage,messageToSend,lastMessageId,fromPush, null);
    }

    public static void startChatActivityWithNewEnterpriseModel(Context context, Message newMessageEnterpriseModel, @Nullable Message messageToSend, @Nullable String lastMessageId, boolean fromPush)
    {
        startChatActivity(context,null,null,null,null,newMessageEnterpriseModel,null,null,messageToSend,lastMessageId,fromPush, null);
    }

    public static void startChatActivityWithUserGroupOrRoomModel(Context context, UserGroupRoomModel userGroupRoomModel, @Nullable Message messageToSend, @Nullable String lastMessageId, boolean fromPush)
    {
        startChatActivity(context,null,null,null,null,null,userGroupRoomModel,null,messageToSend,lastMessageId,fromPush, null);
    }

    public static void startChatActivityWithTargetUser(Context context, UserModel userModel, @Nullable Message messageToSend, @Nullable String lastMessageId, boolean fromPush, @Nullable String messageFromPushReply)
    {
        startChatActivity(context,userModel,null,null,null,null,null,null,messageToSend,lastMessageId,fromPush, messageFromPushReply);
    }

    public static void startChatActivityWithGroupModel(Context context, GroupModel groupModel, @Nullable Message messageToSend, @Nullable String lastMessageId, boolean fromPush, @Nullable String messageFromPushReply)
    {
        startChatActivity(context,null,groupModel,null,null,null,null,null,messageToSend,lastMessageId,fromPush, messageFromPushReply);
    }

    public static void startChatActivityWithRoomModel(Context context, RoomModel roomModel, @Nullable Message messageToSend, @Nullable String lastMessageId, boolean fromPush, @Nullable String messageFromPushReply)
    {
        startChatActivity(context,null,null,roomModel,null,null,null,null,messageToSend,lastMessageId,fromPush, messageFromPushReply);
    }

    //region overrides
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Storage permission is requested with code 1. Denying it finishes the activity in
        // onRequestPermissionsResult.
        super.onCreate(savedInstanceState);
        setContentView(R.layout._m_activity_chat);
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        setToolbar(R.id.tToolbar,R.layout._m_custom_chat_toolbar);
        setMenuLikeBack();

        onSettingsButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClicked();
            }
        });

        // Without a usable USER extra, noUserDialog is already showing, and none of the views,
        // adapter or receivers below are set up.
        boolean hasUser = getIntentsData(getIntent());

        if(hasUser) {
            rlForSearch = findViewById(R.id.rlForSearch);
            etSearchMessages = findViewById(R.id.etSearchMessages);
            rvMessages = findViewById(R.id.rvMain);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            // Stacking from the end keeps a short history pinned to the bottom, next to the input
            // field.
            llm.setStackFromEnd(true);
            rvMessages.setLayoutManager(llm);

            btnSend = findViewById(R.id.btnSend);
            pbAboveSend = findViewById(R.id.loadingAboveSendButton);
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSendMenuButtonClicked();
                }
            });
            btnStickers = findViewById(R.id.btnStickers);
            btnStickers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStickersButtonClicked();
                }
            });
            etMessage = findViewById(R.id.etMessage);
            // The watcher is added before the draft is restored, so restoring a non-empty draft
            // also switches the button to send and emits typing 1.
            etMessage.addTextChangedListener(etMessageTextWatcher);
            etMessage.setText(getTmpMessage());
            tvTyping = findViewById(R.id.toolbarSubtitle);
            menuManager = new MenuManager();
            menuManager.setMenuLayout(this,R.id.menuMain,onMenuManagerListener,onMenuButtonsListener);

            stickersManager = new StickersManager(getActivity());
            stickersManager.setStickersLayout(this,R.id.stickersMain,onStickersManageListener);
            stickersManager.manageViewPagerHeight(getResources().getConfiguration());


            tvTyping.setText(activeUser.name);

            adapterMessages = new MessageRecyclerViewAdapter(new ArrayList<Message>(), activeUser,getActivity());
            rvMessages.setAdapter(adapterMessages);
            adapterMessages.setLastItemListener(onLastItemAndClickItemListener);

            findViewById(R.id.viewForMenuBehind).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(stickersType == StickersType.OPENED)
                    {
                        onStickersButtonClicked();
                    }
                    else if(buttonType == ButtonType.MENU_OPENED)
                    {
                        onButtonMenuOpenedClicked();
                    }
                }
            });

            // Stored messages appear first. Their callback is skipped if a server page already
            // arrived, because the network data is newer.
            showProgress();
            MessageJsonDB.getMessagesAsync(activeUser.roomID, new MessageJsonDB.OnDatabaseFinish() {
                @Override
                public void onGetMessages(List<Message> messages) {
                    if(!dataLoadedFromNetwork) {
                        adapterMessages.clearMessages();
                        adapterMessages.addMessages(messages,false);
                        lastVisibleItem = messages.size();
                    }
                }
            });

            // Attaches socketListener and, since firstTime is true, loads the newest page and then
            // the stickers.
            checkForGetMessage(false);

            rvMessages.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Any scroll records the last visible position and hides the "new messages"
                    // button if it is showing.
                    lastVisibleItem = ((LinearLayoutManager)rvMessages.getLayoutManager()).findLastVisibleItemPosition();

                    if(newMessagesButton.getVisibility() == View.VISIBLE)
                    {
                        AnimationUtils.fadeThenGoneOrVisible(newMessagesButton,1.0f,0.0f,250);
                    }
                }
            });

            newMessagesButton = findViewById(R.id.newMessagesButton);
            newMessagesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollRecyclerToBottomWithAnimation();
                }
            });
            rlForFavoriteAnimation = findViewById(R.id.rlForFavoriteAnimation);
            // Giving the layer a click listener makes it clickable, so taps during the favourite
            // animation do not reach the list underneath.
            rlForFavoriteAnimation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            rlForForward = findViewById(R.id.rlChooseUserGroupRoomView);

            // Registered only when a user was found. onDestroy unregisters all seven.
            LocalBroadcastManager.getInstance(this).registerReceiver(onUpdateRoomReceiver,new IntentFilter("UPDATE_ROOM_NOTIFICATION"));
            LocalBroadcastManager.getInstance(this).registerReceiver(undeliveredMessagesSentFromNetworkManagerReceiver,new IntentFilter("UNDELIVERED_MESSAGES_SENT_FROM_CONNECTIVITY_RECEIVER"));
            LocalBroadcastManager.getInstance(this).registerReceiver(undeliveredMessageSentFromNetworkManagerReceiver,new IntentFilter("UNDELIVERED_MESSAGE_SENT_FROM_CONNECTIVITY_RECEIVER"));
            LocalBroadcastManager.getInstance(this).registerReceiver(undeliveredMessageStartSendingFromNetworkManagerReceiver,new IntentFilter("UNDELIVERED_MESSAGE_START_SENDING_FROM_CONNECTIVITY_RECEIVER"));
            LocalBroadcastManager.getInstance(this).registerReceiver(undeliveredMessageNotSentFromNetworkManagerReceiver,new IntentFilter("UNDELIVERED_MESSAGE_NOT_SENT_FROM_CONNECTIVITY_RECEIVER"));
            LocalBroadcastManager.getInstance(this).registerReceiver(undeliveredMessageProgressFromNetworkManagerReceiver,new IntentFilter("UNDELIVERED_MESSAGE_PROGRESS_FROM_CONNECTIVITY_RECEIVER"));
            LocalBroadcastManager.getInstance(this).registerReceiver(removedFromGroupReceiver,new IntentFilter("REMOVED_FROM_GROUP"));

            // An activity opened from a push is marked active and asks for the PIN.
            if(getIntent().getBooleanExtra("FROM_PUSH",false)) {
                isActiveActivity = true;
                showPinDialog();
            }

            // Text passed with the intent pre-fills the field. The extra is then removed so it is
            // not applied again from the same intent.
            if(getIntent().getStringExtra("MESSAGE_STRING")!=null)
            {
                etMessage.setText(getIntent().getStringExtra("MESSAGE_STRING"));
                getIntent().removeExtra("MESSAGE_STRING");
            }

            etSearchMessages.addTextChangedListener(onEtSearchTextWatcher);
            findViewById(R.id.settings).setVisibility(View.VISIBLE);
        }
    }

    private void addFragment()
    {
        if(searchFragment == null)
        {
            searchFragment = SearchFragment.newInstance();
        }
        // replace() puts the fragment into rlForSearch. The same instance is reused each time
        // search reopens.
        getSupportFragmentManager().beginTransaction().replace(rlForSearch.getId(),searchFragment,searchFragment.getClass().getName()).commit();
        isSearchOpened = true;
    }

    private void removeFragment()
    {
        if(searchFragment!=null)
        {
            // Clears the previous results before the fragment is taken off screen.
            searchFragment.resetData();
        }
        getSupportFragmentManager().beginTransaction().remove(searchFragment).commit();
        isSearchOpened = false;
    }

    private void saveTmpMessage()
    {
        // Drafts are stored per chat: under the target user's id, the room id, the group id, or
        // for type 0 the active user's id. For example, typing "hi" to user U stores "hi" under
        // key U in the tmpText preferences.
        if(chatType == 1){
            saveTmpText(etMessage.getText().toString(),targetUser._id,getApplicationContext());
        }
        else if(chatType == 3)
        {
            saveTmpText(etMessage.getText().toString(),roomModel._id,getApplicationContext());
        }
        else if(chatType == 2)
        {
            saveTmpText(etMessage.getText().toString(),groupModel._id,getApplicationContext());
        }
        else
        {
            saveTmpText(etMessage.getText().toString(),activeUser._id,getApplicationContext());
        }
    }

    private String getTmpMessage()
    {
        // Reads with the same key choice as saveTmpMessage. A chat with no saved draft gives "".
        return chatType == 1 ? getTmpText(targetUser._id,getApplicationContext())
                : chatType == 3 ? getTmpText(roomModel._id,getApplicationContext())
                : chatType == 2 ? getTmpText(groupModel._id,getApplicationContext())
                : getTmpText(activeUser._id,getApplicationContext());
    }

    private void saveTmpText(String text, String id, Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("tmpText", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(id, text);
        editor.apply();
    }

    private String getTmpText(String id, Context context)
    {
        return context.getSharedPreferences("tmpText", Context.MODE_PRIVATE).getString(id, "");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles the rotation itself. The attach menu is re-inflated for
        // the new orientation, and the stickers panel is closed and resized.
        replaceLayouts(newConfig);
    }
    //endregion

    //region layout things
    private void replaceLayouts(Configuration newConfig)
    {
        replaceMenuLayout(newConfig);
        manageStickersLayout(newConfig);
    }

    private void manageStickersLayout(Configuration newConfig)
    {
        stickersManager.closeMenu();
        stickersManager.manageViewPagerHeight(newConfig);
    }

    private void replaceMenuLayout(Configuration newConfig)
    {
        findViewById(R.id.viewForMenuBehind).setVisibility(View.GONE);
        // SEND is kept because the typed text survives. Any menu state falls back to MENU, because
        // the menu view is rebuilt closed.
        if(buttonType!=ButtonType.SEND)
        {
            buttonType = ButtonType.MENU;
        }
        RelativeLayout temp = findViewById(R.id.temp);
        temp.removeAllViews();

        View menuView;

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            menuView = getLayoutInflater().inflate(R.layout._m_layout_menu_message_land,temp,false);
        }
        else
        {
            menuView = getLayoutInflater().inflate(R.layout._m_layout_menu_message,temp,false);
        }

        temp.addView(menuView);
        // A new MenuManager is bound to the freshly inflated view with the same listeners.
        menuManager = new MenuManager();
        menuManager.setMenuLayout(getActivity(), (RelativeLayout) menuView.findViewById(R.id.menuMain), onMenuManagerListener, onMenuButtonsListener);
    }
    //endregion

    //region data
    //region intents
    private boolean getIntentsData(Intent intent)
    {
        // USER is required, and a missing or null value shows noUserDialog and returns false. The
        // chat model is chosen with ROOM first, then GROUP, then TARGET_USER, and otherwise type 0
        // titled with the room id.
        if(!intent.hasExtra("USER"))
        {
            noUserDialog();
            return false;
        }
        else
        {
            activeUser = intent.getParcelableExtra("USER");
            if(activeUser == null)
            {
                noUserDialog();
                return false;
            }
            else
            {
                // Removes the stored entry keyed by this room id as the chat opens.
                SpikaApp.getEnterpriseSharedPreferences().removePreference(activeUser.roomID);

                if(intent.hasExtra("ROOM"))
                {
                    roomModel = intent.getParcelableExtra("ROOM");
                    // objectForChatActivity exposes the open chat's model through the shared
                    // singleton.
                    UserSingleton.getInstance().objectForChatActivity = roomModel;
                    setToolbarTitle(roomModel.name);
                    chatType = 3;
                }
                else if(intent.hasExtra("GROUP"))
                {
                    groupModel = intent.getParcelableExtra("GROUP");
                    UserSingleton.getInstance().objectForChatActivity = groupModel;
                    setToolbarTitle(groupModel.name);
                    chatType = 2;
                }
                else if(intent.hasExtra("TARGET_USER"))
                {
                    targetUser = intent.getParcelableExtra("TARGET_USER");
                    UserSingleton.getInstance().objectForChatActivity = targetUser;
                    setToolbarTitle(targetUser.name);
                    chatType = 1;
                }
                else
                {
                    setToolbarTitle(activeUser.roomID);
                    chatType = 0;
                }

                if(intent.hasExtra("MESSAGE_MODEL"))
                {
                    messagePassedForSending = intent.getParcelableExtra("MESSAGE_MODEL");
                }

                if(intent.hasExtra("LAST_MESSAGE_ID"))
                {
                    getAllFromMessageId = intent.getStringExtra("LAST_MESSAGE_ID");
                }

            }
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After a pause that detached the socket listener, messages newer than the adapter's
        // newest are fetched first, and then the listener is re-attached. firstTime false means
        // the chat has already loaded once.
        if(!firstTime && pausedForSocket)
        {
            String lastMessageId = adapterMessages.getNewestMessageId();
            getLatestMessages(lastMessageId);
        }
        if(pausedForSocket) {
            SocketManager.getInstance().setSpikaListener(socketListener);
            pausedForSocket = false;
        }

        // Cleared on every resume, so it affects only the pause that followed the screen it was
        // set for.
        forceStaySocket = false;
    }

    @Override
    protected void onPause() {
        // Tells the others the user stopped typing. typingType stays unchanged, and
        // onApplicationResumed sends typing 1 again if a draft remains.
        setTyping(0);
        if(!forceStaySocket) {
            pausedForSocket = true;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onUpdateRoomReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(undeliveredMessagesSentFromNetworkManagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(undeliveredMessageSentFromNetworkManagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(undeliveredMessageNotSentFromNetworkManagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(undeliveredMessageStartSendingFromNetworkManagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(undeliveredMessageProgressFromNetworkManagerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removedFromGroupReceiver);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new chat arrives through the same activity: state is cleared, the new extras are read
        // and the list is rebuilt. The boolean from getIntentsData is not checked here.
        super.onNewIntent(intent);
        showProgress();
        resetData();
        getIntentsData(intent);
        afterNewChatData();
    }

    private void resetData()
    {
        // firstTime returns to true, so afterNewChatData starts with a full initial load of the
        // new chat.
        activeUser = null;
        messagePassedForSending = null;
        groupModel = null;
        roomModel = null;
        targetUser = null;
        getAllFromMessageId = null;
        firstTime = true;
    }

    private void onNewChatData(UserGroupRoomModel model, Message messageToSend)
    {
        resetData();
        User myUser = null;
        // The type codes match chatType. For a user, the room id is derived from the target and
        // the current user's creation time and id. For a group or room, it is derived from the
        // model.
        if(model.type == 1)
        {
            targetUser = model.parseUserModel();
            String roomId = Utils.generateRoomIdWithMe(targetUser, UserSingleton.getInstance().getUser().created, UserSingleton.getInstance().getUser()._id);
            myUser = UserSingleton.getInstance().generateChatUserModel(roomId);

            setToolbarTitle(targetUser.name);
        }
        else if(model.type == 3)
        {
            roomModel = model.parseRoomModel();
            String roomId = Utils.generateRoomIdWithRoom(roomModel);
            myUser = UserSingleton.getInstance().generateChatUserModel(roomId);
            activeUser = myUser;
            setToolbarTitle(roomModel.name);
        }
        else if(model.type == 2)
        {
            groupModel = model.parseGroupModel();
            String roomId = Utils.generateRoomIdWithGroup(groupModel);
            myUser = UserSingleton.getInstance().generateChatUserModel(roomId);
            activeUser = myUser;
            setToolbarTitle(groupModel.name);
        }

        messagePassedForSending = messageToSend;
        // The generated chat user becomes activeUser for all three types, which replaces the
        // earlier assignments in the room and group branches.
        activeUser = myUser;
        chatType = model.type;
        afterNewChatData();
    }

    private void afterNewChatData()
    {
        tvTyping.setText(activeUser.name);
        // A new adapter drops the previous chat's messages. checkForGetMessage then loads the new
        // chat from the server with no stored-copy pass.
        adapterMessages = new MessageRecyclerViewAdapter(new ArrayList<Message>(), activeUser,getActivity());
        rvMessages.setAdapter(adapterMessages);
        adapterMessages.setLastItemListener(onLastItemAndClickItemListener);
        checkForGetMessage(false);

        if(chatType == 1){
            setToolbarTitle(targetUser.name);
        }
        else if(chatType == 3)
        {
            setToolbarTitle(roomModel.name);
        }
        else if(chatType == 2)
        {
            setToolbarTitle(groupModel.name);
        }
        else
        {
            setToolbarTitle(activeUser.roomID);
        }
        findViewById(R.id.settings).setVisibility(View.VISIBLE);
    }

    //endregion

    private void checkForGetMessage(boolean isReconnect)
    {
        // Re-attaches socketListener on every call. The first call does the initial load without
        // the progress dialog.
        SocketManager.getInstance().setSpikaListener(socketListener);
        if(firstTime)
        {
            doNotShowProgressNow = true;
            boolean isInit = true;
            String lastMessageId = null;
            getMessages(isInit,lastMessageId,false);
            firstTime = false;
        }
        else
        {
            // On reconnect, new messages are fetched here only if resending already finished.
            // Otherwise the undeliveredMessagesSentFromNetworkManagerReceiver does it once
            // resending ends.
            if(isReconnect)
            {
                LogCS.w("ARE ALL UNSENT MESSAGES SENT: "+areAllUnsentMessageSent);
                if(areAllUnsentMessageSent) {
                    String lastMessageId = adapterMessages.getNewestMessageId();
                    if(lastMessageIdBeforeUnsentMessageSent != null && !lastMessageIdBeforeUnsentMessageSent.equals("0"))
                    {
                        lastMessageId = lastMessageIdBeforeUnsentMessageSent;
                    }
                    getLatestMessages(lastMessageId);
                }
            }
        }
        // Stickers are requested again on every call, both on first load and on reconnect.
        loadStickers();
    }

    private void getMessages(final boolean isInit, final String lastMessageId, final boolean toShowProgress)
    {
        if(toShowProgress) {
            showProgress();
        }

        // While a jump target is set, the load is replaced by getAllFromMessageId, and any paging
        // arguments are ignored.
        if(!TextUtils.isEmpty(getAllFromMessageId))
        {
            getAllFromMessageId();
        }
        else {

            // "old" asks for messages before the given id. An empty id becomes "0", which is used
            // for the first load of the newest page.
            final String finalLastMessageId = !TextUtils.isEmpty(lastMessageId) ? lastMessageId : "0";
            SpikaOSRetroApiInterface retroApiInterface = getRetrofit().create(SpikaOSRetroApiInterface.class);
            Call<GetMessagesModel> call = retroApiInterface.getMessages(activeUser.roomID, finalLastMessageId, "old", UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
            LogCS.logCallRetro(call);
            call.enqueue(new CustomResponseNoNewToken<GetMessagesModel>(getActivity(), false, false) {
                @Override
                public void onCustomSuccess(Call<GetMessagesModel> call, Response<GetMessagesModel> response) {
                    super.onCustomSuccess(call, response);

                    dataLoadedFromNetwork = true;

                    // Replaced on every page, so the paging check in onLastItem looks only at the
                    // most recent page.
                    lastDataFromServer.clear();
                    lastDataFromServer.addAll(response.body().data.messages);

                    if(isInit) {
                        // The initial page clears whatever the stored copy had put in the adapter.
                        // Older pages are added with true instead.
                        adapterMessages.clearMessages();
                        lastVisibleItem = response.body().data.messages.size();
                    }

                    adapterMessages.addMessages(response.body().data.messages,!isInit);

                    if(isInit) {
                        // Scrolls down only when there is more than one item and no jump target is
                        // pending.
                        if (rvMessages.getAdapter().getItemCount() > 1) {
                            if(getAllFromMessageId == null) {
                                scrollRecyclerToBottomWithAnimation();
                            }
                        }
                    }

                    if(isInit)
                    {
                        // Messages that never reached the server are read from storage and
                        // appended below the history after the initial page.
                        MessageJsonDB.getUnDeliveredMessagesAsync(activeUser.roomID, new MessageJsonDB.OnDatabaseFinish() {
                            @Override
                            public void onGetMessages(List<Message> messages) {
                                adapterMessages.addUndeliveredMessages(messages);
                                scrollRecyclerToBottom();
                            }
                        });
                    }

                    hideProgress();

                    // The passed message is sent only now, so it lands after the loaded history.
                    // It is cleared once sent, so later pages do not send it again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendPassedMessage();
                        }
                    });
                    LogCS.e("START ADDING");
                    // Stores the page for the next opening of this chat.
                    MessageJsonDB.addMessagesList(activeUser.roomID, response.body().data.messages, new MessageJsonDB.OnDatabaseFinish() {
                        @Override
                        public void onGetMessages(List<Message> messages) {
                            LogCS.d("DATABASE ADDED MESSAGES");
                        }
                    });
                }

                @Override
                public void onTryAgain(Call<GetMessagesModel> call, Response<GetMessagesModel> response) {
                    // Retries with the same arguments, using the cursor already resolved to "0"
                    // when empty.
                    super.onTryAgain(call, response);
                    showProgress();
                    getMessages(isInit,finalLastMessageId,toShowProgress);
                }
            });
        }
    }

    private void getAllFromMessageId()
    {
        SpikaOSRetroApiInterface retroApiInterface = getRetrofit().create(SpikaOSRetroApiInterface.class);
        // Requests with direction "allto" from the target id. The result replaces the adapter, and
        // the target is marked as selected.
        Call<GetMessagesModel> call = retroApiInterface.getMessages(activeUser.roomID, getAllFromMessageId, "allto", UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        LogCS.logCallRetro(call);
        call.enqueue(new CustomResponseNoNewToken<GetMessagesModel>(getActivity(), false, false) {
            @Override
            public void onCustomSuccess(Call<GetMessagesModel> call, Response<GetMessagesModel> response) {
                super.onCustomSuccess(call, response);

                // The stored copy, should it come later, must not replace this list either.
                dataLoadedFromNetwork = true;

                lastDataFromServer.clear();
                lastDataFromServer.addAll(response.body().data.messages);

                adapterMessages.clearMessages();
                adapterMessages.setSelectedMessageId(getAllFromMessageId);
                lastVisibleItem = response.body().data.messages.size();
                adapterMessages.addMessages(response.body().data.messages,false);

                // The list now starts mid-history, so the next onLastItem is swallowed instead of
                // paging.
                disablePaging = true;

                int position = 0;
                int i = 0;
                // Finds the target's position by _id. If it is not found, the list scrolls to
                // position 0.
                for(Message item : adapterMessages.getAllMessage())
                {
                    if(item._id.equals(getAllFromMessageId))
                    {
                        position = i;
                        break;
                    }
                    i++;
                }
                rvMessages.scrollToPosition(position);
                // Cleared so that later getMessages calls page normally.
                getAllFromMessageId = null;

                hideProgress();

            }

            @Override
            public void onTryAgain(Call<GetMessagesModel> call, Response<GetMessagesModel> response) {
                super.onTryAgain(call, response);
                showProgress();
                getAllFromMessageId();
            }
        });
    }

    private void getLatestMessages(final String lastMessageId)
    {
        // "new" asks for messages after the given id, with "0" when none is known.
        String lastId = !TextUtils.isEmpty(lastMessageId) ? lastMessageId : "0";
        SpikaOSRetroApiInterface retroApiInterface = getRetrofit().create(SpikaOSRetroApiInterface.class);
        Call<GetMessagesModel> call = retroApiInterface.getMessages(activeUser.roomID,lastId,"new",UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        LogCS.logCallRetro(call);
        call.enqueue(new CustomResponseNoNewToken<GetMessagesModel>(getActivity(),false,false)
        {
            @Override
            public void onCustomSuccess(Call<GetMessagesModel> call, Response<GetMessagesModel> response) {
                super.onCustomSuccess(call, response);
                if(response.body().data.messages.size()!=0) {
                    boolean toScrollBottom = false;
                    LinearLayoutManager llManager = (LinearLayoutManager) rvMessages.getLayoutManager();
                    // Records whether the user was at the bottom before the add. Those users
                    // follow new messages; others see the "new messages" button instead.
                    if (llManager.findLastVisibleItemPosition() == (rvMessages.getAdapter().getItemCount() - 1)) {
                        toScrollBottom = true;
                    }

                    // Merged with a check instead of a plain append, because the same messages can
                    // also arrive over the socket.
                    adapterMessages.addLatestMessagesWithCheck(response.body().data.messages);
                    lastVisibleItem = adapterMessages.getItemCount();

                    if (toScrollBottom) {
                        scrollRecyclerToBottom();
                    } else {
                        if (newMessagesButton.getVisibility() == View.GONE) {
                            AnimationUtils.fadeThenGoneOrVisible(newMessagesButton, 0.0f, 1.0f, 250);
                        }
                    }
                }
            }
        });
    }

    //endregion

    //region user actions
    private void onAddToFavorite(Message message, int position)
    {
        // 2 marks a favourite added locally, so the row redraws at once before the API answers.
        // onFavoriteClicked reads this value to decide between adding and removing.
        message.favorite = 2;
        rvMessages.getAdapter().notifyItemChanged(position);
        rlForFavoriteAnimation.setVisibility(View.VISIBLE);
        final View animFavorite = findViewById(R.id.favoriteAnimView);
        animFavorite.setVisibility(View.VISIBLE);
        AnimationUtils.fade(animFavorite,1.0f,0.0f,300,null);
        // The star scales from 0.2 to 1 while fading out over 300 ms, and the layer hides when
        // scaling ends.
        AnimationUtils.scale(animFavorite, 0.2f, 1.0f, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlForFavoriteAnimation.setVisibility(View.GONE);
                animFavorite.setVisibility(View.GONE);
            }
        });

        addToFavorite(message);
    }

    private void addToFavorite(final Message message)
    {
        MessageRetroApiInterface retroApiInterface = getRetrofit().create(MessageRetroApiInterface.class);
        JustMessageIdModel postModel = new JustMessageIdModel(message._id);
        Call<BaseModel> call = retroApiInterface.addToFavorite(postModel,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<BaseModel>(getActivity(),false,false)
        {
            @Override
            public void onNewToken() {
                // After CustomResponse obtains a new token, the same request is repeated.
                addToFavorite(message);
            }
        });
    }

    private void onRemoveFromFavorites(final Message item, int position)
    {
        // -2 marks a favourite removed locally, which onFavoriteClicked treats as not a favourite.
        item.favorite = -2;
        rvMessages.getAdapter().notifyItemChanged(position);
        rlForFavoriteAnimation.setVisibility(View.VISIBLE);
        final RelativeLayout rlRemoveFavorites = findViewById(R.id.animRlRemoveFavorite);
        rlRemoveFavorites.setVisibility(View.VISIBLE);


        // The two halves slide 200 px apart, then drop 250 px and fade out over 300 ms each. The
        // layer hides when the second fade ends.
        AnimationUtils.translateX(rlRemoveFavorites.getChildAt(0),0,-200,300,null);
        AnimationUtils.translateX(rlRemoveFavorites.getChildAt(1),0,200,300,new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimationUtils.translateY(rlRemoveFavorites.getChildAt(0),0,250,300,null);
                AnimationUtils.translateY(rlRemoveFavorites.getChildAt(1),0,250,300,null);

                AnimationUtils.fade(rlRemoveFavorites.getChildAt(0),1.0f,0.0f,300,null);

                AnimationUtils.fade(rlRemoveFavorites.getChildAt(1),1.0f, 0.0f, 300, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        rlForFavoriteAnimation.setVisibility(View.GONE);
                        rlRemoveFavorites.setVisibility(View.GONE);
                    }
                });
            }
        });

        removeFromFavorite(item);
    }

    private void removeFromFavorite(final Message item)
    {
        MessageRetroApiInterface retroApiInterface = getRetrofit().create(MessageRetroApiInterface.class);
        JustMessageIdModel postModel = new JustMessageIdModel(item._id);
        Call<BaseModel> call = retroApiInterface.removeFromFavorites(postModel,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<BaseModel>(getActivity(),false,false)
        {
            @Override
            public void onNewToken() {
                removeFromFavorite(item);
            }
        });
    }

    private void confirmDeleteMessage(final Message message)
    {
        NotifyDialog dialog = NotifyDialog.startConfirm(getActivity(), getString(R.string.delete_message_title), getString(R.string.delete_message_text));
        dialog.setTwoButtonListener(new NotifyDialog.TwoButtonDialogListener() {
            @Override
            public void onOkClicked(NotifyDialog dialog) {
                dialog.dismiss();
                // A message without a server _id exists only locally. It is removed from storage
                // and from the list. Otherwise a socket delete is sent and the stored copy is
                // marked deleted, while the list itself is not changed here.
                if(message._id == null)
                {
                    MessageJsonDB.removeMessageByDatabaseIdAsync(message.databaseId,null);
                    adapterMessages.removeDeletedMessage(message);
                }
                else
                {
                    sendDeleteMessage(message._id);
                }
            }

            @Override
            public void onCancelClicked(NotifyDialog dialog) {
                dialog.dismiss();
            }
        });
        // The dialog's two buttons are labelled NO and YES; OK deletes and Cancel only closes.
        dialog.setButtonsText(getString(R.string.NO_CAPITAL),getString(R.string.YES_CAPITAL));
    }

    private void animateSendButton(final boolean toSend)
    {

        // Skips the animation when the button is already in send mode and more text is typed.
        // Emptying the field always sets MENU and repeats the fade to the attach icon.
        if(!toSend || buttonType != ButtonType.SEND) {
            if(toSend)
            {
                buttonType = ButtonType.SEND;
            }
            else
            {
                buttonType = ButtonType.MENU;
            }

            // Fades out for 100 ms, swaps the icon, and fades back in for 100 ms.
            AnimationUtils.fade(btnSend, 1.0f, 0.0f, 100, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (toSend) {
                        btnSend.setImageResource(R.drawable._m_send);
                    } else {
                        btnSend.setImageResource(R.drawable._m_attach);
                    }
                    AnimationUtils.fade(btnSend, 0.0f, 1.0f, 100, null);
                }
            });
        }


    }
    //endregion

    //region listeners
    //region buttons issues
    protected void onSendMenuButtonClicked()
    {
        // IN_ANIMATION falls through every branch, so taps during an animation are ignored.
        if(buttonType == ButtonType.MENU)
        {
            onButtonMenuClicked();
        }
        else if(buttonType == ButtonType.MENU_OPENED)
        {
            onButtonMenuOpenedClicked();
        }
        else if(buttonType == ButtonType.SEND)
        {
            onButtonSendClicked();
        }
    }

    protected void onStickersButtonClicked() {

        if(stickersType == StickersType.CLOSED)
        {
            if(stickersType !=  StickersType.IN_ANIMATION) {
                // Typing is disabled while the panel is open. onStickersManageListener re-enables
                // it when the panel closes.
                etMessage.setEnabled(false);
                stickersType = StickersType.IN_ANIMATION;
                stickersManager.openMenu(btnStickers);
                findViewById(R.id.viewForMenuBehind).setVisibility(View.VISIBLE);
            }

        }
        else if(stickersType == StickersType.OPENED)
        {
            if(stickersType !=  StickersType.IN_ANIMATION) {
                stickersType = StickersType.IN_ANIMATION;
                stickersManager.closeMenu();
            }
        }

    }

    private void onButtonMenuClicked()
    {
        if(buttonType != ButtonType.IN_ANIMATION)
        {
            etMessage.setEnabled(false);
            buttonType = ButtonType.IN_ANIMATION;
            menuManager.openMenu(btnSend);
            findViewById(R.id.viewForMenuBehind).setVisibility(View.VISIBLE);
        }
    }

    private void onButtonMenuOpenedClicked()
    {
        if(buttonType != ButtonType.IN_ANIMATION)
        {
            buttonType = ButtonType.IN_ANIMATION;
            menuManager.closeMenu();
        }
    }

    protected void onButtonSendClicked()
    {
        String message = etMessage.getText().toString();
        String trimmedMessage = message.trim();
        // Text that is only whitespace is not sent. Other text is sent untrimmed by sendMessage.
        if(!trimmedMessage.isEmpty()) {
            sendMessage();
        }
    }

    protected void onSettingsClicked() {
        CustomWithIconsDialog dialog = new CustomWithIconsDialog(getActivity(),getString(R.string.more_options));
        // Rooms and groups get details and online users. One-to-one chats get user details plus
        // audio and video calls. Only rooms get leave. Type 0 shows just Cancel.
        if(chatType == 3) {
            dialog.addTextAndClickListener(true,getString(R.string.room_details),ContextCompat.getColor(getActivity(),R.color.default_color),onDetailsClicked);
            dialog.addTextAndClickListener(true,getString(R.string.online_users),ContextCompat.getColor(getActivity(),R.color.default_color),onOnlineUserClicked);
        }
        else if(chatType == 2)
        {
            dialog.addTextAndClickListener(true,getString(R.string.group_details),ContextCompat.getColor(getActivity(),R.color.default_color),onDetailsClicked);
            dialog.addTextAndClickListener(true,getString(R.string.online_users),ContextCompat.getColor(getActivity(),R.color.default_color),onOnlineUserClicked);
        }
        else if(chatType == 1)
        {
            dialog.addTextAndClickListener(true,getString(R.string.user_details),ContextCompat.getColor(getActivity(),R.color.default_color),onDetailsClicked);
        }
        if(chatType == 1)
        {
            dialog.addTextAndClickListener(true,getString(R.string.make_audio_call),R.drawable.icon_call_audio,ContextCompat.getColor(getActivity(),R.color.default_color),onAudioCallClicked);
            dialog.addTextAndClickListener(true,getString(R.string.make_video_call),R.drawable.icon_call_video,ContextCompat.getColor(getActivity(),R.color.default_color),onVideoCallClicked);
        }
        if(chatType == 3) {
            dialog.addTextAndClickListener(true,getString(R.string.leave_room),ContextCompat.getColor(getActivity(),R.color.default_color),onLeaveRoomClicked);
        }
        dialog.addTextAndClickListener(false,getString(R.string.cancel),ContextCompat.getColor(getActivity(), R.color.red_color),new CustomWithIconsDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                ((CustomWithIconsDialog)dialog).dismiss();
            }
        });
        dialog.show();
    }

    private void scrollRecyclerToBottom()
    {
        // Jumps without animation. The smooth variant below is used when the user should see the
        // list move.
        rvMessages.scrollToPosition(rvMessages.getAdapter().getItemCount()-1);
    }

    private void scrollRecyclerToBottomWithAnimation()
    {
        rvMessages.smoothScrollToPosition(rvMessages.getAdapter().getItemCount()-1);
    }

    private void scrollRecyclerToTopWithAnimation()
    {
        rvMessages.smoothScrollToPosition(0);
    }

    private void scrollRecyclerToPosition(int pos)
    {
        int height = getResources().getDisplayMetrics().heightPixels;
        ((LinearLayoutManager)rvMessages.getLayoutManager()).scrollToPositionWithOffset(pos,0);
    }

    //endregion

    //region send buttons issues
    protected void sendMessage()
    {
        sendMessage(etMessage.getText().toString());
    }

    private void sendMessage(String messageText)
    {
        // The text is encrypted and wrapped as a type 1 message before any link lookup. A link
        // found in the text delays sending until its metadata is parsed.
        boolean hasLink = false;
        String textMessage = messageText;
        String checkForLink = Utils.checkForLink(textMessage);
        if(checkForLink!= null)
        {
            hasLink = true;
        }

        final Message message = new Message();
        message.fillMessageForSend(activeUser, Cryptor.getInstance().encryptString(messageText),1,null,null);

        if(hasLink)
        {
            // While parsing, the send button is hidden so it cannot be tapped twice. The field is
            // cleared only when parsing finishes, and the parsed data rides along as attributes.
            btnSend.setVisibility(View.INVISIBLE);
            pbAboveSend.setVisibility(View.VISIBLE);
            new ParseUrlLinkMetadata(checkForLink, new ParseUrlLinkMetadata.OnUrlParsed() {
                @Override
                public void onUrlParsed(ParsedUrlData data) {
                    btnSend.setVisibility(View.VISIBLE);
                    pbAboveSend.setVisibility(View.GONE);
                    etMessage.setText("");
                    saveTmpMessage();

                    Attributes att = new Attributes();
                    att.linkData = data;

                    message.attributes = att;
                    sendMessageWithSocket(message);
                }
            }).execute();
        }
        else
        {
            etMessage.setText("");
            saveTmpMessage();
            sendMessageWithSocket(message);
        }
    }

    protected void sendFile(UploadFileResult result)
    {
        // A missing result or missing data shows a generic error and sends nothing.
        if(result!= null && result.data != null) {
            sendFile(result.data);
        }
        else
        {
            BasicDialog.startOneButtonDialog(getActivity(),getString(R.string.error),getString(R.string.e_something_went_wrong));
        }
    }

    private void sendFile(FileModel fileModel)
    {
        Message message = new Message();
        // Type 2 messages carry no text. When file metadata is present, its size is logged to
        // analytics.
        message.fillMessageForSend(activeUser, "", 2,fileModel,null);
        if(fileModel.file!=null)
        {
            sendFileEventToFirebase(Long.parseLong(fileModel.file.size));
        }
        etMessage.setText("");
        sendMessageWithSocket(message);
    }

    //region firebase
    private void sendFileEventToFirebase(long size)
    {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // The file size is reported under "value" for the SendFile event.
        bundle.putLong("value",size);
        mFirebaseAnalytics.logEvent("SendFile",bundle);
    }
    //endregion

    private void sendLocation(String address, LatLng latLng)
    {
        Message message = new Message();
        // Type 3 carries the address text, which may be null when the picker returned no ADDRESS,
        // plus the coordinates.
        message.fillMessageForSend(activeUser, address, 3,null,latLng);
        etMessage.setText("");
        sendMessageWithSocket(message);
    }

    protected void sendContact(String name, String vCardLikeString)
    {
        Message message = new Message();
        // Type 4 carries the contact data as the message text.
        message.fillMessageForSend(activeUser, vCardLikeString, 4,null,null);
        etMessage.setText("");
        sendMessageWithSocket(message);
    }

    protected void sendSticker(Sticker sticker)
    {
        sendSticker(sticker.fullPic);
    }

    protected void sendSticker(String stickerUrl)
    {
        Message message = new Message();
        // Type 5 carries the sticker image URL as the message text.
        message.fillMessageForSend(activeUser, stickerUrl, 5,null,null);
        sendMessageWithSocket(message);
    }

    private void sendMessageWithSocket(Message message)
    {
        // A connected socket gets a "sendMessage" emit. Otherwise the REST API is used, with local
        // confirmation on success.
        if(SocketManager.getInstance().isEnterpriseSocketConnect())
        {
            JSONObject emitMessage = EmitJsonCreator.createEmitSendMessage(message);
            SocketManager.getInstance().emitEnterpriseMessage("sendMessage", emitMessage);
        }
        else
        {
            sendMessageWithApi(message, true);
        }
        // In both cases the message is shown at once and its localID is put in sentMessages, so
        // the later echo or confirmation marks it delivered.
        onMessageSent(message);
    }

    private void sendMessageWithApi(final Message message,final boolean toCallOnReceive)
    {
        String sendMessage = message.message;
        int type = message.type;
        final String roomID = message.roomID;

        MessageRetroApiInterface retroApiInterface = getRetrofit().create(MessageRetroApiInterface.class);
        // Builds the request from the message's room, text, type and localID, and adds file,
        // location and link attributes when present.
        SendMessageModel postModel = new SendMessageModel(roomID,sendMessage, type,message.localID);

        if(message.file != null)
        {
            postModel.file = message.file;
        }

        if(message.location!= null) {
            postModel.location = message.location;
        }
        if(message.attributes!= null)
        {
            postModel.attributes = message.attributes;
        }
        postModel.localID = message.localID;

        Call<GetMessageModel> call = retroApiInterface.sendMessage(postModel,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        LogCS.logCallRetro(call);
        call.enqueue(new CustomResponse<GetMessageModel>(getActivity(),false,false) {

            @Override
            public void onNewToken() {
                sendMessageWithApi(message, toCallOnReceive);
            }

            @Override
            public void onCustomSuccess(Call<GetMessageModel> call, Response<GetMessageModel> response) {
                super.onCustomSuccess(call, response);
                // The server's id and creation time are written into the same object that the
                // adapter shows.
                message.created = response.body().data.message.created;
                message._id = response.body().data.message._id;

                // When the socket is still down, no echo will come, so onMessageReceived is called
                // directly. The localID is in sentMessages, so this marks the row delivered.
                if(toCallOnReceive)
                {
                    if(!SocketManager.getInstance().isEnterpriseSocketConnect()) {

                        onMessageReceived(message);
                    }
                }
            }

            @Override
            public void onCustomFailed(Call<GetMessageModel> call, Response<GetMessageModel> response) {
                super.onCustomFailed(call, response);
                // A server-side failure marks the row failed and stores it for a later resend. A
                // network failure does the same through setUnsentMessage.
                message.status = 3;
                rvMessages.getAdapter().notifyDataSetChanged();
                MessageJsonDB.addMessage(roomID,message,null);
            }

            @Override
            public void onFailure(Call<GetMessageModel> call, Throwable t) {
                super.onFailure(call, t);
                message.status = 3;
                adapterMessages.setUnsentMessage(message);
                MessageJsonDB.addMessage(roomID,message,null);
            }
        });
    }

    private void sendTypingType(int length)
    {
        // Emits 1 when text first appears and 0 when the field empties, and nothing between. For
        // example, typing "abc" sends one 1, and deleting back to empty sends one 0.
        if(length > 0 && typingType == TypingType.BLANK)
        {
            setTyping(1);
            typingType = TypingType.TYPING;
        }
        else if(length == 0 && typingType == TypingType.TYPING)
        {
            setTyping(0);
            typingType = TypingType.BLANK;
        }
    }

    private void setTyping(int type)
    {
        // Skipped while no chat user is known.
        if(activeUser!=null) {
            JSONObject emitSendTyping = EmitJsonCreator.createEmitSendTypingMessage(activeUser, type);
            SocketManager.getInstance().emitEnterpriseMessage("sendtyping", emitSendTyping);
        }
    }

    private void sendOpenMessage(final String messageId)
    {
        // nextFloat is in [0, 1), so the delay is 0 to 999 ms. For example, 0.4273 gives 427 ms
        // before "openMessage" is emitted.
        Random random = new Random();
        float randomValue =  random.nextFloat();
        int random0to1 = (int)(1000f * randomValue);

        final long delay = random0to1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject emitOpenMessage = EmitJsonCreator.createEmitOpenMessage(messageId, activeUser.userID);
                        SocketManager.getInstance().emitEnterpriseMessage("openMessage", emitOpenMessage);
                    }
                },delay);
            }
        });

    }

    protected void sendDeleteMessage(final String messageId)
    {
        // Emits the delete over the socket and marks the stored copy deleted, without waiting for
        // an answer.
        JSONObject emitDeleteMessage = EmitJsonCreator.createEmitDeleteMessage(activeUser.userID, messageId);
        SocketManager.getInstance().emitEnterpriseMessage("deleteMessage", emitDeleteMessage);
        MessageJsonDB.updateDeletedMessageByIdAsync(messageId,null);
    }
    //endregion

    //region socket issues
    private void onUserLeft(User user)
    {
        // Removes the departing user's typing entry. The loop breaks right after remove, so
        // iteration does not continue over the changed list, which would throw
        // ConcurrentModificationException.
        for(SendTyping item : typingUsers)
        {
            if(item.userID.equals(user.userID))
            {
                typingUsers.remove(item);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no one left typing, the subtitle goes back to the chat user's name.
                        if(typingUsers.size()<1)
                        {
                            tvTyping.setText(activeUser.name);
                        }
                        else
                        {
                            generateTypingString();
                        }
                    }
                });
                break;
            }
        }
    }

    private void onMessageSent(Message sendMessage)
    {
        // The row appears immediately. Its localID waits in sentMessages for the echo or local
        // confirmation.
        adapterMessages.addSentMessage(sendMessage);
        sentMessages.add(sendMessage.localID);
        lastVisibleItem = adapterMessages.getItemCount();
        sendEventToFirebase();

        scrollRecyclerToBottom();
    }

    //region firebase
    private void sendEventToFirebase()
    {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Counts one posted message for analytics under the PostMessage event.
        bundle.putInt("item_id",1);
        mFirebaseAnalytics.logEvent("PostMessage",bundle);
    }
    //endregion

    private void onMessageReceived(final Message message)
    {
        // Messages being resent by the connectivity code, or belonging to another room, are
        // ignored.
        if(!sentUndeliveredMessages.contains(message.localID)) {
            if (message.roomID.equals(activeUser.roomID)) {
                // A localID in sentMessages is our own message coming back, so it is only marked
                // delivered and dropped from the list. Anything else is new and gets status 0.
                if (sentMessages.contains(message.localID))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapterMessages.setDeliveredMessage(message);
                        }
                    });
                    sentMessages.remove(message.localID);
                }
                else
                {
                    message.status = 0; //received
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked before adding. A user at the bottom follows the new message,
                            // and a user scrolled up gets the "new messages" button.
                            boolean toScrollBottom = false;
                            LinearLayoutManager llManager = (LinearLayoutManager) rvMessages.getLayoutManager();
                            if (llManager.findLastVisibleItemPosition() == (rvMessages.getAdapter().getItemCount() - 1)) {
                                toScrollBottom = true;
                            }
                            adapterMessages.addReceivedMessage(message);

                            if (toScrollBottom) {
                                scrollRecyclerToBottom();
                            } else {
                                if (newMessagesButton.getVisibility() == View.GONE) {
                                    AnimationUtils.fadeThenGoneOrVisible(newMessagesButton, 0.0f, 1.0f, 250);
                                }
                            }

                            // The notification sound plays unless the SILENT_DATA preferences have
                            // IS_SILENT set.
                            if (!getActivity().getSharedPreferences("SILENT_DATA", Context.MODE_PRIVATE).getBoolean("IS_SILENT", false)) {
                                mpNotificationSound.start();
                            }
                        }
                    });

                    // Messages from other users are reported as opened after a random delay.
                    if(!message.user._id.equals(activeUser.userID)) {
                        sendOpenMessage(message._id);
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lastVisibleItem = rvMessages.getAdapter().getItemCount();
                    }
                });

                // Both confirmations and new messages are stored, and other screens are told
                // through a NEW_MESSAGE_IN_CHAT broadcast.
                MessageJsonDB.addMessage(activeUser.roomID,message,null);

                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("NEW_MESSAGE_IN_CHAT"));
            }
        }
    }

    private void onMessagesUpdated(final List<Message> messages)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Update events, such as deletions or other changes from the server, are applied
                // by the adapter on the UI thread.
                adapterMessages.updateMessages(messages);
            }
        });
    }

    private void onSocketError(int code)
    {
    }

    //region typing
    private void onTyping(final SendTyping typing)
    {
        // The user's own typing events and events for other rooms are ignored.
        if(!typing.userID.equals(activeUser.userID))
        {
            if(typing.roomID.equals(activeUser.roomID)) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Type 0 removes the typist. Any other type re-adds the typist at the end,
                        // so the latest typist is last. contains and remove rely on SendTyping's
                        // equals.
                        if(typing.type == 0)
                        {
                            if(typingUsers.contains(typing))
                            {
                                typingUsers.remove(typing);
                            }
                            if(typingUsers.size()<1)
                            {
                                tvTyping.setText(activeUser.name);
                            }
                            else
                            {
                                generateTypingString();
                            }
                        }
                        else
                        {
                            if(typingUsers.contains(typing))
                            {
                                typingUsers.remove(typing);
                            }
                            typingUsers.add(typing);
                            generateTypingString();
                        }
                    }
                });
            }
        }
    }

    private void checkToRemoveUser(User user)
    {
        // Removes the first typing entry for the user but, unlike onUserLeft, does not refresh the
        // subtitle.
        for(SendTyping item : typingUsers)
        {
            if(item.userID.equals(user.userID))
            {
                typingUsers.remove(item);
                break;
            }
        }
    }

    private void generateTypingString()
    {
        // A one-to-one chat shows only the first typist. Other chats pass the whole list to the
        // formatter.
        if(chatType == 1) {
            if(typingUsers!=null&&typingUsers.size()>0) {
                tvTyping.setText(Utils.generateTypingString(typingUsers.get(0),getActivity()));
            }
        }
        else
        {
            tvTyping.setText(Utils.generateTypingString(typingUsers,getActivity()));
        }
    }
    //endregion
    //endregion

    //region listeners
    protected void noUserDialog()
    {
        NotifyDialog dialog = NotifyDialog.startInfo(this, getString(R.string.user_error_title),getString(R.string.user_error_not_sent));
        // OK finishes the activity, since nothing can be shown without a user.
        dialog.setOneButtonListener(new NotifyDialog.OneButtonDialogListener() {
            @Override
            public void onOkClicked(NotifyDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    protected void socketFailedDialog()
    {
    }

    public void sendPassedMessage()
    {
        // Routes by message type: 2 file, 3 location, 4 contact, 5 sticker, and anything else as
        // text. A text message is encrypted again by sendMessage. The message is cleared
        // afterwards so it is sent once.
        if(messagePassedForSending!=null)
        {
            if(messagePassedForSending.type == 2)
            {
                sendFile(messagePassedForSending.file);
            }
            else if(messagePassedForSending.type == 3)
            {
                sendLocation(messagePassedForSending.message,new LatLng(messagePassedForSending.location.lat,messagePassedForSending.location.lng));
            }
            else if(messagePassedForSending.type == 4)
            {
                sendContact("", messagePassedForSending.message);
            }
            else if(messagePassedForSending.type == 5)
            {
                sendSticker(messagePassedForSending.message);
            }
            else
            {
                sendMessage(messagePassedForSending.message);
            }

            messagePassedForSending = null;
        }
    }
    //endregion
    //endregion

    //region on activity issues
    @Override
    public void onBackPressed() {
        // Back closes, in order: the attach menu, the forward picker and the stickers panel. Only
        // when none of these is open does it mark the room read and leave.
        if(buttonType==ButtonType.MENU_OPENED)
        {
            onButtonMenuOpenedClicked();
        }
        else
        {
            if(rlForForward.getVisibility() == View.VISIBLE)
            {
                rlForForward.setVisibility(View.GONE);
            }
            else if(stickersType == StickersType.OPENED)
            {
                onStickersButtonClicked();
            }
            else
            {
                Log.d("read","read");
                readRoomApi();
                super.onBackPressed();
            }
        }
    }

    private void readRoomApi()
    {
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        HashMap<String,String> param = new HashMap<>();
        // Marks this user's history in this room as read. A token refresh repeats the call.
        param.put("userID",activeUser.userID);
        param.put("roomID",activeUser.roomID);

        Call<BaseModel> call = retroApiInterface.readHistory(param,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<BaseModel>(getActivity(),true,true){
            @Override
            public void onCustomSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomSuccess(call, response);
            }

            @Override
            public void onNewToken() {
                readRoomApi();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3, 5 and 6 return a file path to upload: an image with original and scaled
        // paths, a video, or an audio file. Code 7 returns a location, 4 a picked file, 8 a
        // contact and 9 long text.
        if(requestCode == 3)
        {
            if(resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.getExtras().containsKey("PATH_TO_UPLOAD")) {
                        String pathToUpload = data.getExtras().getString("PATH_TO_UPLOAD");
                        // The original and scaled paths are passed along with the upload path,
                        // named for deletion.
                        String pathOriginal = data.getExtras().getString("PATH_ORIGINAL_FOR_DELETE");
                        String pathScaled = data.getExtras().getString("PATH_SCALED_FOR_DELETE");
                        onImagePath(pathToUpload,pathOriginal,pathScaled);
                    }
                }
            }
        }
        else if(requestCode == 4)
        {
            if(resultCode == RESULT_OK)
            {
                getFile(data);
            }
        }
        else if(requestCode == 5)
        {
            if(resultCode == RESULT_OK)
            {
                if (data != null) {
                    if (data.getExtras().containsKey("PATH_TO_UPLOAD")) {
                        String pathToUpload = data.getExtras().getString("PATH_TO_UPLOAD");
                        onVideoPath(pathToUpload);
                    }
                }
            }
        }
        else if(requestCode == 6)
        {
            if(resultCode == RESULT_OK)
            {
                if (data != null) {
                    if (data.getExtras().containsKey("PATH_TO_UPLOAD")) {
                        String pathToUpload = data.getExtras().getString("PATH_TO_UPLOAD");
                        onAudioPath(pathToUpload);
                    }
                }
            }
        }
        else if(requestCode == 7)
        {
            if(resultCode == RESULT_OK)
            {
                if(data != null) {
                    if (data.getExtras().containsKey("LATLNG")) {
                        // ADDRESS is optional and LATLNG is required; without LATLNG nothing is
                        // sent.
                        String address = null;
                        if(data.getExtras().containsKey("ADDRESS"))
                        {
                            address = data.getExtras().getString("ADDRESS");
                        }

                        LatLng latLng = data.getExtras().getParcelable("LATLNG");

                        sendLocation(address,latLng);
                    }
                }
            }
        }
        else if(requestCode == 8)
        {
            if(resultCode == RESULT_OK){
                Uri contactData = data.getData();
                Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                try{
                    String name;
                    // Reads the display name and lookup key from the first row, then opens the
                    // contact's vCard through CONTENT_VCARD_URI.
                    int nameColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    if(c.moveToFirst()){
                        name = c.getString(nameColumn);
                        String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                        AssetFileDescriptor fd;
                        fd = getContentResolver().openAssetFileDescriptor(uri, "r");
                        FileInputStream fis = fd.createInputStream();
                        // The buffer is sized from the descriptor's declared length, and one read
                        // fills it.
                        byte[] b = new byte[(int) fd.getDeclaredLength()];
                        fis.read(b);
                        String vCard = new String(b);
                        sendContact(name,vCard);
                    }
                    else{
                        // An empty cursor and any exception both end with the same "select a
                        // contact" error. The cursor is closed on both paths.
                        NotifyDialog.startInfo(getActivity(),getString(R.string.contact_error_title),getString(R.string.contact_error_select));
                    }
                    c.close();
                }
                catch(Exception e)
                {
                    c.close();
                    NotifyDialog.startInfo(getActivity(),getString(R.string.contact_error_title),getString(R.string.contact_error_select));
                }
            }
        }
        else if(requestCode == 9)
        {
            if(resultCode == RESULT_OK)
            {
                // The long text replaces the field, which goes through the text watcher like
                // typing.
                String longText = data.getExtras().getString("LONG_TEXT");
                etMessage.setText(longText);
            }
        }
    }

    private void getFile(Intent data)
    {
        // ChatHelper handles the picked file's Intent and reports back to
        // onImageVideoAudioFileResponse, like the capture paths.
        chatHelper.getFile(data,getActivity(),onImageVideoAudioFileResponse);
    }

    private void onImagePath(String pathForUpload, String pathOriginal, String pathScaled)
    {
        // Each path kind passes its own first argument to ChatHelper.uploadFile: 4 for images, 2
        // for video and 1 for audio.
        chatHelper.uploadFile(4,pathForUpload,pathOriginal,pathScaled,getActivity(),onImageVideoAudioFileResponse);
    }

    private void onVideoPath(String pathForUpload)
    {
        chatHelper.uploadFile(2,pathForUpload,getActivity(),onImageVideoAudioFileResponse);
    }

    private void onAudioPath(String pathForUpload)
    {
        chatHelper.uploadFile(1,pathForUpload,getActivity(),onImageVideoAudioFileResponse);
    }

    private void downloadFile(Message item)
    {
        Utils.downloadFile(item,getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 1: //files

                // Code 1 is the storage request from onCreate. Refusing it closes the chat.
                if(grantResults.length>0 && Utils.checkGrantResults(grantResults))
                {

                }
                else
                {
                    finish();
                }

                break;
            case 2: //audio

                // Code 2 opens the recorder only when every requested permission was granted.
                if(grantResults.length>0 && Utils.checkGrantResults(grantResults))
                {
                    RecordAudioActivity.starRecordAudioActivity(getActivity());
                }
                break;
            case 3: //location from message

                // Codes 3, 4 and 5 look only at the first result: showing a tapped location,
                // picking a location, and picking a contact.
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    LocationActivity.startShowLocationActivity(getActivity(),tempLocationForPermission.lat,tempLocationForPermission.lng);
                }
                break;
            case 4: //location from menu
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    LocationActivity.startLocationActivity(getActivity());
                }
                break;
            case 5: //contact
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestContacts();
                }
                break;



        }
    }

    public void requestContacts()
    {
        // The contact comes back with request code 8.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        forceStaySocket = true;
        startActivityForResult(intent, 8);

    }

    @Override
    protected void onApplicationPaused() {
        // Same rule as onPause, for the whole app going to the background.
        if(!forceStaySocket)
            pausedForSocket = true;
        super.onApplicationPaused();
    }

    @Override
    protected void onApplicationResumed() {
        // Re-attaches the socket listener if a pause had marked it.
        if(pausedForSocket) {
            SocketManager.getInstance().setSpikaListener(socketListener);
            pausedForSocket = false;
        }
        super.onApplicationResumed();

        /** send typing event, to show start typing if you are typing**/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /** 1 = typing **/
                if(etMessage.getText().toString().length() > 0)
                    setTyping(1);
            }
        }, 1000);

    }

    @Override
    protected void showNotification(Message model) {
        // Notifications for the room on screen are suppressed, and other rooms notify as usual.
        if(!model.roomID.equals(activeUser.roomID))
        {
            super.showNotification(model);
        }
    }

    private void leaveRoom()
    {
        BasicDialog dialog = BasicDialog.startTwoButtonDialog(getActivity(),getString(R.string.warning),getString(R.string.owner_leave));
        // The dialog's two buttons are labelled no and yes; OK leaves through leaveRoomApi.
        dialog.setButtonsText(getString(R.string.no),getString(R.string.yes));
        dialog.setTwoButtonListener(new BasicDialog.TwoButtonDialogListener() {
            @Override
            public void onOkClicked(BasicDialog dialog) {
                dialog.dismiss();
                leaveRoomApi();
            }

            @Override
            public void onCancelClicked(BasicDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void leaveRoomApi()
    {
        // The progress dialog is forced on for this call, even if an earlier load had suppressed
        // it.
        doNotShowProgressNow = false;
        showProgress();
        RoomIdModel postModel = new RoomIdModel(roomModel._id);
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<BaseModel> call = retroApiInterface.leaveRoom(postModel,UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<BaseModel>(getActivity(),true,true)
        {
            @Override
            public void onCustomSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomSuccess(call, response);
                hideProgress();
                // On success the room is removed from the stored recents, the recents screen is
                // told to refresh, and the chat closes.
                RecentJsonDB.leaveRecent(roomModel._id,null);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("REFRESHED_RECENT_FROM_PUSH_IN_BACKGROUND"));
                finish();
            }

            @Override
            public void onNewToken() {
                leaveRoomApi();
            }
        });
    }

    @Override
    protected void reconnectToInternet() {
        super.reconnectToInternet();
        // Records the newest id before any resends arrive, and marks resending as not finished.
        // The fetch of new messages then waits for the all-sent broadcast.
        lastMessageIdBeforeUnsentMessageSent = adapterMessages.getNewestMessageId();
        areAllUnsentMessageSent = false;

        // Only the active activity reacts to a reconnect.
        if(isActiveActivity) {

            checkForGetMessage(true);
        }
    }

    private void loadStickers()
    {
        SpikaOSRetroApiInterface retroApiInterface = getRetrofit().create(SpikaOSRetroApiInterface.class);
        Call<GetStickersData> call = retroApiInterface.getStickers(UserSingleton.getInstance().getUser().myToken,UserSingleton.getUUID(getActivity()));
        LogCS.logCallRetro(call);
        call.enqueue(new CustomResponse<GetStickersData>(getActivity(),false,false)
        {
            @Override
            public void onCustomSuccess(Call<GetStickersData> call, Response<GetStickersData> response) {
                super.onCustomSuccess(call, response);
                // The sticker set is handed to the panel together with the fragment manager it
                // uses for its pages.
                stickersManager.setStickers(response.body(),getSupportFragmentManager());
            }

            @Override
            public void onNewToken() {
                loadStickers();
            }
        });

    }
    //endregion

    //region implement for stickers
    public void selectStickers(Sticker sticker)
    {
        // Closes the panel, sends the sticker, counts its use and refreshes the recently used tab.
        onStickersButtonClicked();
        sendSticker(sticker);

        SpikaApp.getEnterpriseSharedPreferences().increaseClickSticker(sticker);
        stickersManager.refreshRecent();
    }
    //endregion
}
