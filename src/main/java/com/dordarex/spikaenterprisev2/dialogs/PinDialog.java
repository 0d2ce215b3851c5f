/*
 * Shows a four-digit passcode keypad that either checks the stored passcode (PASSCODE_CHECK) or
 * takes the user through setting a new one (PASSCODE_SET_NEW). Digit taps go into pinList through
 * manageNumber. The fourth digit calls checkForCode, which compares the joined digits with the
 * stored or the just-entered passcode and then calls success or failed. In set-new mode
 * stepForSetNewPasscode moves from VERIFY_CURRENT to ENTER_NEW to REPEAT_NEW, and only a matching
 * repeat stores the passcode in SpikaApp's enterprise preferences. In check mode on API 23 and
 * later, a fingerprint scan can also dismiss the dialog.
 */
package com.dordarex.spikaenterprisev2.dialogs;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class PinDialog extends Dialog
{

    /**
     * Chosen by the caller at construction. It decides whether success dismisses the dialog at
     * once or advances the set-new steps, and what the system back key does.
     */
    public enum PasscodeType
    {
        PASSCODE_SET_NEW,
        PASSCODE_CHECK
    }

    /**
     * The stages of setting a passcode. VERIFY_CURRENT is the starting value, so when a passcode
     * already exists the old one must be typed first.
     */
    public enum StepForSetNew
    {
        VERIFY_CURRENT,
        ENTER_NEW,
        REPEAT_NEW
    }

    @Bind(R.id.oneTV)                        TextView     oneTV;
    @Bind(R.id.twoTV)                        TextView     twoTV;
    @Bind(R.id.threeTV)                      TextView     threeTV;
    @Bind(R.id.fourTV)                       TextView     fourTV;
    @Bind(R.id.fiveTV)                       TextView     fiveTV;
    @Bind(R.id.sixTV)                        TextView     sixTV;
    @Bind(R.id.sevenTV)                      TextView     sevenTV;
    @Bind(R.id.eightTV)                      TextView     eightTV;
    @Bind(R.id.nineTV)                       TextView     nineTV;
    @Bind(R.id.zeroTV)                       TextView     zeroTV;
    @Bind(R.id.deleteTv)                     TextView     deleteTv;
    @Bind(R.id.backTV)                       TextView     backTV;
    @Bind(R.id.firstPinTv)                   TextView     firstPinTv;
    @Bind(R.id.secondPinTv)                  TextView     secondPinTv;
    @Bind(R.id.thirdPinTv)                   TextView     thirdPinTv;
    @Bind(R.id.fourthPinTv)                  TextView     fourthPinTv;
    @Bind(R.id.firstPin)                     View         firstPin;
    @Bind(R.id.secondPin)                    View         secondPin;
    @Bind(R.id.thirdPin)                     View         thirdPin;
    @Bind(R.id.fourthPin)                    View         fourthPin;
    @Bind(R.id.llEnterArea)                  LinearLayout llEnterArea;
    @Bind(R.id.tvEnterPasscodeLabel)         TextView     tvEnterPasscodeLabel;

    /**
     * Digits entered so far, in order. The click listeners keep its size between 0 and 4, and it
     * is cleared after a failed entry and on each step change.
     */
    List<Integer> pinList = new ArrayList<>();

    /**
     * True while the failure shake runs. All three key listeners ignore taps until the shake's end
     * listener resets it.
     */
    private boolean             stopTouch;
    private PasscodeType        type;
    /**
     * Passcode typed in the ENTER_NEW step, which the REPEAT_NEW entry must equal before it is
     * saved.
     */
    private String              newPasscode;
    /**
     * Stored passcode, read at the end of onCreate. It is compared against in the VERIFY_CURRENT
     * step and in check mode.
     */
    private String              currentPasscode;
    /**
     * Set only when a fingerprint scan is started. Cancelling it ends the scan, and it is nulled
     * so that it is not cancelled twice.
     */
    private CancellationSignal  mCancellationSignal;

    private StepForSetNew stepForSetNewPasscode = StepForSetNew.VERIFY_CURRENT;

    private View.OnClickListener onNumberClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Taps are dropped while the shake runs and once four digits are in, so a fifth tap
            // cannot grow pinList past the four slots.
            if (!stopTouch)
            {
                if (pinList.size() < 4)
                {

                    try
                    {
                        // The key's own label is the digit. A label that does not parse is only
                        // logged, and nothing is added.
                        int number = Integer.parseInt(((TextView) v).getText().toString());
                        manageNumber(number);
                    }
                    catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private View.OnClickListener onBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!stopTouch)
            {
                // Back steps from REPEAT_NEW to ENTER_NEW. From ENTER_NEW it clears the passcode
                // setting, turning it off with an empty string, and closes the dialog. From
                // VERIFY_CURRENT it only closes the dialog.
                if (stepForSetNewPasscode == StepForSetNew.REPEAT_NEW)
                    generateViewForStep(StepForSetNew.ENTER_NEW);
                else
                {
                    if (stepForSetNewPasscode == StepForSetNew.ENTER_NEW)
                    {
                        SpikaApp.getEnterpriseSharedPreferences().setPasscode(false, "");
                        dismiss();
                    }
                    else if (stepForSetNewPasscode == StepForSetNew.VERIFY_CURRENT)
                    {
                        dismiss();
                    }
                }
            }
        }
    };

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!stopTouch)
            {
                // Delete does nothing on an empty entry, because deleteManage removes the last
                // list element unconditionally.
                if (pinList.size() > 0)
                {
                    deleteManage();
                }
            }
        }
    };

    public PinDialog(Context context, PasscodeType type)
    {
        super(context, R.style.Theme_Dialog_no_dim);
        // The cast assumes the context is an Activity. The owner activity is used later for
        // strings, toasts, the permission check and the fingerprint service.
        setOwnerActivity((Activity) context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.type = type;
        // Showing the dialog here runs onCreate, so the constructor returns a dialog that is
        // already bound and visible. startDialog only wraps this constructor.
        show();
    }

    public static PinDialog startDialog(Context context, PasscodeType type)
    {
        return new PinDialog(context, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin);
        // Must follow setContentView so that the bound ids exist. Every listener below relies on
        // the bound fields.
        ButterKnife.bind(this);

        oneTV.setOnClickListener(onNumberClickListener);
        twoTV.setOnClickListener(onNumberClickListener);
        threeTV.setOnClickListener(onNumberClickListener);
        fourTV.setOnClickListener(onNumberClickListener);
        fiveTV.setOnClickListener(onNumberClickListener);
        sixTV.setOnClickListener(onNumberClickListener);
        sevenTV.setOnClickListener(onNumberClickListener);
        eightTV.setOnClickListener(onNumberClickListener);
        nineTV.setOnClickListener(onNumberClickListener);
        zeroTV.setOnClickListener(onNumberClickListener);
        backTV.setOnClickListener(onBackClickListener);
        deleteTv.setOnClickListener(onDeleteClickListener);

        // Check mode hides the back key, so leaving without a code is possible only through the
        // system back key, which goes to the home screen.
        if (type == PasscodeType.PASSCODE_CHECK)
        {
            backTV.setVisibility(View.INVISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Both the SDK check and the runtime permission check guard the fingerprint APIs,
                // which do not exist below API 23. The first toast tells the user that a
                // fingerprint can also unlock.
                if (getOwnerActivity().checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED)
                {
                    Toast.makeText(getOwnerActivity(), "指紋認証を利用して解除も可能です", Toast.LENGTH_LONG).show();
                    mCancellationSignal = new CancellationSignal();
                    FingerprintManager fingerprintManager = (FingerprintManager) getOwnerActivity().getSystemService(Context.FINGERPRINT_SERVICE);

                    try
                    {
                        if (fingerprintManager != null && fingerprintManager.isHardwareDetected())
                        {
                            if (fingerprintManager.hasEnrolledFingerprints())
                            {
                                // Authenticates with no crypto object, flags 0 and no handler.
                                // Errors and failed reads only show a toast, and a recognised
                                // finger dismisses the dialog just as a correct passcode does.
                                fingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback()
                                {
                                    @Override
                                    public void onAuthenticationError(int errorCode, CharSequence errString)
                                    {
                                        Toast.makeText(getOwnerActivity(), errString, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onAuthenticationFailed()
                                    {
                                        Toast.makeText(getOwnerActivity(), "指紋認証に失敗しました", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
                                    {
                                        Toast.makeText(getOwnerActivity(), "指紋認証に成功しました", Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }
                                }, null);
                            }
                        }
                    }
                    catch (SecurityException secEx)
                    {
                        secEx.printStackTrace();
                    }
                }
            }
        }
        else if (type == PasscodeType.PASSCODE_SET_NEW)
        {
            // Without an existing passcode the verify step is skipped and entry starts at
            // ENTER_NEW. Otherwise the step stays VERIFY_CURRENT.
            if (!SpikaApp.getEnterpriseSharedPreferences().isPasscodeEnabled())
            {
                generateViewForStep(StepForSetNew.ENTER_NEW);
            }
        }

        // Read after the step setup but before any digit can be typed, so every comparison sees
        // the stored value.
        currentPasscode = SpikaApp.getEnterpriseSharedPreferences().getPasscodeString();
    }


    /**
     * Shows the newest digit in its text slot and turns the previous slot's digit into a filled
     * dot. For example, after entering 1 and then 2, slot two shows "2" and slot one shows an
     * activated dot. The fourth digit starts the check.
     */
    private void manageNumber(int number)
    {
        pinList.add(number);
        if (pinList.size() == 1)
        {
            firstPinTv.setVisibility(View.VISIBLE);
            firstPinTv.setText("" + number);
            firstPin.setVisibility(View.INVISIBLE);
        }
        else if (pinList.size() == 2)
        {
            secondPinTv.setVisibility(View.VISIBLE);
            secondPinTv.setText("" + number);
            firstPin.setVisibility(View.VISIBLE);
            firstPinTv.setVisibility(View.INVISIBLE);
            firstPin.setActivated(true);
            secondPin.setVisibility(View.INVISIBLE);
        }
        else if (pinList.size() == 3)
        {
            thirdPinTv.setVisibility(View.VISIBLE);
            thirdPinTv.setText("" + number);
            secondPin.setVisibility(View.VISIBLE);
            secondPinTv.setVisibility(View.INVISIBLE);
            secondPin.setActivated(true);
            thirdPin.setVisibility(View.INVISIBLE);
        }
        else if (pinList.size() == 4)
        {
            fourthPinTv.setVisibility(View.VISIBLE);
            fourthPinTv.setText("" + number);
            thirdPin.setVisibility(View.VISIBLE);
            thirdPinTv.setVisibility(View.INVISIBLE);
            thirdPin.setActivated(true);
            fourthPin.setVisibility(View.INVISIBLE);
            checkForCode();
        }
    }

    /**
     * Clears the slot of the last entered digit and restores its empty dot, then drops that digit
     * from the list. With three digits entered, slot three is reset and pinList shrinks to two.
     */
    private void deleteManage()
    {
        if (pinList.size() == 1)
        {
            firstPinTv.setText("");
            firstPin.setActivated(false);
            firstPin.setVisibility(View.VISIBLE);
        }
        else if (pinList.size() == 2)
        {
            secondPinTv.setText("");
            secondPin.setActivated(false);
            secondPin.setVisibility(View.VISIBLE);
        }
        else if (pinList.size() == 3)
        {
            thirdPinTv.setText("");
            thirdPin.setActivated(false);
            thirdPin.setVisibility(View.VISIBLE);
        }
        else if (pinList.size() == 4)
        {
            fourthPinTv.setText("");
            fourthPin.setActivated(false);
            fourthPin.setVisibility(View.VISIBLE);
        }

        pinList.remove(pinList.size() - 1);
    }

    /**
     * Joins the digits without separators, so entering 1, 2, 3 and 4 gives "1234". A leading zero
     * is kept, so 0, 4, 5 and 6 gives "0456".
     */
    private void checkForCode()
    {
        String stringForCheck = "";

        for (Integer item : pinList)
        {
            stringForCheck += item;
        }

        // ENTER_NEW accepts any four digits. REPEAT_NEW must match them. VERIFY_CURRENT, and any
        // check-mode entry, must match the stored passcode.
        if (stepForSetNewPasscode == StepForSetNew.ENTER_NEW)
        {
            newPasscode = stringForCheck;
            success();
        }
        else if (stepForSetNewPasscode == StepForSetNew.REPEAT_NEW)
        {
            if (stringForCheck.equals(newPasscode))
            {
                success();
            }
            else
            {
                failed();
            }
        }
        else
        {
            if (stringForCheck.equals(currentPasscode))
            {
                success();
            }
            else
            {
                failed();
            }
        }
    }

    /**
     * In check mode, any running fingerprint scan is stopped before the dialog closes. In set-new
     * mode the dialog moves to the next step, and after REPEAT_NEW it saves the passcode as
     * enabled and closes.
     */
    private void success()
    {
        if (type == PasscodeType.PASSCODE_CHECK)
        {
            if (mCancellationSignal != null)
            {
                mCancellationSignal.cancel();
                mCancellationSignal = null;
            }
            dismiss();
        }
        else
        {
            if (stepForSetNewPasscode == StepForSetNew.VERIFY_CURRENT)
                generateViewForStep(StepForSetNew.ENTER_NEW);
            else if (stepForSetNewPasscode == StepForSetNew.ENTER_NEW)
                generateViewForStep(StepForSetNew.REPEAT_NEW);
            else if (stepForSetNewPasscode == StepForSetNew.REPEAT_NEW)
            {
                SpikaApp.getEnterpriseSharedPreferences().setPasscode(true, newPasscode);
                dismiss();
            }
        }
    }

    /**
     * Marks all four dots as wrong, shakes the entry row and resets input only when the shake
     * ends. The typed digits stay in pinList until then.
     */
    private void failed()
    {
        // Set first, so that no key can change pinList or the dots while the animation runs.
        stopTouch = true;

        fourthPin.setVisibility(View.VISIBLE);
        fourthPinTv.setVisibility(View.INVISIBLE);

        firstPin.setActivated(false);
        firstPin.setSelected(true);
        secondPin.setActivated(false);
        secondPin.setSelected(true);
        thirdPin.setActivated(false);
        thirdPin.setSelected(true);
        fourthPin.setActivated(false);
        fourthPin.setSelected(true);

        // shake the entry area to signal a wrong passcode
        int duration = 80;
        // Four chained moves run to 100, to -100, to 50 and back to 0, lasting 80, 160, 120 and
        // 80. In the later calls the extra argument (80, 240, 360) equals the sum of the earlier
        // lengths.
        AnimationUtils.translateX(llEnterArea, 0, 100, duration, null);
        AnimationUtils.translateX(llEnterArea, 100, -100, duration * 2, duration, null);
        AnimationUtils.translateX(llEnterArea, -100, 50, duration + duration / 2, duration * 3, null);
        // Only this last move has a listener. Its end clears the wrong-state marks, empties
        // pinList and unlocks the keys.
        AnimationUtils.translateX(llEnterArea, 50, 0, duration, duration * 4 + duration / 2, new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationCancel(animation);

                firstPin.setSelected(false);
                secondPin.setSelected(false);
                thirdPin.setSelected(false);
                fourthPin.setSelected(false);
                pinList.clear();
                stopTouch = false;
            }
        });
    }

    /**
     * Resets the dots and pinList for a fresh four-digit entry, then sets the label, the back
     * key's text and the current step. Any other step value changes only the reset parts.
     */
    private void generateViewForStep(StepForSetNew step)
    {
        fourthPinTv.setText("");
        firstPin.setActivated(false);
        secondPin.setActivated(false);
        thirdPin.setActivated(false);
        fourthPin.setActivated(false);
        fourthPin.setVisibility(View.VISIBLE);
        pinList.clear();

        if (step == StepForSetNew.ENTER_NEW)
        {
            tvEnterPasscodeLabel.setText(getOwnerActivity().getString(R.string.enter_new_passcode));

            // When a passcode already exists, back in ENTER_NEW reads as disable, matching the
            // back listener that clears the setting from this step.
            if (SpikaApp.getEnterpriseSharedPreferences().isPasscodeEnabled())
                backTV.setText(getOwnerActivity().getString(R.string.disable));
            else
                backTV.setText(getOwnerActivity().getString(R.string.back));

            stepForSetNewPasscode = StepForSetNew.ENTER_NEW;
        }
        else if (step == StepForSetNew.REPEAT_NEW)
        {
            tvEnterPasscodeLabel.setText(getOwnerActivity().getString(R.string.repeat_new_passcode));
            backTV.setText(getOwnerActivity().getString(R.string.back));

            stepForSetNewPasscode = StepForSetNew.REPEAT_NEW;
        }
    }

    /**
     * Stops any fingerprint scan first. In set-new mode the dialog just closes. In check mode the
     * home screen is started and the dialog stays open, so the app cannot be used without passing
     * the check.
     */
    @Override
    public void onBackPressed()
    {
        if (mCancellationSignal != null)
        {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }

        if (type == PasscodeType.PASSCODE_SET_NEW)
        {
            dismiss();
        }
        else
        {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getOwnerActivity().startActivity(startMain);
        }
    }
}
