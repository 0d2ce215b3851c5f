/*
 * Collects a six-digit verification code, either typed into one EditText and mirrored into six
 * digit boxes, or taken from an SMS_RECEIVED broadcast whose msg_body holds it. Once six
 * characters are present, checkForApi joins the box texts and callApi posts them with the device
 * UUID. Success updates the stored token and user, remembers the phone number as the login name
 * and opens the name-and-password screen. The digit boxes, their underscores and the EditText are
 * shared state kept in step by the text watcher, which the broadcast receiver also drives by
 * setting the EditText's text.
 */
package com.dordarex.spikaenterprisev2.registration;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.RegistrationRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.models.SignInDataModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendCodePostModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class InsertSMSCodeActivity extends BaseActivity {

    @Bind(R.id.rlFirstDigit) RelativeLayout rlFirstDigit;
    @Bind(R.id.rlSecondDigit) RelativeLayout rlSecondDigit;
    @Bind(R.id.rlThirdDigit) RelativeLayout rlThirdDigit;
    @Bind(R.id.rlFourthDigit) RelativeLayout rlFourthDigit;
    @Bind(R.id.rlFifthDigit) RelativeLayout rlFifthDigit;
    @Bind(R.id.rlSixthDigit) RelativeLayout rlSixthDigit;
    @Bind(R.id.etFakeActivationCode) EditText etFakeActivationCode;
    @Bind(R.id.rlForDigits) RelativeLayout rlForDigits;

    /**
     * Index i of this list and of digitsUnderscores both belong to the i-th digit layout. This
     * list holds child 0 of each layout and the underscores list holds child 1, so a layout with
     * another child order breaks the casts in onCreate.
     */
    private List<TextView> digitsValue = new ArrayList<>();
    private List<View>digitsUnderscores = new ArrayList<>();
    private String formattedPhoneNumber;

    /**
     * The number passed here is read back in onCreate from the PHONE_NUMBER extra. It is used as
     * the toolbar title and is later stored as the login name.
     */
    public static void startActivity(Activity context, String phoneNumber) {
        Intent intent = new Intent(context, InsertSMSCodeActivity.class);
        intent.putExtra("PHONE_NUMBER", phoneNumber);

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivity(intent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_sms_code);
        setToolbar(R.id.tToolbar, R.layout.custom_only_left_toolbar);
        ButterKnife.bind(this);

        formattedPhoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
        setMenuLikeBack();
        setToolbarTitle(formattedPhoneNumber);

        // The order of the adds fixes each digit's position. Both lists get exactly six entries,
        // matching the code length of six used by the watcher and the receiver.
        digitsValue.add((TextView) rlFirstDigit.getChildAt(0));
        digitsValue.add((TextView) rlSecondDigit.getChildAt(0));
        digitsValue.add((TextView) rlThirdDigit.getChildAt(0));
        digitsValue.add((TextView) rlFourthDigit.getChildAt(0));
        digitsValue.add((TextView) rlFifthDigit.getChildAt(0));
        digitsValue.add((TextView) rlSixthDigit.getChildAt(0));

        digitsUnderscores.add(rlFirstDigit.getChildAt(1));
        digitsUnderscores.add(rlSecondDigit.getChildAt(1));
        digitsUnderscores.add(rlThirdDigit.getChildAt(1));
        digitsUnderscores.add(rlFourthDigit.getChildAt(1));
        digitsUnderscores.add(rlFifthDigit.getChildAt(1));
        digitsUnderscores.add(rlSixthDigit.getChildAt(1));

        // Tapping anywhere on the row of boxes opens the keyboard for the EditText that holds the
        // typed code.
        rlForDigits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showKeyboard(etFakeActivationCode, getActivity());
            }
        });

        etFakeActivationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // The text length decides the case. At six, every box is rewritten from the text, the
            // underscores are hidden and checkForApi is called. Below six, boxes from that length
            // onward are cleared and the box for the last character is set. Above six, nothing
            // changes. For example, deleting from 123 to 12 clears box three and sets box two to
            // 2. Only that last box is written, so earlier boxes keep what they already showed.
            @Override
            public void afterTextChanged(Editable s) {
                int size = digitsValue.size();
                int index = s.toString().length();

                if (index == size) {
                    for (int j = 0; j < size; j++) {
                        digitsValue.get(j).setText(String.valueOf(s.charAt(j)));
                        digitsUnderscores.get(j).setVisibility(View.INVISIBLE);
                    }
                    checkForApi();
                } else if (index < size) {
                    for (int i = index; i < size; i++) {
                        digitsValue.get(i).setText("");
                        digitsUnderscores.get(i).setVisibility(View.VISIBLE);
                    }
                    if (index > 0) {
                        TextView tv = digitsValue.get(index - 1);
                        tv.setText(s.toString().substring(s.toString().length() - 1));

                        View view = digitsUnderscores.get(index - 1);
                        view.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Registration here is paired with unregisterReceiver in onDestroy.
        registerReceiver(smsReceiver, new IntentFilter("SMS_RECEIVED"));
    }

    /**
     * Strips every non-digit from the msg_body extra, which must be present, and acts only on
     * exactly six digits. A body like code 123-456 yields 123456, while a body carrying more
     * digits is ignored. Setting the EditText's text afterwards fires the watcher, which sees
     * length six and calls checkForApi.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("msg_body").replaceAll("[^0-9]","");
            if (code.length() == 6) {
                digitsValue.get(0).setText(String.valueOf(code.charAt(0)));
                digitsValue.get(1).setText(String.valueOf(code.charAt(1)));
                digitsValue.get(2).setText(String.valueOf(code.charAt(2)));
                digitsValue.get(3).setText(String.valueOf(code.charAt(3)));
                digitsValue.get(4).setText(String.valueOf(code.charAt(4)));
                digitsValue.get(5).setText(String.valueOf(code.charAt(5)));
                etFakeActivationCode.setText(code);
            }
        }
    };

    /**
     * Unregisters the receiver registered in onCreate before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    /**
     * The code is rebuilt in order from the six box texts rather than from the EditText. Both the
     * watcher and the receiver write all six boxes before this runs.
     */
    private void checkForApi() {
        if (etFakeActivationCode.getText().length() >= digitsValue.size()) {
            String s = digitsValue.get(0).getText().toString();
            String s1 = digitsValue.get(1).getText().toString();
            String s2 = digitsValue.get(2).getText().toString();
            String s3 = digitsValue.get(3).getText().toString();
            String s4 = digitsValue.get(4).getText().toString();
            String s5 = digitsValue.get(5).getText().toString();
            String all = s + s1 + s2 + s3 + s4 + s5;

            showProgress();
            callApi(all);
        }
    }

    /**
     * Posts the code with the device UUID. On success, the new token and user are stored only when
     * the response carries them, the remember flag and the phone number go to preferences, and the
     * name-and-password screen is started.
     */
    private void callApi(final String code) {
        SendCodePostModel model = new SendCodePostModel(code);
        RegistrationRetroApiInterface retroApiInterface = getRetrofit().create(RegistrationRetroApiInterface.class);
        Call<SignInDataModel> call = retroApiInterface.verifyCode(model, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponseNoNewToken<SignInDataModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<SignInDataModel> call, Response<SignInDataModel> response) {
                super.onCustomSuccess(call, response);
                hideProgress();
                SignInDataModel model = response.body();

                if (model.data.newToken != null) {
                    UserSingleton.getInstance().updateToken(model.data.newToken);
                }
                if (model.data.user != null) {
                    UserSingleton.getInstance().updateUser(model.data.user);
                }

                //set remember to true, and put phone number
                SpikaApp.getEnterpriseSharedPreferences().setCustomBoolean("rememberMeUSER", true);
                SpikaApp.getEnterpriseSharedPreferences().setCustomString("USERNAME_LOGIN", formattedPhoneNumber);
                EnterNameAndPasswordActivity.startActivity(getActivity());
            }

            // A retry shows progress again and resends the same code.
            @Override
            public void onTryAgain(Call<SignInDataModel> call, Response<SignInDataModel> response) {
                super.onTryAgain(call, response);
                showProgress();
                callApi(code);
            }
        });
    }
}
