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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        tvApp = (TextView) findViewById(R.id.tvApp);
        tvApp.setTypeface(PMMUtils.assignTypeFaceSans(mContext));

        // After 5000 ms the login screen opens and the splash closes, so back cannot return to it.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, PowerLogInActivity.class));
                finish();
            }
        }, 5000L);
    }

}
