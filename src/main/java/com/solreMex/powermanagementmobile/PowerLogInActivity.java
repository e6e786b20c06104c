/*
 * Runs the login screen: it checks the user name and password fields, builds a login URL from the
 * saved server address and hands it to WebApiUtils.WebCall with call tag "24". The reply comes
 * back as a local broadcast on "com.powermgt.webrequest", which the receiver built in onStart
 * parses with Gson into a LoginModel and routes to the OTP screen or the main screen. The receiver
 * is registered only between onStart and onStop, so replies that arrive while the activity is
 * stopped are not handled here. The server address lives in the private preferences file "Server"
 * under the key "Server", and editing it goes through a dialog unlocked by a PBKDF2 check of a
 * typed password.
 */
package com.solreMex.powermanagementmobile;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solreMex.powermanagementmobile.model.LoginModel;
import com.solreMex.powermanagementmobile.utils.PMMUtils;
import com.solreMex.powermanagementmobile.utils.WebApiUtils;

import java.util.Locale;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PowerLogInActivity extends AppCompatActivity implements View.OnClickListener {
    EditText ePassword, eUserName;
    Button btnLogIn;
    ProgressBar pgLogin;
    Context mContext = this;
    TextView textView1, tvAppName;
    /**
     * Created once when the class loads, so every login from this process sends the same deviceId,
     * even across new instances of the activity; a new process gets a new UUID.
     */
    public static String id = UUID.randomUUID().toString();
    ImageView ivSettings, ivAbout;
    /**
     * Replaced in each onStart by Receiver(), and onStop unregisters that same instance.
     */
    BroadcastReceiver responseReader;
    SharedPreferences pref;
    /** PBKDF2 digest of the settings password, whose case is ignored; the password itself is not kept. */
    private static final String SETTINGS_PASSWORD_HASH = "9ZGwJdde47LNf2H/vktFxvPXUTflQemw3hiUJNr13lD=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_log_in);
        initializeComponents();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must run before registerReceiver, because registration reads the field that Receiver()
        // assigns.
        Receiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                responseReader, new IntentFilter("com.powermgt.webrequest"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReader);
        super.onStop();
    }

    public void initializeComponents() {
        btnLogIn = (Button) findViewById(R.id.btnLogIn);
        btnLogIn.setOnClickListener(this);
        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setTypeface(PMMUtils.assignTypeFaceVrinda(mContext));
        tvAppName = (TextView) findViewById(R.id.tvAppName);
        tvAppName.setTypeface(PMMUtils.assignTypeFaceSans(mContext));
        ePassword = (EditText) findViewById(R.id.ePassword);
        ePassword.setTypeface(PMMUtils.assignTypeFaceVrinda(mContext));
        eUserName = (EditText) findViewById(R.id.eUserName);
        eUserName.setTypeface(PMMUtils.assignTypeFaceVrinda(mContext));
        ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ivSettings.setOnClickListener(this);
        ivAbout = (ImageView) findViewById(R.id.ivAbout);
        ivAbout.setOnClickListener(this);
        pgLogin = (ProgressBar) findViewById(R.id.pgLogin);
        // The same preferences object is read later by Login and setServerUrl, so the server
        // address saved in the dialog is used by the next login.
        pref = mContext.getSharedPreferences(
                "Server", Context.MODE_PRIVATE);

        // Ask for the server address when none has been saved yet
        if (TextUtils.isEmpty(pref.getString(
                "Server", ""))) {
            // The dialog cannot be cancelled, so a first launch must go through the password-gated
            // server dialog or close it with one of its close buttons.
            setServerUrl();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.power_log_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local shadows the static device id field within this method.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings menu item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three clickable views registered in initializeComponents are all routed through
            // this switch.
            case R.id.btnLogIn:
                Login();
                break;
            case R.id.ivSettings:
                setServerUrl();
                break;
            case R.id.ivAbout:
                showAbout();
                break;
        }
    }

    public void Receiver() {
        responseReader = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    /** check error response **/
                    if (intent.getStringExtra("errorResponse") == null) {
                        /** Otherwise check call tag response **/
                        if (intent.getStringExtra("CALLTAG").equalsIgnoreCase("24")) {

                            Gson gson = new Gson();
                            // A malformed reply, or a model with no message, fails here or on the
                            // next line and is reported by the catch below.
                            LoginModel model = gson.fromJson(intent.getStringExtra("successResponse"), LoginModel.class);
                            if (model.getMessageDesc().equalsIgnoreCase("success")) {
                                pgLogin.setVisibility(View.GONE);
                                // The user id and expiry minutes are passed through static fields
                                // of PowerOTPActivity before it starts. finish() takes the login
                                // screen off the back stack on both paths.
                                if (model.isIsOtpRequired()) {
                                    PowerOTPActivity.userId = eUserName.getText().toString();
                                    PowerOTPActivity.mins = model.getExpireInMinutes();
                                    startActivity(new Intent(PowerLogInActivity.this, PowerOTPActivity.class));
                                    finish();
                                } else {
                                    PowerMainActivity.buildingShowing = false;
                                    startActivity(new Intent(PowerLogInActivity.this, PowerMainActivity.class));
                                    finish();
                                }
                            } else {
                                pgLogin.setVisibility(View.GONE);
                                Toast.makeText(mContext, model.getMessageDesc(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        pgLogin.setVisibility(View.GONE);
                        Toast.makeText(mContext, intent.getStringExtra("errorResponse"), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    pgLogin.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Invalid reply from the server", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void Login() {
        // The bar is shown first and hidden again on each validation failure. On a valid submit it
        // stays visible until the receiver handles the reply.
        pgLogin.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(eUserName.getText())) {
            Toast.makeText(mContext, "Please Enter User name", Toast.LENGTH_SHORT).show();
            pgLogin.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(ePassword.getText())) {
            Toast.makeText(mContext, "Please Enter Password", Toast.LENGTH_SHORT).show();
            pgLogin.setVisibility(View.GONE);
        } else {
            // Example: with saved server S, user "a b" and password "p&q", Uri.encode yields S +
            // "/api/mobileapi/Login?username=a%20b&password=p%26q&deviceId=" + id. With no server
            // saved, the URL starts at "/api".
            String methodUrl = pref.getString(
                    "Server", "") + "/api/mobileapi/Login?username=" + Uri.encode(eUserName.getText().toString())
                    + "&password=" + Uri.encode(ePassword.getText().toString()) + "&deviceId=" + id;
            // The tag "24" is what the receiver matches to recognise this reply.
            WebApiUtils.WebCall(mContext, methodUrl, "24");
        }
    }


    @Override
    public void onBackPressed() {
        // The task moves to the background first, then the default handling finishes this
        // activity.
        moveTaskToBack(true);
        super.onBackPressed();
    }

    public void setServerUrl() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v = getLayoutInflater().inflate(
                R.layout.server_dialog, null);
        builder.setView(v);
        builder.setCancelable(false);
        builder.setTitle("Change Server");
        // The dialog is built before the listeners are attached so they can capture it and dismiss
        // it.
        final AlertDialog alert = builder.create();
        final LinearLayout linPass = (LinearLayout) v
                .findViewById(R.id.linearLayoutPassword);
        // Initial state: only the password row is shown, and the server fields below stay hidden
        // until the password check passes.
        linPass.setVisibility(View.VISIBLE);
        ImageButton closeBtn = (ImageButton) v
                .findViewById(R.id.closeBtn);
        Button btnOk = (Button) v
                .findViewById(R.id.btn_ok);
        final EditText edtPass = (EditText) v
                .findViewById(R.id.editTextPassword);
        final EditText server = (EditText) v
                .findViewById(R.id.serverUrl);
        Button btn_save = (Button) v
                .findViewById(R.id.btn_save);
        Button btn_cancel = (Button) v
                .findViewById(R.id.btn_cancel);
        Button btn_close = (Button) v
                .findViewById(R.id.btn_close);

        final LinearLayout linearLayout1 = (LinearLayout) v
                .findViewById(R.id.linearLayout1);
        linearLayout1.setVisibility(View.GONE);

        // The server fields are shown only after the settings password is entered
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed text is hashed and compared with the stored digest in Base64 form. A
                // wrong password only shows a toast, and the dialog stays open for another try.
                if (settingsPasswordHash(edtPass.getText().toString()).equals(SETTINGS_PASSWORD_HASH)) {
                    linearLayout1.setVisibility(View.VISIBLE);
                    linPass.setVisibility(View.GONE);

                } else {
                    Toast.makeText(mContext,
                            "Invalid Password", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        // Prefilled with the currently saved address, or empty on first run.
        server.setText(pref.getString("Server", ""));
        btn_save.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // commit() writes synchronously. The text is saved unchecked, so an empty value
                // makes the next onCreate show this dialog again.
                pref.edit().putString("Server", server.getText().toString()).commit();
                alert.dismiss();
                Toast.makeText(mContext,
                        "Server has been changed.", Toast.LENGTH_SHORT).show();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }


        });
        alert.show();
    }

    /**
     * PBKDF2 with HMAC-SHA1 over the upper-cased password, salted with the UTF-8 bytes of the
     * package name string, at 10000 iterations, gives 256 bits. Those 32 bytes become a
     * 44-character Base64 string with no line break (NO_WRAP). Locale.ROOT keeps the case folding
     * the same on every device locale. Any crypto failure is rethrown unchecked to the click
     * handler.
     */
    private static String settingsPasswordHash(String password) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] hash = factory.generateSecret(new PBEKeySpec(password.toUpperCase(Locale.ROOT).toCharArray(),
                    "com.solreMex.powermanagementmobile".getBytes("UTF-8"), 10000, 256)).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A dialog without a title that cannot be cancelled, so only btnClose dismisses it. It reuses
     * the dialog_about layout, sets its heading to "About" and shows the child section.
     */
    public void showAbout() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_about, null);
        final Dialog alert = new Dialog(mContext);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setCancelable(false);
        alert.setContentView(dialogView);

        TextView tvSearch = (TextView) dialogView.findViewById(R.id.tvSearch);
        tvSearch.setTypeface(PMMUtils.assignTypeFaceSans(mContext));

        LinearLayout linearChild = (LinearLayout) dialogView.findViewById(R.id.linearChild);
        linearChild.setVisibility(View.VISIBLE);
        tvSearch.setText("About");
        Button btnClose = (Button) dialogView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        alert.show();
    }
}
