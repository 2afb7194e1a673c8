/*
 * Checks the typed account and password on a background thread and, on success, stores the account
 * and moves to the main tabs. check and enter are static and package-visible so that
 * LoginAutoActivity can repeat the same steps with saved values. The hashed password is what gets
 * posted and saved; the typed text itself is not stored.
 */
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
        // The account is trimmed, but the password is used exactly as typed.
        final String account = accountInput.getText().toString().trim(), pwd = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            errorText.setText(R.string.login_empty);
            return;
        }
        // the password the server keeps is the one MoreSetPassworkActivity sets: the typed one, salted and hashed
        final String hashed = StringUtil.digest("PASSWORD_SALT_PLACEHOLDER" + pwd);
        new AsyncTask<Void, Void, String>() {
            // The network post runs off the UI thread, and onPostExecute then runs back on it so
            // it can touch views.
            protected String doInBackground(Void... p) {
                return check(LoginActivity.this, account, hashed);
            }

            protected void onPostExecute(String reply) {
                if (reply != null) {
                    enter(LoginActivity.this, reply, hashed);
                } else {
                    errorText.setText(R.string.login_failed);
                }
            }
        }.execute();
    }

    /** Posts the login (account number or phone, and password): the reply naming the account, or null when refused. */
    static String check(Context context, String account, String pwd) {
        // Everything from the first '@' on is dropped, so "alice@host" posts as "alice". This lets
        // LoginAutoActivity post the saved account_username again, since enter writes it with an
        // "@" suffix.
        String uid = account.contains("@") ? account.substring(0, account.indexOf('@')) : account;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("account", uid));
        params.add(new BasicNameValuePair("pwd", pwd));
        String result = HttpHelper.post(ApiUrls.LOGIN_URL, params, context);
        // A reply counts only when it contains an <acct> tag; a null reply or any other text means
        // the login was refused.
        return result != null && result.contains("<acct>") ? result : null;
    }

    private static String tag(String xml, String name) {
        int at = xml.indexOf("<" + name + ">");
        // The value starts just past "<name>", which is name.length() + 2 characters after at, and
        // ends at the closing tag. For example, "<acct>7</acct>" gives "7", and a missing opening
        // tag gives "".
        return at < 0 ? "" : xml.substring(at + name.length() + 2, xml.indexOf("</" + name + ">"));
    }

    /** Saves the account and its phone where the other screens read them and opens the main tabs. */
    static void enter(Activity activity, String reply, String pwd) {
        // commit writes synchronously, so the values are in place before MainTabActivity starts.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("account_username", tag(reply, "acct") + "@" + WeweApplication.serverHost)
                .putString("account_password", pwd).putString("local_phone", tag(reply, "phone")).commit();
        activity.startActivity(new Intent(activity, MainTabActivity.class));
        // Finishing removes the login screen from the back stack.
        activity.finish();
    }
}
