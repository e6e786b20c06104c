package com.solreMex.powermanagementmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solreMex.powermanagementmobile.utils.PMMUtils;

public class SplashScreen extends AppCompatActivity {
    Context mContext = this;
    TextView tvApp;
    Handler handler = new Handler();
    Runnable openLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        tvApp = (TextView) findViewById(R.id.tvApp);
        tvApp.setTypeface(PMMUtils.assignTypeFaceSans(mContext));

        // After 5000 ms the login screen opens and the splash closes, so back cannot return to it.
        // Leaving the splash cancels this, and coming back to it starts the 5000 ms again.
        openLogin = new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, PowerLogInActivity.class));
                finish();
            }
        };
        handler.postDelayed(openLogin, 5000L);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(openLogin, 5000L);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(openLogin);
        super.onStop();
    }

}
