/*
 * Shows the locally stored call log as a list and offers call, chat, details and delete actions on
 * each entry, plus a user picker for starting new calls. onCreateView binds the views, installs an
 * empty adapter with the item listener, starts an asynchronous load from CallLogJsonDB and
 * registers for the local "REFRESH_CALL_LOGS" broadcast, which reloads the whole list. The load,
 * delete and clear callbacks write into the adapter and show the "no calls" label when nothing is
 * left. The hosting activity is used for calls when it is a BaseActivity and for toolbar changes
 * when it is a HomeActivity.
 */
package com.dordarex.spikaenterprisev2.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.UserDetailsActivity;
import com.dordarex.spikaenterprisev2.adapters.CallLogsRecyclerViewAdapter;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.dialogs.CustomDialog;
import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.view.ChooseUserView;

import java.util.ArrayList;
import java.util.List;

public class CallLogsFragment extends BaseFragment {

    @Bind(R.id.rvCallLogs)
    RecyclerView rvCallLogs;
    @Bind(R.id.pbLoadingCallLogs)
    ProgressBar pbLoadingCallLogs;
    @Bind(R.id.loadingCallLogsFragment)
    ProgressBar loadingCallLogsFragment;
    @Bind(R.id.rlChooseUserView)
    ChooseUserView rlChooseUserView;
    @Bind(R.id.noCallsLabel)
    TextView noCallsLabel;

    private int currentPage = 1;
    private LinearLayoutManager layoutManager;
    private List<CallLogModel> backUpCallLogsWhenSearch = new ArrayList<CallLogModel>();


    public static CallLogsFragment newInstance() {

        return new CallLogsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_call_logs, container, false);

        // Binding must come first; rvCallLogs and the other fields are null until ButterKnife
        // fills them.
        ButterKnife.bind(this, view);
        layoutManager = new LinearLayoutManager(getActivity());
        rvCallLogs.setLayoutManager(layoutManager);
        // The adapter starts empty and is filled by the getCallLogs callback; every later method
        // casts getAdapter() back to CallLogsRecyclerViewAdapter, so it must stay that type.
        rvCallLogs.setAdapter(new CallLogsRecyclerViewAdapter(new ArrayList<CallLogModel>(), getActivity()));
        ((CallLogsRecyclerViewAdapter) rvCallLogs.getAdapter()).setListener(onItemClickedListener);
        currentPage =1;
        getCallLogs(false);

