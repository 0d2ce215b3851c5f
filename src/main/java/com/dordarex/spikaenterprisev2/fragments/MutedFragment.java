/*
 * Shows everything the current user has muted (users, rooms and groups) in one list and lets any
 * entry be unmuted after confirmation. onCreateView binds the views, installs an empty adapter
 * with the click listener, and then starts the fetch. When the fetch succeeds, it merges the three
 * server lists into the adapter and hides the loading bar. Confirming the dialog picks a numeric
 * room type from the item's class and calls the mute API with "unmute". Only on success is that
 * item removed from the adapter, which is the shared state both callbacks cast and update.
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
import com.dordarex.spikaenterprisev2.adapters.MutedRecyclerAdapter;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.UsersRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.GroupModel;
import com.dordarex.spikaenterprisev2.models.MutedListModel;
import com.dordarex.spikaenterprisev2.models.RoomModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.UtilsUserApis;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MutedFragment extends BaseFragment {

    /**
     * ButterKnife.bind in onCreateView fills these fields, and the asynchronous callbacks below
     * read them later.
     */
    @Bind(R.id.rvList) RecyclerView rvList;
    @Bind(R.id.loadingFragment) ProgressBar loadingFragment;

    private LinearLayoutManager layoutManager;

    public static MutedFragment newInstance() {
        return new MutedFragment();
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

        layoutManager = new LinearLayoutManager(getActivity());
        rvList.setLayoutManager(layoutManager);
        // The adapter holds plain Objects because users, rooms and groups share one list. The
        // getMuted success callback relies on this adapter already being set.
        rvList.setAdapter(new MutedRecyclerAdapter(new ArrayList<>(), getActivity()));
        ((MutedRecyclerAdapter) rvList.getAdapter()).setListener(onItemClickedListener);

        // The fetch starts only after the adapter and listener exist, since its success callback
        // casts the adapter.
        getMuted();

        return rootView;

    }

    private MutedRecyclerAdapter.OnItemClickedListener onItemClickedListener = new MutedRecyclerAdapter.OnItemClickedListener() {
        @Override
        public void onItemClicked(final Object model) {
            // The confirm button is relabelled "unmute"; cancel only dismisses.
            final BasicDialog dialog = BasicDialog.startTwoButtonDialog(getActivity(), getString(R.string.warning), getString(R.string.are_you_sure));
            dialog.setButtonsText(getString(R.string.cancel), getString(R.string.unmute));
            dialog.setTwoButtonListener(new BasicDialog.TwoButtonDialogListener() {
                @Override
                public void onOkClicked(BasicDialog dialog) {
                    // The item's class selects the room type sent to muteUser: UserModel is 1,
                    // GroupModel is 2 and RoomModel is 3. For example, tapping a RoomModel sends
                    // type 3 with that room's _id. An item of any other class makes no call, but
                    // the dialog still closes.
                    if (model instanceof UserModel)
                        unMuteUser(model,1, ((UserModel) model)._id, getActivity());
                    else if (model instanceof RoomModel)
                        unMuteUser(model,3, ((RoomModel) model)._id, getActivity());
                    else if (model instanceof GroupModel)
                        unMuteUser(model,2, ((GroupModel) model)._id, getActivity());


                    dialog.dismiss();
                }

                @Override
                public void onCancelClicked(BasicDialog dialog) {
                    dialog.dismiss();
                }
            });
        }

        @Override
        public void onItemLongClicked(Object model) {

        }
    };

    private void getMuted() {
        UsersRetroApiInterface retroApiInterface = getRetrofit().create(UsersRetroApiInterface.class);
        // The request sends the stored user's token and the device UUID, so UserSingleton must
        // already hold a user.
        Call<MutedListModel> call = retroApiInterface.getMutedList(UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));

        // Only the success path is overridden; on any other outcome the loading bar stays visible.
        call.enqueue(new CustomResponseNoNewToken<MutedListModel>(getActivity(), false, false) {
            @Override
            public void onCustomSuccess(Call<MutedListModel> call, Response<MutedListModel> response) {
                super.onCustomSuccess(call, response);
                MutedListModel model = response.body();
                // The list is built in order: users first, then rooms, then groups. For example, 2
                // users, 1 room and 0 groups give 3 rows with the two users at the top. Each of
                // the three lists must be non-null, or addAll throws.
                List<Object> allList = new ArrayList<>();
                allList.addAll(model.data.users);
                allList.addAll(model.data.rooms);
                allList.addAll(model.data.groups);
                ((MutedRecyclerAdapter) rvList.getAdapter()).setData(allList);
                loadingFragment.setVisibility(View.GONE);
            }
        });
    }

    /**
     * object is the adapter item to remove, while id and roomType form the request. The activity
     * must be a BaseActivity for the Retrofit cast.
     */
    private void unMuteUser(final Object object, int roomType, String id, Activity activity) {
        // The progress indicator is cleared on success and on error.
        showProgress();
        String action = "unmute";
        UtilsUserApis.muteUser(((BaseActivity) activity).getRetrofit(), action, id, roomType, activity, new UtilsUserApis.ApiEnd() {
            @Override
            public void success() {
                ((MutedRecyclerAdapter) rvList.getAdapter()).removeItem(object);
                hideProgress();
            }

            @Override
            public void error() {
                hideProgress();
            }
        });
    }



}
