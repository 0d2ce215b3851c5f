package com.dordarex.spikaenterprisev2.base;

import android.support.v4.app.Fragment;

import retrofit2.Retrofit;

/**
 * Fragment base for the screens hosted by a BaseActivity: reaches the activity's Retrofit client
 * and its progress dialog.
 */
public class BaseFragment extends Fragment {

    public Retrofit getRetrofit() {
        // Precondition: attached to a BaseActivity. Unlike the progress methods there is no check,
        // so anything else makes the cast throw.
        return ((BaseActivity) getActivity()).getRetrofit();
    }

    public void showProgress() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).showProgress();
    }

    public void hideProgress() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity) getActivity()).hideProgress();
    }
}