        // Pairs with the unregister in onDestroy; any local broadcast with this action string
        // reloads the list through refreshAllData.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshCallLogsReceiver,
                new IntentFilter("REFRESH_CALL_LOGS"));

        return view;
    }

    /**
     * Created as a field, so the same receiver instance is registered in onCreateView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver refreshCallLogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAllData();
        }
    };

    private void getCallLogs(final boolean fromPagination) {
        // The label stays hidden until the callback decides from the loaded list size.
        noCallsLabel.setVisibility(View.GONE);

        CallLogJsonDB.getCallLogsAsync(new CallLogJsonDB.OnDatabaseFinish() {
            @Override
            public void onGetCallLogs(List<CallLogModel> list) {

                // The loading spinner is hidden whatever the result, including an empty list.
                loadingCallLogsFragment.setVisibility(View.GONE);
                // For example, 0 stored entries show the label, while 3 entries hide it and are
                // passed to setData.
                if (list.size() > 0) {
                    noCallsLabel.setVisibility(View.GONE);
                } else {
                    noCallsLabel.setVisibility(View.VISIBLE);
                }
                ((CallLogsRecyclerViewAdapter) rvCallLogs.getAdapter()).setData(list);
            }
        });
    }

    /**
     * Click and long click both open the same action dialog for the tapped entry.
     */
    private CallLogsRecyclerViewAdapter.OnItemClickedListener onItemClickedListener = new CallLogsRecyclerViewAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(final CallLogModel callLogModel) {
            doOnItemClicked(callLogModel);
        }

        @Override
        public void onItemLongClicked(CallLogModel callLogModel) {
            doOnItemClicked(callLogModel);
        }
    };

    /**
     * Builds a CustomDialog with five action rows in gray and a cancel row in red; each action
     * acts on the tapped entry's targetUser or its _id.
     */
    private void doOnItemClicked(final CallLogModel callLogModel) {
        CustomDialog dialog = CustomDialog.startDialog(getActivity(), null);
        dialog.addTextAndClickListener(true, getString(R.string.make_video_call), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                // Calls go through BaseActivity.makeCall; the second argument is true for video
                // and false for audio, matching the row labels.
                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).makeCall(callLogModel.targetUser, true);
                }
            }
        });
        dialog.addTextAndClickListener(true, getString(R.string.make_audio_call), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                if (getActivity() != null && getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).makeCall(callLogModel.targetUser, false);
                }
            }
        });
        dialog.addTextAndClickListener(true, getString(R.string.chat), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                ChatActivity.startChatActivityWithTargetUser(getActivity(), callLogModel.targetUser, null, null, false, null);
            }
        });
        dialog.addTextAndClickListener(true, getString(R.string.user_details), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                UserDetailsActivity.startActivity(getActivity(), callLogModel.targetUser);
            }
        });
        dialog.addTextAndClickListener(true, getString(R.string.delete), ContextCompat.getColor(getActivity(), R.color.best_gray), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                // The record is removed from storage by _id first, and the adapter entry is
                // removed only in the callback, so the list changes after the store call
                // completes.
                CallLogJsonDB.removeCallLogByIdAsync(callLogModel._id, new CallLogJsonDB.OnDatabaseFinish() {
                    @Override
                    public void onGetCallLogs(List<CallLogModel> list) {
                        ((CallLogsRecyclerViewAdapter) rvCallLogs.getAdapter()).removeCallLog(callLogModel);
                        // When the last entry is deleted the count reaches 0 and the empty label
                        // is shown again.
                        if (rvCallLogs.getAdapter().getItemCount() == 0) {
                            noCallsLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        dialog.addTextAndClickListener(false, getString(R.string.cancel), ContextCompat.getColor(getActivity(), R.color.red_color), new CustomDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clearing the adapter before reloading ensures the list and label reflect only the fresh
     * load; the broadcast receiver also runs this.
     */
    public void refreshAllData() {
        currentPage = 1;
        ((CallLogsRecyclerViewAdapter) rvCallLogs.getAdapter()).clearData();
        getCallLogs(false);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshCallLogsReceiver);
        super.onDestroy();
    }

    /**
     * Marks missed calls as seen in storage, then 5000 ms later clears isNewMissedCall on the
     * displayed entries and asks a HomeActivity to recount missed calls.
     */
    public void refreshNewMissedCall() {
        CallLogJsonDB.updateMissedCallAsync(new CallLogJsonDB.OnDatabaseFinish() {

            @Override
            public void onGetCallLogs(List<CallLogModel> callLogModelList) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed run can happen after the fragment's view is gone, so any
                        // exception from touching the adapter at that point is swallowed.
                        try {
                            removeNewMissedCalls();

                            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                                ((HomeActivity) getActivity()).refreshMissedCallCount();
                            }
                        } catch (Exception ex) {
                            //do nothing
                        }
                    }
                }, 5000);
            }
        });

    }

    public void removeNewMissedCalls() {
        // Changes only the in-memory models held by the adapter, then redraws all rows with
        // notifyDataSetChanged.
        for (CallLogModel callLogModel : ((CallLogsRecyclerViewAdapter) rvCallLogs.getAdapter()).getData()) {
            callLogModel.isNewMissedCall = false;
        }
        rvCallLogs.getAdapter().notifyDataSetChanged();
    }

    public void clearAllLogs() {
        // Storage is emptied first; the callback then clears the adapter and shows the label
        // without checking the count, since no entries remain.
        CallLogJsonDB.removeAllCallLogsAsync(new CallLogJsonDB.OnDatabaseFinish() {
            @Override
            public void onGetCallLogs(List<CallLogModel> callLogModelList) {
                ((CallLogsRecyclerViewAdapter) rvCallLogs.getAdapter()).clearData();
                noCallsLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Switches to picking mode: on a HomeActivity it sets the call-user title and the back-style
     * menu, hides the empty label, shows ChooseUserView using the fragment's Retrofit, and reacts
     * when a user is selected.
     */
    public void showPickUserView() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setToolbarTitle(getString(R.string.call_user));
            ((HomeActivity) getActivity()).setMenuLikeBack();
        }
        if (noCallsLabel.getVisibility() == View.VISIBLE) {
            noCallsLabel.setVisibility(View.GONE);
        }
        rlChooseUserView.setVisibility(View.VISIBLE);
        rlChooseUserView.showView(getRetrofit());
        rlChooseUserView.setListener(new ChooseUserView.OnUserSelected() {
            @Override
            public void onUserSelected(final UserModel user) {
                // The picker is closed before the dialog opens so the toolbar and empty label
                // return to the call-log state.
                closePickUserView();
                BasicDialog dialog = BasicDialog.startTwoButtonDialog(getActivity(), getString(R.string.choose), getString(R.string.audio_or_video_call));
                dialog.setCancelable(true);
                dialog.setCancelOnDim();
                dialog.setButtonsText(getString(R.string.make_audio_call), getString(R.string.make_video_call));
                // onOkClicked starts a video call (true) and onCancelClicked an audio call
                // (false); both dismiss the dialog first.
                dialog.setTwoButtonListener(new BasicDialog.TwoButtonDialogListener() {
                    @Override
                    public void onOkClicked(BasicDialog dialog) {
                        dialog.dismiss();
                        ((BaseActivity) getActivity()).makeCall(user, true);
                    }

                    @Override
                    public void onCancelClicked(BasicDialog dialog) {
                        dialog.dismiss();
                        ((BaseActivity) getActivity()).makeCall(user, false);
                    }
                });
            }
        });
    }

    /**
     * The null check covers calls made before onCreateView has bound the picker view.
     */
    public boolean isPickUserViewIsOpened() {
        return rlChooseUserView != null && rlChooseUserView.getVisibility() == View.VISIBLE;
    }

    /**
     * Reverses showPickUserView: it hides the picker, restores the calls title, menu and toolbar
     * on a HomeActivity, and shows the empty label again when the list has 0 entries, because
     * showPickUserView hid it.
     */
    public void closePickUserView() {
        rlChooseUserView.setVisibility(View.GONE);

        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).setToolbarTitle(getString(R.string.calls));
            ((HomeActivity) getActivity()).returnMenuFromBack();
            ((HomeActivity) getActivity()).setCallsToolbar();
        }

        if (rvCallLogs.getAdapter().getItemCount() == 0) {
            noCallsLabel.setVisibility(View.VISIBLE);
        }
    }
}
