/*
 * Shows one on/off switch for a server-side "soft remind" setting and keeps it in step with the
 * local preference soft_remind_set. A stored "1" draws the unchecked image and any other value
 * draws the checked one. A tap on the row or on the check button runs toggleSoftRemind, whose
 * background task posts the stored value as operate, together with the user id, the platform code
 * "02" and a digest signature. When the XML reply carries a result text of "1", onResult flips the
 * stored value between "1" and "2" and sends handler message 0 or 1 to redraw the button, so the
 * preference changes only after the server confirms.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galtedex.wewe.R;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myobfuscated.ApiUrls;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.StringUtil;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageRemindActivity extends Activity implements View.OnClickListener {

    private Context context;
    private SharedPreferences preferences;
    /**
     * Shared editor for soft_remind_set; every write to it in onResult is followed at once by
     * commit.
     */
    private SharedPreferences.Editor editor;
    private Button returnButton;
    private ImageButton checkButton;
    private RelativeLayout remindLayout;
    private String weweId;

    /**
     * Redraws the check button on the main thread: what 0 shows the checked image (reminder now
     * on, stored "2"), what 1 shows the unchecked image (stored "1"), and other values change
     * nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    checkButton.setBackgroundResource(R.drawable.group_call_check);
                    break;
                case 1:
                    checkButton.setBackgroundResource(R.drawable.group_call_uncheck);
                    break;
                default:
                    break;
            }
            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_remind);
        
        this.context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        // If no account is stored, the empty username default is what gets passed to
        // StringUtil.parseName.
        weweId = StringUtil.parseName(preferences.getString("account_username", ""));
        returnButton = (Button) findViewById(R.id.soft_remind_return_btn);
        returnButton.setOnClickListener(this);
        remindLayout = (RelativeLayout) findViewById(R.id.soft_remind_rly);
        remindLayout.setOnClickListener(this);
        checkButton = (ImageButton) findViewById(R.id.soft_remind_check_btn);
        checkButton.setOnClickListener(this);

        // A missing key defaults to "1", so a user who has never toggled starts with the switch
        // drawn unchecked, the same default that toggleSoftRemind and onResult read.
        String state = preferences.getString("soft_remind_set", "1");
        if ("1".equals(state)) {
            checkButton.setBackgroundResource(R.drawable.group_call_uncheck);
        }else{
            checkButton.setBackgroundResource(R.drawable.group_call_check);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.soft_remind_return_btn:
                this.onBackPressed();
                break;
            // The row and the check button lead to the same toggle, so a tap anywhere on the row
            // acts like a tap on the image.
            case R.id.soft_remind_rly:
                toggleSoftRemind();
                break;
            case R.id.soft_remind_check_btn:
                toggleSoftRemind();
                break;
            default:
                break;
        }
    }

    /**
     * Each tap starts a new task, and the value sent is read inside the background step from the
     * stored preference, which changes only when a reply arrives; two taps before the first reply
     * therefore send the same operate value.
     */
    public void toggleSoftRemind() {
        // doInBackground and onPostExecute only forward to runInBackground and onResult;
        // progressDialog is not declared in this activity, so it comes from BaseAsyncTask, which
        // shows it in onPreExecute before dismissing it in onResult.
        new BaseAsyncTask(context) {
            @Override
            protected Object doInBackground(Object... params) {
                return runInBackground(params);
            }


            @Override
            protected void onPostExecute(Object result) {
                onResult((String) result);
            }


            @Override
            protected String runInBackground(Object... params) {
                // operate is the current stored state, not the wanted one: "1" (off) asks the
                // server to turn the reminder on and "2" asks it to turn it off, which matches the
                // branches in onResult.
                final String operate = preferences.getString("soft_remind_set", "1");
                List<BasicNameValuePair> bnvp = new ArrayList<BasicNameValuePair>();
                bnvp.add(new BasicNameValuePair("weweid", weweId));
                bnvp.add(new BasicNameValuePair("plat", "02"));
                bnvp.add(new BasicNameValuePair("operate", operate));
                // The signature digests id, platform, operate and a fixed suffix joined in that
                // order; for example, id 1001 with operate 1 digests "1001021" followed by the
                // suffix.
                bnvp.add(new BasicNameValuePair("sign", StringUtil.digest(weweId + "02"
                        + operate + "SIGN_SECRET_PLACEHOLDER")));
                // The raw response text goes to onResult unchanged; parsing happens there on the
                // main thread.
                String data = HttpHelper.post(ApiUrls.SOFT_REMIND, bnvp, context);
                return data;
            }


            @Override
            protected void onResult(String result) {

                // The dialog is dismissed before the empty-reply check, so the spinner is closed
                // on every path, including the early return.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Log.i("zh", "softremind:" + result);
                // A null or empty reply shows a toast asking the user to check the network and
                // retry, and leaves the stored state and the button untouched.
                if (TextUtils.isEmpty(result)) {

                    Toast.makeText(context, "设置失败，请检查网络是否异常，稍后重试！", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> map = parseResult(result);

                // Only a result text of exactly "1" changes state; a result with any other text
                // shows nothing, and an error element without a result shows the generic failure
                // toast.
                if (map.get("successmsg") != null) {
                    if (map.get("successmsg").equals("1")) {

                        // The stored value is read again here rather than taken from operate: "1"
                        // becomes "2" with the "enabled" toast and checked image, and anything
                        // else becomes "1" with the "disabled" toast and unchecked image.
                        if ("1".equals(preferences.getString("soft_remind_set", "1"))) {
                            Toast.makeText(context, "开启成功！", Toast.LENGTH_SHORT).show();
                            editor.putString("soft_remind_set", "2");
                            editor.commit();
                            handler.sendEmptyMessage(0);
                        } else {
                            Toast.makeText(context, "关闭成功！", Toast.LENGTH_SHORT).show();
                            editor.putString("soft_remind_set", "1");
                            editor.commit();
                            handler.sendEmptyMessage(1);
                        }

                    }

                } else if (map.get("errormsg") != null) {
                    Toast.makeText(context, "设置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }


            }


            @Override
            protected void onPreExecute() {
                progressDialog.setTitle(R.string.init_reg_dialog_title);
                progressDialog.setMessage(getString(R.string.soft_remind_set_tips));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }

        }.execute(new Object());
    }

    /**
     * Walks the reply with a pull parser and records the first text event after a result start tag
     * as successmsg, and after an error start tag as errormsg. For example, <resp><result> 1
     * </result></resp> yields successmsg "1" after trimming. A parse exception is printed, and
     * whatever was collected up to that point is returned, so malformed input gives an empty or
     * partial map instead of throwing.
     */
    public HashMap<String, String> parseResult(String content) {
        HashMap<String, String> map = new HashMap<String, String>();
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(content));
            int eventType = xmlPullParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equals("result")) {

                            // Steps past the start tag, skipping any non-text events, until the
                            // first TEXT event; reaching END_DOCUMENT first stops the search with
                            // nothing stored.
                            while (true) {
                                int type = xmlPullParser.next();
                                if (type == XmlPullParser.END_DOCUMENT) {
                                    break;
                                }
                                if (type == XmlPullParser.TEXT) {
                                    map.put("successmsg", xmlPullParser.getText().trim());
                                    break;
                                }
                            }
                        } else if (xmlPullParser.getName().equals("error")) {

                            while (true) {
                                int type = xmlPullParser.next();
                                if (type == XmlPullParser.END_DOCUMENT) {
                                    break;
                                }
                                if (type == XmlPullParser.TEXT) {
                                    map.put("errormsg", xmlPullParser.getText().trim());
                                    break;
                                }
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


}
