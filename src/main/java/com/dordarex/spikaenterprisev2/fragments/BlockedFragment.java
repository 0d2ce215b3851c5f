/*
 * Shows the current user's blocked users in a list and lets each one be unblocked after a
 * confirmation dialog. onCreateView binds the views, installs an empty adapter with the click
 * listener, and then starts an asynchronous fetch. When that fetch succeeds, it fills the adapter
 * and hides the loading bar. Tapping a row opens a two-button dialog. Confirming calls the block
 * API with the "unblock" action, and only on success is that user removed from the adapter. The
 * adapter installed in onCreateView is the shared state that both network callbacks cast and
 * update.
 */
package com.dordarex.spikaenterprisev2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.adapters.BlockedRecyclerAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.UserListDataModel;
import com.dordarex.spikaenterprisev2.models.UserListModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.UtilsUserApis;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class BlockedFragment extends BaseFragment{

    /**
     * ButterKnife.bind in onCreateView fills these fields, and the asynchronous callbacks below
     * read them later.
     */
    @Bind(R.id.rvList) RecyclerView rvList;
    @Bind(R.id.loadingFragment) ProgressBar loadingFragment;

    private LinearLayoutManager layoutManager;

    public static BlockedFragment newInstance() {
        return new BlockedFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blocked_muted, container, false);
        ButterKnife.bind(this, rootView);

        // The adapter and listener must be in place before getBlocked runs, because its success
        // callback casts rvList.getAdapter() to BlockedRecyclerAdapter.
        layoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(layoutManager);
        // The adapter starts with an empty list, so the screen shows only the loading bar until
        // the fetch succeeds and replaces the data.
        rvList.setAdapter(new BlockedRecyclerAdapter(new ArrayList<UserModel>(), getActivity()));
        ((BlockedRecyclerAdapter) rvList.getAdapter()).setListener(onItemClickedListener);

        getBlocked();

        return rootView;

    }

    private BlockedRecyclerAdapter.OnItemClickedListener onItemClickedListener = new BlockedRecyclerAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(final UserModel model) {
            // The confirm button is relabelled "unblock" and is the only path to unBlockUser;
            // cancel just dismisses.
            final BasicDialog dialog = BasicDialog.startTwoButtonDialog(getActivity(), getString(R.string.warning), getString(R.string.are_you_sure));
            dialog.setButtonsText(getString(R.string.cancel), getString(R.string.unblock));
            dialog.setTwoButtonListener(new BasicDialog.TwoButtonDialogListener() {
                @Override
                public void onOkClicked(BasicDialog dialog) {
                    // The host activity is passed on because unBlockUser casts it to BaseActivity
                    // to get its Retrofit instance.
                    unBlockUser(model, getActivity());
                    dialog.dismiss();
                }

                @Override
                public void onCancelClicked(BasicDialog dialog) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void onItemLongClicked(UserModel model) {

        }
    };

    private void getBlocked() {
        UsersRetroApiInterface retroApiInterface = getRetrofit().create(UsersRetroApiInterface.class);
        // The request sends the stored user's token and the device UUID, so UserSingleton must
        // already hold a user when this view is created.
        Call<UserListDataModel> call = retroApiInterface.getBlockedList(UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));

        // Only the success path is overridden; every other outcome goes to
        // CustomResponseNoNewToken's own handling. In those cases the loading bar is never hidden
        // here.
        call.enqueue(new CustomResponseNoNewToken<UserListDataModel>(getActivity(), false, false) {
            @Override
            public void onCustomSuccess(Call<UserListDataModel> call, Response<UserListDataModel> response) {
                super.onCustomSuccess(call, response);
                // The server's list replaces the adapter's data outright rather than being
                // appended to it.
                UserListModel model = response.body().data;
                ((BlockedRecyclerAdapter) rvList.getAdapter()).setData(model.list);
                loadingFragment.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The row is removed only after the server confirms, so a failed call leaves the list
     * unchanged. The activity must be a BaseActivity for the cast below.
     */
    private void unBlockUser(final UserModel user, Activity activity) {
        // hideProgress is called in both success and error, so the progress indicator is cleared
        // whether or not the unblock succeeds.
        showProgress();
        // Sending "unblock" through the shared blockUser helper selects the reverse of blocking.
        String action = "unblock";
        UtilsUserApis.blockUser(((BaseActivity) activity).getRetrofit(), action, user._id, activity, new UtilsUserApis.ApiEnd() {
            @Override
            public void success() {
                ((BlockedRecyclerAdapter) rvList.getAdapter()).removeItem(user);
                hideProgress();
            }

            @Override
            public void error() {
                hideProgress();
            }
        });
    }



}
