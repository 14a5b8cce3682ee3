/*
 * Collects an email and a password, rejects either when empty after trimming, then asks Parse to
 * log in on a background thread while a loader dialog covers the screen. Each setUIToWait(true) in
 * logIn is matched by setUIToWait(false) at the top of the callback, before either outcome is
 * handled. Tapping the register text starts RegisterActivity and leaves this screen on the back
 * stack beneath it.
 */
package com.galbevia.tiktalk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.galbevia.tiktalk.R;
import com.galbevia.tiktalk.utils.FontHelper;
import com.galbevia.tiktalk.utils.Utils;

/**
 * Logs a user in with the email used as the Parse username at sign-up. Success writes the
 * "status" pref that SplashActivity checks and opens the tabs; there is a way on to register.
 */
public class ActivityLogin extends ActionBarActivity {

    private EditText email, password;
    /**
     * Created by setUIToWait(true) and dismissed by the next setUIToWait(false), so one dialog is
     * open per log-in attempt.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The font is applied after setContentView, since findViewById only finds views once the
        // layout is inflated.
        FontHelper.applyFont(this, findViewById(R.id.layout), "Font.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle("Log in");
        setSupportActionBar(toolbar);

        email = (EditText) findViewById(R.id.etEmail);
        password = (EditText) findViewById(R.id.etPassword);
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        findViewById(R.id.textViewRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, RegisterActivity.class));
            }
        });
    }

    private void logIn() {
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString().trim();
        // The email is checked first, so with both fields empty only the email prompt appears.
        if (mail.equals("")) {
            Utils.showDialog(this, "Enter your Email_Id.");
        } else if (pass.equals("")) {
            Utils.showDialog(this, "Enter your password");
        } else {
            setUIToWait(true);
            ParseUser.logInInBackground(mail, pass, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    // Dismissing before the branch closes the loader whether the log-in worked or
                    // not.
                    setUIToWait(false);
                    if (user != null) {
                        // commit() writes synchronously, so the flag is stored before the next
                        // screen starts.
                        getSharedPreferences("SHAREDPREF", MODE_PRIVATE).edit().putBoolean("status", true).commit();
                        startActivity(new Intent(ActivityLogin.this, TabsActivity.class));
                        // Finishing takes this screen off the back stack, so Back from the tabs
                        // does not return here.
                        finish();
                    } else {
                        Utils.showDialog(ActivityLogin.this, "Log-in failed: " + e.getMessage());
                    }
                }
            });
        }
    }

    private void setUIToWait(boolean wait) {
        if (wait) {
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(R.layout.loader);
        } else {
            progressDialog.dismiss();
        }
    }
}
