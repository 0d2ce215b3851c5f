/*
 * Runs one screen in two modes, switched by a link: sign-in with organization, username and
 * password, or sign-up that requests an SMS code for a phone number. Sign-in first fetches the
 * server time and derives a time-bound secret from it, then posts the credentials. Only after that
 * second success are the organization, username and hashed password saved to the shared
 * preferences and the home screen opened. Sign-up checks the RECEIVE_SMS permission, sends the
 * code request, saves the organization and passes the phone number to the code entry screen. The
 * chosen mode is kept across recreation through the saved instance state.
 */
package com.dordarex.spikaenterprisev2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.LoginRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit.RegistrationRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.BaseModel;
import com.dordarex.spikaenterprisev2.models.SignInDataModel;
import com.dordarex.spikaenterprisev2.models.TestApiModel;
import com.dordarex.spikaenterprisev2.models.post_models.PostSignInModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendSmsPostModel;
import com.dordarex.spikaenterprisev2.registration.InsertSMSCodeActivity;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.SecretGeneratorUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Sign in with organization, username and password, or start the sign-up by phone number.
 * A successful sign-in stores what BaseActivity.reLogin signs in with when the token expires.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult; a result for any other request code is passed to
     * super and otherwise ignored.
     */
    private static final int RECEIVE_SMS_PERMISSION_REQUEST = 2;

    private EditText etOrganization;
    private EditText etUsername;
    private EditText etPassword;
    private EditText etPhoneNumber;
    private Button btnLogin;
    private TextView tvSwitchMode;

    /**
     * Only setSignUpMode assigns this, so the visible fields, the button text and the link text
     * always change together with it.
     */
    private boolean isSignUpMode = false;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // A BaseActivity caller goes through its own startActivity method; any other activity uses
        // the platform one.
        if (activity instanceof BaseActivity) ((BaseActivity) activity).startActivity(intent);
        else activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etOrganization = (EditText) findViewById(R.id.etOrganization);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvSwitchMode = (TextView) findViewById(R.id.tvSwitchMode);

        // What is left of the last sign-in (kept after a sign-out or not) fills the form.
        etOrganization.setText(SpikaApp.getEnterpriseSharedPreferences().getCustomString("ORGANIZATION_LOGIN"));
        etUsername.setText(SpikaApp.getEnterpriseSharedPreferences().getCustomString("USERNAME_LOGIN"));

        // The one button acts by the current mode, after hiding the keyboard.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(v, getActivity());
                if (isSignUpMode) onSendCode();
                else signIn();
            }
        });
        tvSwitchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSignUpMode(!isSignUpMode);
            }
        });
    }

    /**
     * The organization field stays visible in both modes because both the sign-in and the SMS
     * request send it; only the other fields swap.
     */
    private void setSignUpMode(boolean signUp) {
        isSignUpMode = signUp;
        etUsername.setVisibility(signUp ? View.GONE : View.VISIBLE);
        etPassword.setVisibility(signUp ? View.GONE : View.VISIBLE);
        etPhoneNumber.setVisibility(signUp ? View.VISIBLE : View.GONE);
        btnLogin.setText(signUp ? R.string.send_code : R.string.login);
        tvSwitchMode.setText(signUp ? R.string.back_to_login : R.string.sign_up_with_phone);
    }

    private void signIn() {
        final String organization = etOrganization.getText().toString().trim();
        final String username = etUsername.getText().toString().trim();
        // Unlike organization and username, the password is not trimmed, so leading or trailing
        // spaces are part of what gets hashed.
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(organization) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.fill_in_all_fields));
            return;
        }

        final String sha1Password;
        // If hashing fails, the method returns before any progress is shown and no request is
        // made.
        try {
            // Same hash as the password set at sign-up (EnterNameAndPasswordActivity).
            sha1Password = SecretGeneratorUtils.SHA1(password + "YOUR_SECRET_SALT");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        showProgress();
        // The same requests as BaseActivity.reLogin, but a refused sign-in shows the error of the
        // server's code and stays here.
        final LoginRetroApiInterface retroApiInterface = getRetrofit().create(LoginRetroApiInterface.class);
        // The sign-in request is sent only from inside this success callback, so the time request
        // always comes first.
        retroApiInterface.testApi(UserSingleton.getUUID(getActivity())).enqueue(new CustomResponseNoNewToken<TestApiModel>(getActivity(), true, false) {
            @Override
            public void onCustomSuccess(Call<TestApiModel> call, Response<TestApiModel> response) {
                super.onCustomSuccess(call, response);
                String sha1Secret;
                try {
                    // The secret is the SHA-1 of a fixed prefix plus the server's time divided by
                    // 10000, so it follows the server's clock and not the device's.
                    sha1Secret = SecretGeneratorUtils.SHA1("SECRET_SALT_PLACEHOLDER" + response.body().time / 10000);
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                    hideProgress();
                    return;
                }
                // Carries the push token and the device UUID, and the same UUID is also passed to
                // the call itself.
                PostSignInModel postModel = new PostSignInModel(username, sha1Password, sha1Secret,
                        SpikaApp.getEnterpriseSharedPreferences().getPushToken(), organization, UserSingleton.getUUID(getActivity()));
                retroApiInterface.signIn(postModel, UserSingleton.getUUID(getActivity())).enqueue(new CustomResponseNoNewToken<SignInDataModel>(getActivity(), true, false) {
                    @Override
                    public void onCustomSuccess(Call<SignInDataModel> call, Response<SignInDataModel> response) {
                        super.onCustomSuccess(call, response);
                        hideProgress();
                        SignInDataModel model = response.body();
                        // Token and user are replaced only when the response has them; otherwise
                        // the held values stay.
                        if (model.data.newToken != null) UserSingleton.getInstance().updateToken(model.data.newToken);
                        if (model.data.user != null) UserSingleton.getInstance().updateUser(model.data.user);
                        // What BaseActivity.reLogin signs in with when the token expires.
                        SpikaApp.getEnterpriseSharedPreferences().setCustomString("ORGANIZATION_LOGIN", organization);
                        SpikaApp.getEnterpriseSharedPreferences().setCustomString("USERNAME_LOGIN", username);
                        SpikaApp.getEnterpriseSharedPreferences().setCustomString("SHA1_PASSWORD", sha1Password);
                        SpikaApp.getEnterpriseSharedPreferences().setCustomBoolean("rememberMeUSER", true);
                        HomeActivity.startActivity(getActivity());
                        // Finishing removes this screen, so going back from the home screen does
                        // not return here.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Only organization and phone number are checked, since the username and password fields are
     * hidden in this mode.
     */
    private void onSendCode() {
        if (TextUtils.isEmpty(etOrganization.getText().toString().trim())
                || TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
            BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.fill_in_all_fields));
            return;
        }
        // The code can also be typed by hand, so the SMS is sent whatever the answer is.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECEIVE_SMS}, RECEIVE_SMS_PERMISSION_REQUEST);
        } else {
            sendSmsCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code is checked; grantResults is not read.
        if (requestCode == RECEIVE_SMS_PERMISSION_REQUEST) {
            sendSmsCode();
        }
    }

    private void sendSmsCode() {
        // The fields are read again at send time, so a send after the permission dialog or a retry
        // uses whatever they hold then.
        final String organization = etOrganization.getText().toString().trim();
        final String phoneNumber = etPhoneNumber.getText().toString().trim();

        showProgress();
        RegistrationRetroApiInterface retroApiInterface = getRetrofit().create(RegistrationRetroApiInterface.class);
        Call<BaseModel> call = retroApiInterface.sendSms(new SendSmsPostModel(organization, phoneNumber), UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponseNoNewToken<BaseModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<BaseModel> call, Response<BaseModel> response) {
                super.onCustomSuccess(call, response);
                hideProgress();
                // The phone number becomes USERNAME_LOGIN once the code is verified; the
                // organization is kept now for signing in again later.
                SpikaApp.getEnterpriseSharedPreferences().setCustomString("ORGANIZATION_LOGIN", organization);
                InsertSMSCodeActivity.startActivity(getActivity(), phoneNumber);
            }

            @Override
            public void onTryAgain(Call<BaseModel> call, Response<BaseModel> response) {
                super.onTryAgain(call, response);
                // Retrying calls this method again, which shows progress and reads the fields anew
                // before sending.
                sendSmsCode();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onRestoreInstanceState under the same key.
        outState.putBoolean("SIGN_UP_MODE", isSignUpMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate does not read the saved bundle and always starts in sign-in mode, so the saved
        // mode's visibility and texts are reapplied here.
        setSignUpMode(savedInstanceState.getBoolean("SIGN_UP_MODE", false));
    }
}
