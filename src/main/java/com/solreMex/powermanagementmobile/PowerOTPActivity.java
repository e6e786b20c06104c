/*
 * Lets the user enter a one-time code and send it, or ask for a new code, to the server whose base
 * address is stored under "Server" in the "Server" preferences. It tags the verify call "31" and
 * the resend call "36". Replies come back through a local broadcast receiver on
 * "com.powermgt.webrequest", which is rebuilt and registered in onStart and unregistered in
 * onStop, so replies that arrive while the screen is stopped are not handled here. A "success"
 * reply to "31" opens the main screen and closes this one, and any other reply text is shown as a
 * toast. Cancel and back both return to the login screen.
 */
package com.solreMex.powermanagementmobile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solreMex.powermanagementmobile.utils.WebApiUtils;

public class PowerOTPActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The activity itself, used as the context for toasts, preferences and the help dialog.
     */
    Context mContext = this;
    private EditText etCode;
    private Button btnProceed, btnCancel;
    /**
     * Both are static, so they are shared by every instance and keep their values after this
     * screen closes; this file only reads them, putting userId into both request URLs and mins
     * into the help text.
     */
    public static String userId = "", mins = "";
    private TextView tvResend, tvWhat;
    SharedPreferences pref;

    /**
     * Recreated by Receiver() on every onStart, so the object unregistered in onStop is the one
     * registered by the matching onStart.
     */
    BroadcastReceiver responseReader;

    @Override
    protected void onStart() {
        super.onStart();
        // Receiver() must run first so that the field holds the object registered here, which is
        // the same object onStop later unregisters.
        Receiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReader, new IntentFilter("com.powermgt.webrequest"));
    }

    @Override
    protected void onStop() {
        // Unregistering before super.onStop means a reply that arrives after the screen stops is
        // never handled by this screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReader);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_otp);
        Initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.power_ot, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not pop to an earlier screen; like Cancel, it opens login explicitly and
        // finishes this one.
        startActivity(new Intent(this, PowerLogInActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Initialize gives all four clickable views this one listener, and the view id picks the
        // action.
        switch (view.getId()) {
            case R.id.btnProceed:
                Proceed();
                break;

            case R.id.btnCancel:
                Cancel();
                break;

            case R.id.tvWhat:
                ShowWhat();
                break;

            case R.id.tvResend:
                Resend();
                break;

            default:
                break;
        }
    }

    private void Initialize() {
        etCode = (EditText) findViewById(R.id.etCode);
        btnProceed = (Button) findViewById(R.id.btnProceed);
        btnProceed.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        tvResend = (TextView) findViewById(R.id.tvResend);
        tvResend.setOnClickListener(this);
        tvWhat = (TextView) findViewById(R.id.tvWhat);
        tvWhat.setOnClickListener(this);

        // If the key is missing the default is used, and the request URLs below start straight
        // with their path.
        pref = mContext.getSharedPreferences("Server", MODE_PRIVATE);
    }

    private void Proceed() {
        // isEmpty is true for null or zero length only, so a code made of spaces is still sent.
        if (TextUtils.isEmpty(etCode.getText())) {
            Toast.makeText(mContext, "Please Enter OTP Code", Toast.LENGTH_SHORT).show();
        }
        else {
            // With server base S, userId u1 and code 1234, this gives
            // S/api/mobileapi/OtpAuthenticate?deviceid=…&userId=u1&sCode=1234, with the values
            // joined in exactly as they are.
            String url = pref.getString("Server", "") + "/api/mobileapi/OtpAuthenticate?deviceid=" + PowerLogInActivity.id + "&userId=" + userId + "&sCode=" + etCode.getText();
            // The receiver tells this reply apart by CALLTAG "31".
            WebApiUtils.WebCall(mContext, url, "31");
        }
    }

    private void Resend() {
        // This endpoint takes the user as username and the device as deviceId, unlike the verify
        // call; its reply is matched by CALLTAG "36".
        String url=pref.getString("Server", "")+"/api/mobileapi/ResendRequest?username="+userId+"&deviceId="+PowerLogInActivity.id;
        WebApiUtils.WebCall(mContext, url, "36");
    }

    public void Receiver() {
        responseReader = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A non-null errorResponse takes priority: its text is toasted and CALLTAG is
                    // not checked.
                    if (intent.getStringExtra("errorResponse") == null) {

                        if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("31")) {
                            // Quote characters are removed before comparing, so a JSON string
                            // reply such as "Success" matches without regard to case; any other
                            // reply, with quotes removed, becomes the toast.
                            if (intent.getStringExtra("successResponse").replace("\"", "").equalsIgnoreCase("success")) {
                                startActivity(new Intent(PowerOTPActivity.this, PowerMainActivity.class));
                                finish();
                            } else {
                                Toast.makeText(mContext, intent.getStringExtra("successResponse").replace("\"", ""), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // This is a separate if, not an else; a tag other than "31" or "36" leads
                        // to no action.
                        if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("36")) {
                            if (intent.getStringExtra("successResponse").replace("\"","").equalsIgnoreCase("success")) {
                                Toast.makeText(mContext, "New request has been sent", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, intent.getStringExtra("successResponse").replace("\"", ""), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(mContext, intent.getStringExtra("errorResponse"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while handling, such as a missing CALLTAG or successResponse
                    // extra, is printed and that broadcast is dropped.
                    e.printStackTrace();
                }
            }
        };
    }

    private void Cancel() {
        startActivity(new Intent(this, PowerLogInActivity.class));
        finish();
    }

    /**
     * The dialog cannot be cancelled, so it closes only through btnClose.
     */
    private void ShowWhat() {
        LayoutInflater inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.dialog_otp, null);
        final Dialog dialog=new Dialog(mContext);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        // The window is made full width and only as tall as its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tvContent=(TextView)v.findViewById(R.id.tvContent);
        tvContent.setText("To ensure the security of your account, your registered mobile number will recieve a One-Time Password (OTP). The code will expire in "+mins+" minute(s)");
        Button btnClose=(Button)v.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
