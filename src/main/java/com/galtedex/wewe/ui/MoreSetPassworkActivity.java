/*
 * Lets the user choose a new account password, checks it on the device, then posts a change
 * request from a background thread and reports the outcome through toasts posted to handler. Both
 * fields must be non-blank, at least six characters long and equal, and a network must be
 * available before any request is sent. The request carries the user id taken from
 * account_username before the "@", the first comma-separated field of the stored account_password
 * as the old value, a salted digest of the new password and a digest signature. parseResult reads
 * the result element of the reply: "1" closes the screen and stores the new digest as
 * account_password.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import myobfuscated.ActivityManager2;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MoreSetPassworkActivity extends Activity implements View.OnClickListener {

    private Context context;
    private EditText passwordEdit;
    private EditText repeatPasswordEdit;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it from
     * the request thread run where toasts and finish may be called.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the no-title feature are set before setContentView, which
        // requestWindowFeature requires.
        ActivityManager2.getInstance().addActivity(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_setpassword);
        context = this;
        this.passwordEdit = (EditText) findViewById(R.id.edit);
        this.repeatPasswordEdit = (EditText) findViewById(R.id.edit2);
        this.confirmButton = (Button) findViewById(R.id.confirm);
        this.cancelButton = (Button) findViewById(R.id.cancel);

        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onStart() {

        super.onStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking is paired across onResume and onPause.
        MobclickAgent.onResume(MoreSetPassworkActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(MoreSetPassworkActivity.this);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }


    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                final String password = this.passwordEdit.getText().toString();
                final String repeatPassword = this.repeatPasswordEdit.getText().toString();
                // Checks run in order and stop at the first failure: blank (only spaces counts as
                // blank), then shorter than six characters, for each field in turn, then a
                // mismatch.
                if (password == null || "".equals(password.trim())) {// 密码为空时
                    Toast.makeText(context, R.string.more_wewe_password_null, Toast.LENGTH_SHORT).show();
                    return;
                } else if (password.length() < 6) {
                    Toast.makeText(context, R.string.more_wewe_passwordform_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (repeatPassword == null || "".equals(repeatPassword.trim())) {// 重复密码为空时
                    Toast.makeText(context, R.string.more_wewe_repeatpassword_null,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (repeatPassword.length() < 6) {
                    Toast.makeText(context, R.string.more_wewe_repeatpasswordform_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // equals alone already rejects different lengths; the length test only decides
                // some mismatches sooner.
                if ((password.length() != repeatPassword.length())
                        || !password.equals(repeatPassword)) {// 两次的密码不一致
                    Toast.makeText(context, R.string.more_wewe_password_inequality, Toast.LENGTH_SHORT)
                            .show();
                    return;//密码与重复密码不同
                }
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.more_wewe_password_unnet, Toast.LENGTH_SHORT)
                            .show();
                    return;//当前用户网络不可用
                }
                // The "submitting" toast appears first, and every value the thread needs is
                // computed here on the main thread and captured as a final.
                Toast.makeText(context, R.string.more_wewe_password_submit, Toast.LENGTH_SHORT).show();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                final SharedPreferences.Editor editor = sp.edit();
                final String userName = sp.getString("account_username", "");
                // The user id is everything before the first "@", so "1001@host" gives "1001".
                final String userId = userName.substring(0, userName.indexOf("@"));
                // Only the first comma-separated field of the stored password is sent as the old
                // password: a stored "abc,xyz" sends "abc".
                final String oldPassword = sp.getString("account_password", "").split(",")[0];
                // The typed password is never sent; it is prefixed with a fixed salt and digested.
                final String newPassword = StringUtil.digest("PASSWORD_SALT_PLACEHOLDER" + password);
                // validate digests user id, old password and a fixed suffix joined in that order.
                final String validate= StringUtil.digest((userId + oldPassword + "SIGN_SECRET_PLACEHOLDER"));
                // The HTTP call blocks, so it runs on a plain thread, and each UI effect from it
                // goes through handler.post.
                new Thread() {

                    @Override
                    public void run() {
                        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

                        list.add(new BasicNameValuePair("userid", userId));
                        list.add(new BasicNameValuePair("opd", oldPassword));
                        list.add(new BasicNameValuePair("npd", newPassword));
                        list.add(new BasicNameValuePair("validate", validate));
                        String result = HttpHelper.post(ApiUrls.CHANGE_PASSWORD, list, context);
                        // A null or blank reply counts as a failure and ends the thread without
                        // parsing.
                        if (result == null || "".equals(result.trim())) {
                            handler.post(new Runnable() {

                                public void run() {
                                    Toast.makeText(context,
                                            getString(R.string.more_wewe_password_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                            return;
                        }
                        String flag = null;
                        try {
                            // A parse error leaves flag null, which is reported the same way as a
                            // reply with no result text.
                            flag = parseResult(result);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (flag == null) {
                            handler.post(new Runnable() {

                                public void run() {
                                    Toast.makeText(context,
                                            getString(R.string.more_wewe_password_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else if ("1".equals(flag)) {// 修改密码成功

                            // The toast and finish are posted to the main thread, while the
                            // preference write below runs right away on this thread.
                            handler.post(new Runnable() {

                                public void run() {
                                    Toast.makeText(context,
                                            getString(R.string.more_wewe_password_success),
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                            // The stored password becomes the same salted digest that was just
                            // sent as npd.
                            String thisPassword = StringUtil.digest("PASSWORD_SALT_PLACEHOLDER" + password);
                            editor.putString("account_password", thisPassword);
                            editor.commit();

                        } else if ("0".equals(flag)) {
                            // "0" gets the failure toast; any other result text shows nothing and
                            // leaves the screen open.
                            handler.post(new Runnable() {

                                public void run() {
                                    Toast.makeText(context,
                                            getString(R.string.more_wewe_password_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                }.start();
                break;
            case R.id.cancel:
                finish();
                break;
        }

    }

    /**
     * The reply is turned into bytes with the platform default charset and fed to a SAX parser;
     * the return is whatever ResultHandler kept, or null if no result element held text.
     */
    public String parseResult(String result) throws IOException, ParserConfigurationException, SAXException {
        InputStream in = new ByteArrayInputStream(result.getBytes());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser = factory.newSAXParser();
        ResultHandler handler = new ResultHandler();
        saxParser.parse(in, handler);
        in.close();
        return handler.getResult();
    }

    /**
     * Keeps the text of the last characters call made inside a result element.
     */
    class ResultHandler extends DefaultHandler {

        /**
         * Name of the element whose content is being read; cleared at every end tag so text after
         * a closing tag is not taken as the result.
         */
        private String currentTag;
        private String result;


        public String getResult() {
            return result;
        }


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            currentTag = qName;
            super.startElement(uri, localName, qName, attributes);
        }


        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            if ("result".equals(currentTag)) {
                // The text is not trimmed, so whitespace around the digit, as in <result> 1
                // </result>, keeps the caller's comparison with "1" and "0" from matching.
                result = new String(ch, start, length);
            }
            super.characters(ch, start, length);
        }


        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Clearing at every end tag means text that follows a nested child's closing tag
            // inside result is not recorded.
            currentTag = null;
            super.endElement(uri, localName, qName);
        }
    }
}
