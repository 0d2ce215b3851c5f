/*
 * Runs the last registration step, where the user types a display name and a password twice; the
 * finish button is enabled only while all three fields are long enough. On tap, the passwords must
 * match and use only allowed characters. The password is then salted and SHA-1 hashed, a server
 * time is fetched to build a second salted SHA-1 secret, and both go to the server with the name.
 * The calls chain strictly from prepareForApi to getTimeForSecret to sendToServer, each step
 * started from the previous one's callback. Success saves the name and the hashed password and
 * opens the home screen.
 */
package com.dordarex.spikaenterprisev2.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.LoginRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.RegistrationRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.TestApiModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendNameAndPasswordModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.SecretGeneratorUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Response;

public class EnterNameAndPasswordActivity extends BaseActivity {

    @Bind(R.id.etDisplayName)
    EditText etDisplayName;
    @Bind(R.id.etPassword)
    EditText etPassword;
    @Bind(R.id.etRepeatPassword)
    EditText etRepeatPassword;
    @Bind(R.id.tvFinish)
    TextView tvFinish;
    @Bind(R.id.showPass)
    TextView showPass;
    @Bind(R.id.showRepeatPass)
    TextView showRepeatPass;

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, EnterNameAndPasswordActivity.class);
        //send broadcast so that listening activities finish
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("FINISH_ACTIVITY"));

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_name_and_password);
        setToolbar(R.id.tToolbar, R.layout.custom_only_left_toolbar);
        // Binding must follow setContentView, since the views are looked up in the layout just
        // set; every bound field used below is null before this call.
        ButterKnife.bind(this);

        showHideMenuToolbar(false);
        setToolbarTitle(getString(R.string.profile));

        // One shared watcher is attached to all three fields, so an edit in any of them re-checks
        // the whole form.
        etDisplayName.addTextChangedListener(checkTextWatcher);
        etPassword.addTextChangedListener(checkTextWatcher);
        etRepeatPassword.addTextChangedListener(checkTextWatcher);
        tvFinish.setOnClickListener(onFinishClick);

        showPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null transformation means the text is currently shown in clear. The toggle
                // masks or unmasks the text and sets the label to the action the next tap
                // performs: a masked field reads show, a clear one reads hide.
                if (etPassword.getTransformationMethod() == null) {
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                    showPass.setText(getString(R.string.show));
                } else {
                    etPassword.setTransformationMethod(null);
                    showPass.setText(getString(R.string.hide));
                }
            }
        });

        showRepeatPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etRepeatPassword.getTransformationMethod() == null) {
                    etRepeatPassword.setTransformationMethod(new PasswordTransformationMethod());
                    showRepeatPass.setText(getString(R.string.show));
                } else {
                    etRepeatPassword.setTransformationMethod(null);
                    showRepeatPass.setText(getString(R.string.hide));
                }
            }
        });
    }

    /**
     * Keeps the finish button in step with the form: the name needs at least one character and
     * each password field at least six, since the test is length > 5. For example, a
     * five-character password like abc12 keeps the button disabled. The state is only re-evaluated
     * on edits, so before the first edit the button keeps whatever state it already had.
     */
    private TextWatcher checkTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (etDisplayName.length() > 0 && etPassword.length() > 5 && etRepeatPassword.length() > 5) {
                if (!tvFinish.isEnabled()) {
                    tvFinish.setEnabled(true);
                }
            } else {
                if (tvFinish.isEnabled()) {
                    tvFinish.setEnabled(false);
                }
            }
        }
    };

    /**
     * Checks run in order, mismatch first and then the character rule, and only input that passes
     * both reaches the network. Each failure shows a one-button error dialog and leaves the fields
     * as they are.
     */
    private View.OnClickListener onFinishClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String enterPassword = etPassword.getText().toString();
            String repeatPassword = etRepeatPassword.getText().toString();
            //first check if matches
            if (!enterPassword.equals(repeatPassword)) {
                BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error),
                        getString(R.string.password_are_not_equal));
            } else if (!enterPassword.matches("[A-Za-z0-9+\\-_.]+")) {
                BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error),
                        getString(R.string.password_should_only_contains));
            } else {
                prepareForApi();
            }
        }
    };

    /**
     * Hashes the typed password with the fixed salt appended and hands the result to
     * getTimeForSecret. The progress indicator is shown before hashing starts.
     */
    private void prepareForApi() {
        showProgress();
        String password = etPassword.getText().toString();
        String passwordPlusSalt = password + "YOUR_SECRET_SALT";
        try {
            final String sha1Password = SecretGeneratorUtils.SHA1(passwordPlusSalt);
            getTimeForSecret(sha1Password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server, via testApi with the device UUID, for a TestApiModel whose time field seeds
     * the request secret. The password hash is carried through unchanged to sendToServer.
     */
    private void getTimeForSecret(final String sha1Password) {
        LoginRetroApiInterface retroApiInterface = getRetrofit().create(LoginRetroApiInterface.class);
        Call<TestApiModel> call = retroApiInterface.testApi(UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponseNoNewToken<TestApiModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<TestApiModel> call, Response<TestApiModel> response) {
                super.onCustomSuccess(call, response);
                TestApiModel temp = response.body();
                // Integer division drops the last four digits, so every time within the same block
                // of 10000 gives the same secret. For example, 1234567890 becomes 123456, and the
                // string hashed is the salt followed by 123456.
                long time = temp.time / 10000;
                String timePlusSalt = "YOUR_SECRET_SALT" + time;

                try {
                    String sha1Secret = SecretGeneratorUtils.SHA1(timePlusSalt);
                    sendToServer(sha1Password, sha1Secret);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // A retry restarts this step with the same password hash but fetches a fresh time, so
            // the secret is recomputed.
            @Override
            public void onTryAgain(Call<TestApiModel> call, Response<TestApiModel> response) {
                super.onTryAgain(call, response);
                showProgress();
                getTimeForSecret(sha1Password);
            }
        });
    }

    /**
     * Sends the current display name together with the password hash and the time secret, using
     * the stored user's token and the device UUID. The name is read from the field at send time
     * and again on success.
     */
    private void sendToServer(final String password, final String secret) {
        SendNameAndPasswordModel model = new SendNameAndPasswordModel(etDisplayName.getText().toString(),
                password, secret);

        RegistrationRetroApiInterface retroApiInterface = getRetrofit().create(RegistrationRetroApiInterface.class);

        Call<BaseModel> call = retroApiInterface.finishRegistration(model,
                UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponseNoNewToken<BaseModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomSuccess(call, response);
                hideProgress();
                // On success the name is written to the in-memory user and to preferences. The
                // hashed password, rather than the typed one, is stored under SHA1_PASSWORD before
                // the home screen opens and this activity finishes.
                UserSingleton.getInstance().getUser().name = etDisplayName.getText().toString();
                SpikaApp.getEnterpriseSharedPreferences().setCustomString("SHA1_PASSWORD", password);
                SpikaApp.getEnterpriseSharedPreferences().setCustomString("nameUSER", etDisplayName.getText().toString());
                HomeActivity.startActivity(getActivity());
                finish();
            }

            // Unlike the time step, a retry here resends the secret built earlier instead of
            // fetching a new time.
            @Override
            public void onTryAgain(Call<BaseModel> call, Response<BaseModel> response) {
                super.onTryAgain(call, response);
                showProgress();
                sendToServer(password, secret);
            }
        });
    }
}
