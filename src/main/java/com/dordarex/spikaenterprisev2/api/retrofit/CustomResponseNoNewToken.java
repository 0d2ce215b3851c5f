package com.dordarex.spikaenterprisev2.api.retrofit;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.Toast;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.utils.ErrorUtils;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.google.gson.Gson;

import okhttp3.ResponseBody;
import okio.BufferedSource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that sorts server answers. Success is an HTTP 2xx answer whose body (a
 * BaseModel) has code 1; it goes to onCustomSuccess. Anything else goes to onCustomFailed, whose
 * default hides the activity's progress and, when showErrorDialog is set, shows the error text of
 * the answer's code (ErrorUtils), with a "try again" button that calls onTryAgain when showTryAgain
 * is set. A request that got no answer at all (onFailure) does the same with a connection message.
 * The context may be an activity, a view's context, the application context or null; dialogs are
 * only shown over an activity that is still open, a toast is shown otherwise.
 */
public class CustomResponseNoNewToken<T> implements Callback<T> {

    /**
     * Value of BaseModel.code that marks success. Any other code goes down the failure path, even
     * with an HTTP 2xx.
     */
    public static final int SUCCESS_CODE = 1;

    protected Context context;
    protected boolean showErrorDialog;
    protected boolean showTryAgain;

    public CustomResponseNoNewToken(Context context, boolean showErrorDialog, boolean showTryAgain) {
        this.context = context;
        this.showErrorDialog = showErrorDialog;
        this.showTryAgain = showTryAgain;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx answer whose body is not a BaseModel counts as success whenever the body is
        // non-null.
        if (isSuccess(response)) {
            onCustomSuccess(call, response);
            return;
        }
        int code = getErrorCode(response);
        LogCS.e("RESPONSE FAILED, CODE: " + code + ", URL: " + call.request().url());
        // onErrorCode runs first. When a subclass takes the code, the progress is not hidden and
        // no dialog is shown.
        if (!onErrorCode(call, response, code)) {
            onCustomFailed(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogCS.e("REQUEST FAILED: " + t + ", URL: " + call.request().url());
        // The progress is hidden even when no dialog follows, so a quiet call still ends the
        // spinner.
        hideProgress();
        if (showErrorDialog && context != null) {
            // There is no response here, so onTryAgain later gets null for it.
            showError(call, null, context.getString(R.string.utils_connection_failed));
        }
    }

    public void onCustomSuccess(Call<T> call, Response<T> response) {
    }

    public void onCustomFailed(Call<T> call, Response<T> response) {
        hideProgress();
        if (showErrorDialog && context != null) {
            showError(call, response, ErrorUtils.parseError(context.getResources(), getErrorCode(response)));
        }
    }

    public void onTryAgain(Call<T> call, Response<T> response) {
    }

    /**
     * Lets a subclass take over a failure code; true means it was handled and onCustomFailed is
     * not called.
     */
    protected boolean onErrorCode(Call<T> call, Response<T> response, int code) {
        return false;
    }

    protected static boolean isSuccess(Response<?> response) {
        if (!response.isSuccessful()) return false;
        Object body = response.body();
        if (body instanceof BaseModel) return ((BaseModel) body).code == SUCCESS_CODE;
        return body != null;
    }

    /**
     * The code of the body, else the code in a JSON error body, else the HTTP status.
     */
    protected static int getErrorCode(Response<?> response) {
        // onFailure has no response to pass, and 0 is the answer then.
        if (response == null) return 0;
        Object body = response.body();
        if (body instanceof BaseModel) return ((BaseModel) body).code;
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                BufferedSource source = errorBody.source();
                // Buffers the whole error body and reads a clone of the buffer, so the body itself
                // is not consumed.
                source.request(Long.MAX_VALUE);
                BaseModel model = new Gson().fromJson(source.buffer().clone().readUtf8(), BaseModel.class);
                // A code of 0, a null model or unreadable JSON all fall through to the HTTP
                // status.
                if (model != null && model.code != 0) return model.code;
            } catch (Exception e) {
                LogCS.e("ERROR BODY NOT READABLE: " + e);
            }
        }
        return response.code();
    }

    /**
     * The activity behind the context, unwrapping context wrappers; null when there is none.
     */
    protected Activity getActivity() {
        Context current = context;
        // Application is a ContextWrapper whose base is not, so an application context ends the
        // loop with null. A null context skips it.
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) return (Activity) current;
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    private void hideProgress() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) ((BaseActivity) activity).hideProgress();
    }

    private void showError(final Call<T> call, final Response<T> response, String message) {
        Activity activity = getActivity();
        // A missing or finishing activity gets a toast on the application context instead of a
        // dialog.
        if (activity == null || activity.isFinishing()) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        String title = activity.getString(R.string.error);
        if (showTryAgain) {
            BasicDialog dialog = BasicDialog.startTwoButtonDialog(activity, title, message);
            dialog.setButtonsText(activity.getString(R.string.cancel), activity.getString(R.string.utils_try_again));
            dialog.setTwoButtonListener(new BasicDialog.TwoButtonDialogListener() {
                @Override
                public void onOkClicked(BasicDialog dialog) {
                    // response is null when the request got no answer at all.
                    onTryAgain(call, response);
                }

                @Override
                public void onCancelClicked(BasicDialog dialog) {
                }
            });
        } else {
            BasicDialog.startOneButtonDialog(activity, title, message);
        }
    }
}
