package com.dordarex.spikaenterprisev2.api.retrofit;

import android.app.Activity;
import android.content.Context;

import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.utils.GlobalUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * CustomResponseNoNewToken that also renews an expired session: on the invalid-token code
 * (4000007) inside a BaseActivity it asks the activity to sign in again (BaseActivity.reLogin),
 * which calls onNewToken after a successful sign-in, where the caller sends its request again.
 * Elsewhere, or with re-login turned off, that code is an ordinary failure.
 */
public class CustomResponse<T> extends CustomResponseNoNewToken<T> {

    /**
     * Compared with the code from getErrorCode: the body's code, an error body's code, or the HTTP
     * status.
     */
    public static final int INVALID_TOKEN_CODE = 4000007;

    public CustomResponse(Context context, boolean showErrorDialog, boolean showTryAgain) {
        super(context, showErrorDialog, showTryAgain);
    }

    @Override
    protected boolean onErrorCode(Call<T> call, Response<T> response, int code) {
        if (code == INVALID_TOKEN_CODE && GlobalUtils.IS_RE_LOGIN_ENABLED) {
            Activity activity = getActivity();
            // With no activity, or a finishing one, the code is handled as an ordinary failure.
            if (activity instanceof BaseActivity && !activity.isFinishing()) {
                ((BaseActivity) activity).reLogin(this);
                // Returning true skips onCustomFailed, so no error dialog is shown and the
                // progress is not hidden here.
                return true;
            }
        }
        return false;
    }

    /**
     * Called after the session was renewed; callers send their request again here.
     */
    public void onNewToken() {
    }
}
