/*
 * Shows a splash screen. If the stored rememberMeUSER flag is set, it goes straight to
 * HomeActivity. Otherwise it calls singOut, reveals a card after a short delay and waits for the
 * login button.
 */
package com.dordarex.spikaenterprisev2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;

public class SplashActivity extends BaseActivity {

    @Bind(R.id.cvMainLayout)    CardView cardView;
    @Bind(R.id.buttonLogin)
    Button buttonLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        // This flag decides the whole path: true starts HomeActivity and finishes at once, so the
        // button listener and the card animation are never set up.
        if(SpikaApp.getEnterpriseSharedPreferences().getCustomBoolean("rememberMeUSER")) {
            HomeActivity.startActivity(getActivity());
            finish();
        } else {
            UserSingleton.getInstance().singOut(getActivity(), false);
            // The card is revealed 500 ms after onCreate through a Handler on the calling thread's
            // looper, which here is the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateCardView();
                }
            }, 500L);
            buttonLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLogin();
                }
            });
        }
    }


    private void onLogin() {
        // The flag is read again at click time rather than reused from onCreate; either way finish
        // closes the splash so Back does not return to it.
        if (SpikaApp.getEnterpriseSharedPreferences().getCustomBoolean("rememberMeUSER")) {
            HomeActivity.startActivity(getActivity());
        } else {
            LoginActivity.startActivity(getActivity());
        }
        finish();
    }

    private void animateCardView() {
        // The card is made visible before the scale from 0F to 1F starts, so the animation can be
        // seen.
        cardView.setVisibility(View.VISIBLE);
        AnimationUtils.scale(cardView,0F,1F,300,null);
    }
}
