/*
 * Hosts the main screen: a fragment container inside a drawer layout, with a sidebar and toolbar
 * buttons whose taps are forwarded to the home or settings fragment. onCreate binds the views,
 * adds the home fragment and connects the socket. When launched from a push notification it also
 * fetches the group, room or user and opens that chat. It then asks for storage permission before
 * installing an HTTP cache and saving the push token. Sidebar taps go through switchFragment,
 * which swaps the shown fragment and records its class name in activeFragmentTag; onBackPressed
 * and checkForExit read that tag to decide whether back closes an overlay, returns home or leaves.
 * Paged user, group and room lists live in the activity, so they persist while fragments are
 * replaced.
 */
package com.dordarex.spikaenterprisev2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.ProfileRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.RoomRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB;
import com.dordarex.spikaenterprisev2.gcm.GcmMessageHandler;
import com.dordarex.spikaenterprisev2.home.HomeFragment;
import com.dordarex.spikaenterprisev2.home.SettingsFragment;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.models.GroupDetailsDataModel;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.NotificationModel;
import com.dordarex.spikaenterprisev2.models.RoomDataModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.models.post_models.JustPushTokenModel;
import com.dordarex.spikaenterprisev2.sidebar.FavoritesFragment;
import com.dordarex.spikaenterprisev2.sidebar.InformationFragment;
import com.dordarex.spikaenterprisev2.sidebar.NewsFragment;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;
import com.dordarex.spikaenterprisev2.view.roundimage.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends BaseActivity {
    @Bind(R.id.rlForFragment)
    RelativeLayout rlForFragment;
    @Bind(R.id.rightIcon)
    ImageButton rightToolbarButton;
    @Bind(R.id.subRightIcon)
    ImageButton subRightToolbarButton;
    @Bind(R.id.rightText)
    TextView rightTextToolbarButton;
    @Bind(R.id.drawerLayout)
    public DrawerLayout dlDrawerLayout;
    @Bind(R.id.sidebarDrawer)
    LinearLayout llSidebarDrawer;
    @Bind(R.id.mainContent)
    LinearLayout llMainContent;
    @Bind(R.id.sidebarBtnMaterial)
    public MaterialMenuView menuHamburgerView;
    @Bind(R.id.tvSidebarMyName)
    TextView tvSidebarMyName;
    @Bind(R.id.myAvatar)
    ImageView myAvatar;
    @Bind(R.id.myAvatarProgressBar)
    ProgressBar myAvatarProgressBar;

    private FragmentManager frManager;
    /**
     * Set only when the drawer finishes opening or closing, so during a slide it still holds the
     * state from before the slide began; onDrawerSlide and onBackPressed both rely on this.
     */
    private boolean isDrawerOpened;
    /**
     * Used only on the pre-Honeycomb path as the start position, in pixels, of the next
     * zero-length translation.
     */
    private float lastTranslate = 0.0f;
    // ALL FRAGMENT CLASS VARIABLES
    HomeFragment homeFragment;
    /**
     * Created in onCreate by initOtherFragments, so favorites, news and information are non-null
     * from then on unless reassigned.
     */
    FavoritesFragment favoritesFragment;
    NewsFragment newsFragment;
    InformationFragment informationFragment;
    /**
     * Unlike the others this stays null until the settings item is first tapped, so settings-bound
     * clicks and activity results are dropped before then.
     */
    SettingsFragment settingsFragment;
    /**
     * Holds the class name of the fragment in rlForFragment; every check against it compares
     * classes, not instances.
     */
    String activeFragmentTag;

    // USERS FRAGMENT DATA
    List<UserModel> usersFragmentData = new ArrayList<>();
    /**
     * Pages start at 1 and are overwritten by the add methods with whatever page the caller
     * reports.
     */
    int usersFragmentCurrentPage = 1;

    // GROUPS FRAGMENT DATA
    List<GroupModel> groupsFragmentData = new ArrayList<>();

    List<RoomModel> roomsFragmentData = new ArrayList<>();
    int groupsFragmentCurrentPage = 1;
    int roomsFragmentCurrentPage = 1;

    /**
     * Routes the launch through BaseActivity's startActivity when the caller is one, otherwise
     * through the plain Activity method.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).startActivity(intent);
        else activity.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content and toolbar are set before ButterKnife.bind, because the binder looks views up
        // in the inflated hierarchy and fails on any required view it cannot find.
        setContentView(R.layout.activity_home);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        ButterKnife.bind(this);

        frManager = getSupportFragmentManager();

        // The home fragment is added first and becomes the active tag; the others are only
        // instantiated here and are attached later by switchFragment.
        setInitialFragment();
        initOtherFragments();

        if (rightToolbarButton != null)
            rightToolbarButton.setOnClickListener(onRightToolbarListener);
        if (subRightToolbarButton != null)
            subRightToolbarButton.setOnClickListener(onSubRightToolbarListener);
        if (menuHamburgerView != null)
            menuHamburgerView.setOnClickListener(onLeftToolbarListener);
        if (rightTextToolbarButton != null)
            rightTextToolbarButton.setOnClickListener(onRightTextToolbarListener);

        int width = getResources().getDisplayMetrics().widthPixels;

        // The drawer is at least 80% of the screen width, e.g. 864 px on a 1080 px wide display.
        llSidebarDrawer.setMinimumWidth((int) (width * 0.8));

        dlDrawerLayout.addDrawerListener(sidebarDrawerListener);
        // A fully transparent scrim leaves the content undimmed; sidebarDrawerListener slides the
        // content sideways instead.
        dlDrawerLayout.setScrimColor(0x00000000);

        initSidebar();

        LogCS.d("MY USER ID: " + UserSingleton.getInstance().getUser()._id);

        SocketManager.getInstance().initSocketManager();
        SocketManager.getInstance().connectToEnterpriseSocket();


        // Push data is handled only when the activity was not relaunched from the recent-apps
        // list, so returning through history does not reopen the notification's chat.
        if (getIntent().hasExtra("PUSH_DATA") &&
                (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {


            NotificationModel pushData = (NotificationModel) getIntent().getSerializableExtra("PUSH_DATA");

            // Group takes precedence over room, and room over sender, when more than one is set;
            // with none set no chat is opened.
            if (pushData.group != null) {

                getGroupDetailAndStartChat(pushData);

            } else if (pushData.room != null) {
                getRoomDetailAndStartChat(pushData);
            } else if (pushData.from != null) {
                getUserDetailAndStartChat(pushData);
            }


            // Removing the extra stops the same push from opening the chat again if this intent is
            // read later.
            getIntent().removeExtra("PUSH_DATA");
        } else if (getIntent().getBooleanExtra("MISSED_CALL", false)) {
            // Read only when there is no push data; homeFragment was assigned by
            // setInitialFragment earlier in onCreate.
            if (homeFragment != null) homeFragment.gotoMissedCall();
        }


        // Request code 1 is matched in onRequestPermissionsResult. While the permission is
        // missing, nothing in the else branch runs in this onCreate: no cache, page selection,
        // push-token save or channel creation. The result callback only installs the cache.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {
            setCacheFolder();

            // Position 1 keeps the home fragment and moves its pager to HOME_FRAGMENT_POSITION
            // when that is non-zero. Position 2 opens favorites, the same number the sidebar
            // stores for favorites.
            if (getIntent().hasExtra("HOME_ACTIVITY_POSITION")) {
                int position = getIntent().getIntExtra("HOME_ACTIVITY_POSITION", 0);
                if (position == 1) {
                    if (getIntent().hasExtra("HOME_FRAGMENT_POSITION")) {
                        int positionPager = getIntent().getIntExtra("HOME_FRAGMENT_POSITION", 0);
                        if (positionPager != 0) {
                            if (homeFragment != null) {
                                homeFragment.changePageToPosition(positionPager);
                            }
                        }
                    }

                } else if (position == 2) {
                    // Runs on the main thread 300 ms after being posted, once onCreate has
                    // returned; switchFragment then replaces the home fragment added above.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (favoritesFragment == null) {
                                favoritesFragment = FavoritesFragment.newInstance();
                            }
                            setFavoritesToolbar();
                            setTitle(getString(R.string.favorites));
                            switchFragment(favoritesFragment, false, false);
                        }
                    }, 300);


                }

            }

            // The stored push token is sent with the session token and device UUID; the empty
            // callback body leaves all response handling to CustomResponseNoNewToken.
            String Token = SpikaApp.getEnterpriseSharedPreferences().getPushToken();
            ProfileRetroApiInterface retroApiInterface = client.create(ProfileRetroApiInterface.class);
            JustPushTokenModel justPushTokenModel = new JustPushTokenModel(Token);
            Call<BaseModel> call = retroApiInterface.savePushToken(justPushTokenModel, SpikaApp.getEnterpriseSharedPreferences().getToken(), UserSingleton.getUUID(getApplicationContext()));
            call.enqueue(new CustomResponseNoNewToken<BaseModel>(null, false, false) {

            });

            // Notification channels exist only from Android 8.0 (API 26), so older versions skip
            // this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                GcmMessageHandler.createChatChannel(this);
            }
        }


    }

    private void setCacheFolder() {
        try {
            // HttpResponseCache.install makes this directory the response cache for
            // HttpURLConnection requests in the process; 50 MiB is 52,428,800 bytes.
            File httpCacheDir = new File(Utils.getImageCacheFolderPath());
            long httpCacheSize = 50 * 1024 * 1024; // 50 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            // A failure is only logged, and the app runs on without a response cache.
            LogCS.i("HTTP response cache installation failed:" + e);
        }
    }

    /**
     * Fetches the group named in the push and opens its chat. On try-again or a new token the
     * whole method runs again with the same push data, so the progress indicator is shown again
     * before each new request.
     */
    private void getGroupDetailAndStartChat(final NotificationModel pushData) {
        showProgress();
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<GroupDetailsDataModel> call = retroApiInterface.getGroupDetails(pushData.group.id, UserSingleton.getInstance().getUser().myToken,
                UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<GroupDetailsDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<GroupDetailsDataModel> call, Response<GroupDetailsDataModel> response) {
                super.onCustomSuccess(call, response);
                hideProgress();

                if (pinDialog != null) pinDialog.dismiss();
                String messageFromPushReply = getIntent().getStringExtra("MESSAGE_STRING");
                // An empty reply text from the notification is passed on as null, the same as no
                // text at all.
                if (TextUtils.isEmpty(messageFromPushReply)) messageFromPushReply = null;
                ChatActivity.startChatActivityWithGroupModel(getActivity(), response.body().data.group, null, null, true, messageFromPushReply);
            }

            @Override
            public void onTryAgain(Call<GroupDetailsDataModel> call, Response<GroupDetailsDataModel> response) {
                super.onTryAgain(call, response);
                getGroupDetailAndStartChat(pushData);
            }

            @Override
            public void onNewToken() {
                getGroupDetailAndStartChat(pushData);
            }
        });
    }

    /**
     * Same flow as getGroupDetailAndStartChat, but looks up the push's room and opens a room chat.
     */
    private void getRoomDetailAndStartChat(final NotificationModel pushData) {
        showProgress();
        RoomRetroApiInterface retroApiInterface = getRetrofit().create(RoomRetroApiInterface.class);
        Call<RoomDataModel> call = retroApiInterface.getRoomDetails(pushData.room.id, UserSingleton.getInstance().getUser().myToken,
                UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<RoomDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onCustomSuccess(call, response);
                hideProgress();

                if (pinDialog != null) pinDialog.dismiss();
                String messageFromPushReply = getIntent().getStringExtra("MESSAGE_STRING");
                if (TextUtils.isEmpty(messageFromPushReply)) messageFromPushReply = null;
                ChatActivity.startChatActivityWithRoomModel(getActivity(), response.body().data.room, null, null, true, messageFromPushReply);
            }

            @Override
            public void onTryAgain(Call<RoomDataModel> call, Response<RoomDataModel> response) {
                super.onTryAgain(call, response);
                getRoomDetailAndStartChat(pushData);
            }

            @Override
            public void onNewToken() {
                getRoomDetailAndStartChat(pushData);
            }
        });
    }

    /**
     * Same flow again for a one-to-one chat, looking up the sender by pushData.from.id.
     */
    private void getUserDetailAndStartChat(final NotificationModel pushData) {
        showProgress();
        UsersRetroApiInterface retroApiInterface = getRetrofit().create(UsersRetroApiInterface.class);
        Call<UserDataModel> call = retroApiInterface.getUserDetail(pushData.from.id, UserSingleton.getInstance().getUser().myToken,
                UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponse<UserDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onCustomSuccess(call, response);
                hideProgress();

                if (pinDialog != null) pinDialog.dismiss();
                String messageFromPushReply = getIntent().getStringExtra("MESSAGE_STRING");
                if (TextUtils.isEmpty(messageFromPushReply)) messageFromPushReply = null;
                ChatActivity.startChatActivityWithTargetUser(getActivity(), response.body().data.user, null, null, true, messageFromPushReply);
            }

            @Override
            public void onTryAgain(Call<UserDataModel> call, Response<UserDataModel> response) {
                super.onTryAgain(call, response);
                getUserDetailAndStartChat(pushData);
            }

            @Override
            public void onNewToken() {
                getUserDetailAndStartChat(pushData);
            }
        });
    }

    /**
     * Uses add rather than replace because the container is still empty here; the class name
     * doubles as the fragment tag.
     */
    private void setInitialFragment() {
        homeFragment = HomeFragment.newInstance();
        activeFragmentTag = homeFragment.getClass().getName();
        frManager.beginTransaction()
                .add(rlForFragment.getId(), homeFragment, activeFragmentTag).commit();
    }

    private void initOtherFragments() {
        favoritesFragment = FavoritesFragment.newInstance();
        newsFragment = NewsFragment.newInstance();
        informationFragment = InformationFragment.newInstance();
    }

    public void setTitle(String title) {
        setToolbarTitle(title);
    }

    /**
     * Shows the menu button and both right icons with the recent-chat images, and hides the text
     * button. Each view is looked up again by id and skipped if absent.
     */
    public void setRecentToolbar() {
        showHideMenuToolbar(true);
        showHideRightTextToolbarButton(false);
        ImageButton rightIcon = (ImageButton) findViewById(R.id.rightIcon);
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(R.drawable.create_new);
        }
        ImageButton subRightIcon = (ImageButton) findViewById(R.id.subRightIcon);
        if (subRightIcon != null) {
            subRightIcon.setVisibility(View.VISIBLE);
            subRightIcon.setImageResource(R.drawable.mark_all_as_read);
        }
    }

    public void setGroupsToolbar() {
        showOnlyMenuToolbar();
    }

    public void setUsersToolbar() {
        showOnlyMenuToolbar();
    }

    /**
     * Leaves only the text button on the right; its tap reaches settingsFragment through
     * onRightTextToolbarListener.
     */
    public void setSettingsToolbar() {
        showOnlyMenuToolbar();
        showHideRightToolbarButton(false);
        showHideSubRightToolbarButton(false);
        showHideRightTextToolbarButton(true);
    }

    /**
     * Replaces the text of the right text button, and does nothing if that view is not in the
     * layout.
     */
    public void changeRightText(String newText) {
        TextView rightText = (TextView) findViewById(R.id.rightText);
        if (rightText != null) {
            rightText.setText(newText);
        }
    }

    /**
     * Same shape as setRecentToolbar, with the call images on both right icons.
     */
    public void setCallsToolbar() {
        showHideMenuToolbar(true);
        showHideRightTextToolbarButton(false);
        ImageButton rightIcon = (ImageButton) findViewById(R.id.rightIcon);
        if (rightIcon != null) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setImageResource(R.drawable.create_new_call);
        }
        ImageButton subRightIcon = (ImageButton) findViewById(R.id.subRightIcon);
        if (subRightIcon != null) {
            subRightIcon.setVisibility(View.VISIBLE);
            subRightIcon.setImageResource(R.drawable.mark_all_as_read_call);
        }
    }

    public void setFavoritesToolbar() {
        showOnlyMenuToolbar();
    }

    public void setInformationToolbar() {
        showOnlyMenuToolbar();
    }

    public void setNewsToolbar() {
        showOnlyMenuToolbar();
    }

    /**
     * Sets the hamburger back to the burger icon and reattaches the listener that opens the
     * drawer, so a tap opens the sidebar again.
     */
    public void returnMenuFromBack() {
        menuHamburgerView.animatePressedState(MaterialMenuDrawable.IconState.BURGER);
        menuHamburgerView.setOnClickListener(onLeftToolbarListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (settingsFragment != null)
            settingsFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same effect as tapping the right text button; does nothing before settings have been opened.
     */
    public void endEditing() {
        if (settingsFragment != null) {
            settingsFragment.onRightTextToolbarClicked();
        }
    }

    // OnClickListeners
    private View.OnClickListener onRightToolbarListener = new View.OnClickListener() {
        // Right and sub-right icon taps go to homeFragment whichever fragment is shown; the home
        // fragment decides what they do.
        @Override
        public void onClick(View v) {
            if (homeFragment != null)
                homeFragment.onRightToolbarClicked();
        }
    };
    private View.OnClickListener onLeftToolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dlDrawerLayout.openDrawer(llSidebarDrawer);
        }
    };
    private View.OnClickListener onSubRightToolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (homeFragment != null)
                homeFragment.onSubRightToolbarClicked();
        }
    };
    private View.OnClickListener onRightTextToolbarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (settingsFragment != null) {
                settingsFragment.onRightTextToolbarClicked();
            }
        }
    };

    DrawerLayout.DrawerListener sidebarDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Content moves by the drawer width times the slide fraction. For example, an 800 px
            // drawer half open shifts the content 400 px right.
            float moveFactor = (llSidebarDrawer.getWidth() * slideOffset);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                llMainContent.setTranslationX(moveFactor);
            } else {
                // Pre-Honeycomb views have no translation property, so a zero-length
                // TranslateAnimation from the last position, with fillAfter, holds the content at
                // the new offset.
                TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                anim.setDuration(0);
                anim.setFillAfter(true);
                llMainContent.startAnimation(anim);

                lastTranslate = moveFactor;
            }
            // While opening from closed the offset runs 0 to 1. While closing from open it is 2 -
            // slideOffset, running 1 to 2, so the burger-to-X animation keeps going forward to its
            // end. For example, slideOffset 0.25 while open gives 1.75.
            menuHamburgerView.setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_X,
                    isDrawerOpened ? 2 - slideOffset : slideOffset);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            isDrawerOpened = true;
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            isDrawerOpened = false;
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            // Once the drawer settles, the icon is snapped to X or burger to match the final state
            // after any partial or cancelled slide.
            if (newState == DrawerLayout.STATE_IDLE) {
                if (isDrawerOpened) {
                    menuHamburgerView.setState(MaterialMenuDrawable.IconState.X);
                } else {
                    menuHamburgerView.setState(MaterialMenuDrawable.IconState.BURGER);
                }
            }
        }
    };

    /**
     * Fills the sidebar header with the user's name and avatar. One shared click listener is
     * attached to every child of menuListLayout, the settings button and the header block, and
     * onSideBarItemClickListener tells them apart by view id.
     */
    private void initSidebar() {
        tvSidebarMyName.setText(UserSingleton.getInstance().getUser().name);
        String url = Utils.getMyAvatarUrl(Utils.getMyPictureNameOnServer());

        ((RoundImageView) myAvatar).setBorderColor(ContextCompat.getColor(getActivity(), R.color.menu_background));
        UtilsImage.setImageWithLoader(myAvatar, R.drawable.avatar_male, myAvatarProgressBar, url);

        LinearLayout menuListLayout = (LinearLayout) findViewById(R.id.menuListLayout);
        if (menuListLayout != null) {
            for (int i = 0; i < menuListLayout.getChildCount(); i++) {
                menuListLayout.getChildAt(i).setOnClickListener(onSideBarItemClickListener);
            }
        }

        ImageButton settings = (ImageButton) findViewById(R.id.ibSidebarSettings);
        if (settings != null) {
            settings.setOnClickListener(onSideBarItemClickListener);
        }
        View rlMyData = findViewById(R.id.myDataContent);
        if (rlMyData != null) {
            rlMyData.setOnClickListener(onSideBarItemClickListener);
        }

        TextView tvTitle = (TextView) findViewById(R.id.tvInformationTitle);
        String text = getString(R.string.spika) + " " + getString(R.string.enterprise);
        if (tvTitle != null) tvTitle.setText(text);

        TextView tvSubtitle = (TextView) findViewById(R.id.tvInformationSubtitle);
        String text2 = getString(R.string.version) + ": 4.0.9, " +
                getString(R.string.build) + ": 92";
        if (tvSubtitle != null) tvSubtitle.setText(text2);
    }

    /**
     * Each branch sets toolbar and title before switching fragments and stores a section number in
     * UserSingleton: 1 for the header, settings and messages; 2 for favorites; 3 for news; 4 for
     * information. Taps on views with any other id do nothing.
     */
    private View.OnClickListener onSideBarItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.myDataContent:
                    // The header opens the home fragment on its settings page, not the separate
                    // settingsFragment.
                    switchToMessages(true, false);
                    UserSingleton.getInstance().activeFragmentInHomeActivity = 1;
                    break;
                case R.id.ibSidebarSettings:
                    if (settingsFragment == null) {
                        // Created on first use and reused afterwards, so its state survives later
                        // visits.
                        settingsFragment = SettingsFragment.newInstance();
                    }
                    setSettingsToolbar();
                    setTitle(getString(R.string.settings));
                    switchFragment(settingsFragment, false, false);
                    UserSingleton.getInstance().activeFragmentInHomeActivity = 1;
                    break;
                case R.id.llMessagesSidebar:
                    switchToMessages(false, true);
                    UserSingleton.getInstance().activeFragmentInHomeActivity = 1;
                    break;
                case R.id.llFavoritesSidebar:
                    if (favoritesFragment == null) {
                        favoritesFragment = FavoritesFragment.newInstance();
                    }
                    setFavoritesToolbar();
                    setTitle(getString(R.string.favorites));
                    switchFragment(favoritesFragment, false, false);
                    UserSingleton.getInstance().activeFragmentInHomeActivity = 2;
                    break;
                case R.id.llNewsSidebar:
                    if (newsFragment == null) {
                        newsFragment = NewsFragment.newInstance();
                    }
                    setNewsToolbar();
                    setTitle(getString(R.string.news));
                    switchFragment(newsFragment, false, false);
                    UserSingleton.getInstance().activeFragmentInHomeActivity = 3;
                    break;
                case R.id.llInformationSidebar:
                    if (informationFragment == null) {
                        informationFragment = InformationFragment.newInstance();
                    }
                    setInformationToolbar();
                    setTitle(getString(R.string.information));
                    switchFragment(informationFragment, false, false);
                    UserSingleton.getInstance().activeFragmentInHomeActivity = 4;
                    break;
                case R.id.llLogoutSidebar:
                    // Signs out, closes this activity and then opens the login screen.
                    UserSingleton.getInstance().singOut(getActivity(), false);
                    finish();
                    LoginActivity.startActivity(getActivity());
                    break;
            }
        }
    };

    /**
     * Falls back to a new HomeFragment if the field is null. The flags are exclusive: settings
     * wins when both are true. With both false, only the fragment is shown, and the toolbar and
     * pager page stay as they were.
     */
    private void switchToMessages(boolean goToSettings, boolean goToRecent) {
        if (homeFragment == null) {
            LogCS.e("home fragment je null");
            homeFragment = HomeFragment.newInstance();
        }
        if (goToSettings) {
            setSettingsToolbar();
        } else if (goToRecent) {
            setRecentToolbar();
        }
        switchFragment(homeFragment, goToSettings, goToRecent);
    }

    private void switchFragment(BaseFragment fragment, boolean goToSettings, boolean goToRecent) {
        // Choosing the fragment already shown only closes the drawer at once. Otherwise the
        // fragment replaces the current one and the drawer closes 200 ms later.
        if (fragment.getClass().getName().equals(activeFragmentTag)) {
            dlDrawerLayout.closeDrawer(llSidebarDrawer);
        } else {
            activeFragmentTag = fragment.getClass().getName();

            frManager.beginTransaction().replace(rlForFragment.getId(), fragment, activeFragmentTag).commit();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dlDrawerLayout.closeDrawer(llSidebarDrawer);
                }
            }, 200);
        }

        // Page selection runs even when the home fragment was already shown, so the header and
        // messages items can move its pager without a fragment swap.
        if (fragment instanceof HomeFragment && homeFragment != null) {
            if (goToSettings) {
                homeFragment.changePageToSettings();
            } else if (goToRecent) {
                homeFragment.changePageToRecent();
            }
        }
    }

    /**
     * Appends rather than replaces, so callers pass only the newly loaded page. The getters return
     * the live list itself, shared with every caller.
     */
    public void addDataForUsersFragment(List<UserModel> users, int currentPage) {
        usersFragmentData.addAll(users);
        usersFragmentCurrentPage = currentPage;
    }

    public List<UserModel> getUsersFragmentData() {
        return usersFragmentData;
    }

    public int getUsersFragmentCurrentPage() {
        return usersFragmentCurrentPage;
    }

    public void addDataForGroupsFragment(List<GroupModel> groups, int currentPage) {
        groupsFragmentData.addAll(groups);
        groupsFragmentCurrentPage = currentPage;
    }

    public void addDataForRoomsFragment(List<RoomModel> rooms, int currentPage) {
        roomsFragmentData.addAll(rooms);
        roomsFragmentCurrentPage = currentPage;
    }

    public List<GroupModel> getGroupsFragmentData() {
        return groupsFragmentData;
    }

    public List<RoomModel> getRoomsFragmentData() {
        return roomsFragmentData;
    }

    public int getGroupsFragmentCurrentPage() {
        return groupsFragmentCurrentPage;
    }

    public int getRoomsFragmentCurrentPage() {
        return roomsFragmentCurrentPage;
    }

    /**
     * The home fragment refreshes its lists before the base class handles the message.
     */
    @Override
    protected void receiveNewMessage(Message model) {
        if (homeFragment != null) {
            homeFragment.refreshData();
        }
        super.receiveNewMessage(model);
    }


    @Override
    public void onBackPressed() {
        // Back is consumed in this order: an open drawer, then the user chooser in favorites, then
        // search, then the call-user picker in home, and only then checkForExit.
        if (isDrawerOpened) {
            dlDrawerLayout.closeDrawer(llSidebarDrawer);
        } else if (favoritesFragment != null &&
                favoritesFragment.getClass().getName().equals(activeFragmentTag)) {
            if (!favoritesFragment.isChooseUserOpened) {
                checkForExit();
            } else favoritesFragment.removeChooseView();
        } else if (homeFragment != null &&
                homeFragment.getClass().getName().equals(activeFragmentTag)) {
            if (homeFragment.isSearchOpened()) {
                homeFragment.closeSearch();
            } else if (homeFragment.isPickUserForCallOpened()) {
                homeFragment.closePickCallUser();
            } else {
                checkForExit();
            }
        } else checkForExit();
    }

    private void checkForExit() {
        // From the home fragment, back leaves through the default handling. From any other section
        // it returns to the home fragment with no page change.
        if (HomeFragment.class.getName().equals(activeFragmentTag)) {
            super.onBackPressed();
        } else {
            switchToMessages(false, false);
        }
    }

    public void reloadAllData() {
        if (homeFragment != null) {
            homeFragment.reloadAllData();
        }
    }

    public void reloadSettings() {
        if (homeFragment != null) {
            homeFragment.reloadSettings();
        }
    }

    public void refreshSidebar() {
        tvSidebarMyName.setText(UserSingleton.getInstance().getUser().name);
        String url = Utils.getMyAvatarUrl(Utils.getMyPictureNameOnServer());
        UtilsImage.setImageWithLoader(myAvatar, R.drawable.avatar_male, myAvatarProgressBar, url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && Utils.checkGrantResults(grantResults))) {
                    // A denied or cancelled request closes the activity; an empty result array
                    // counts as cancelled.
                    finish();
                } else {
                    setCacheFolder();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User details are checked 200 ms after resume. When the check finishes, the sidebar and
        // the home fragment's settings are refreshed, each guarded so nothing runs unless
        // getActivity() is still a HomeActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UserSingleton.getInstance().checkForUserDetails(getRetrofit(), getActivity(), new UserSingleton.CheckForSettingComplete() {
                    @Override
                    public void finish() {
                        if (getActivity() != null && getActivity() instanceof HomeActivity)
                            ((HomeActivity) getActivity()).refreshSidebar();

                        if (getActivity() != null && getActivity() instanceof HomeActivity)
                            ((HomeActivity) getActivity()).reloadSettings();
                    }
                });
            }
        }, 200);
        // Runs at once, without waiting for the delayed user-details check.
        refreshMissedCallCount();
    }

    public void refreshMissedCallCount() {
        CallLogJsonDB.getMissedActiveCountAsync(new CallLogJsonDB.OnDatabaseFinish() {
            @Override
            public void onGetCallLogs(List<CallLogModel> callLogModels) {
                if (homeFragment != null) {
                    // The badge count is the number of call-log entries the asynchronous query
                    // returns, e.g. three entries give 3.
                    homeFragment.manageMissedCalls(callLogModels.size());
                }
            }
        });
    }


    public HomeFragment getHomeFragment() {
        return homeFragment != null ? homeFragment : null;
    }
}
