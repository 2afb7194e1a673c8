/*
 * Reads the account and hashed password saved by LoginActivity.enter and sends them through
 * LoginActivity.check on a background thread. Success goes through enter again, which also
 * refreshes the saved values. A missing value or a refused reply leads to the login screen.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.galtedex.wewe.R;

/** Logs in with the saved account on start: on to the main tabs, or to the login screen when refused. */
public class LoginAutoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String account = prefs.getString("account_username", ""), pwd = prefs.getString("account_password", "");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            toLogin();
            return;
        }
        new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... p) {
                // The saved password is already hashed, so it is posted unchanged.
                return LoginActivity.check(LoginAutoActivity.this, account, pwd);
            }

            protected void onPostExecute(String reply) {
                if (reply != null) {
                    LoginActivity.enter(LoginAutoActivity.this, reply, pwd);
                } else {
                    toLogin();
                }
            }
        }.execute();
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps this start screen out of the back stack.
        finish();
    }
}
