package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;

import java.util.ArrayList;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.StringUtil;

import org.apache.http.message.BasicNameValuePair;

/** Log in with account and password: the server checks the password; the account is saved for the other screens. */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText accountInput, passwordInput;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        accountInput = (EditText) findViewById(R.id.login_account);
        passwordInput = (EditText) findViewById(R.id.login_password);
        errorText = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_register) {
            startActivity(new Intent(this, RegisterActivity.class));
            return;
        }
        final String account = accountInput.getText().toString().trim(), pwd = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            errorText.setText(R.string.login_empty);
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... p) {
                return check(LoginActivity.this, account, pwd);
            }

            protected void onPostExecute(Boolean ok) {
                if (ok) {
                    enter(LoginActivity.this, account, pwd);
                } else {
                    errorText.setText(R.string.login_failed);
                }
            }
        }.execute();
    }

    /** Asks the server for the account's balance with its password: true when the password is taken. */
    static boolean check(Context context, String account, String pwd) {
        String uid = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("pwd", pwd));
        params.add(new BasicNameValuePair("plat", "android"));
        params.add(new BasicNameValuePair("validate", StringUtil.digest(uid + "wewe^_^")));
        String result = HttpHelper.post(ApiUrls.BALANCE_URL, params, context);
        return result != null && result.contains("<content>");
    }

    /** Saves the account where the other screens read it and opens the main tabs. */
    static void enter(Activity activity, String account, String pwd) {
        String uid = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("account_username", uid + "@" + WeweApplication.serverHost)
                .putString("account_password", pwd).commit();
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        activity.finish();
    }
}
