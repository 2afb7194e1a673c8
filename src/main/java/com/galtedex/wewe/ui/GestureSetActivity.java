/*
 * Lets the user draw a gesture password twice and saves it once both drawings match.
 * `GestureContentView` reports each drawing through `onGestureInput`, and
 * `firstDraw`/`firstPattern` track whether it is the first or the confirming attempt. A confirmed
 * pattern is stored under the phone number in the "gesturePs" preferences, and `gesture_flag` is
 * set in the default preferences. The "WHERETOSET" extra decides whether finishing, cancelling or
 * going back also opens the finance web page through `openWebPage`.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.wiget.gestureView.GestureContentView;
import com.galtedex.wewe.wiget.gestureView.GestureDrawline;

import myobfuscated.StringUtil;
import com.alsavo.wecall.uitls.VersionUtil;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Handles only the cancel/reset button itself. Gesture input arrives through the callback created
 * in `initViews`.
 */
public class GestureSetActivity extends Activity implements OnClickListener {

    private GestureContentView gestureView;

    private Button cancelButton;

    private TextView phoneText;

    private TextView tipText;

    // 选择模块
    private String whereToSet;

    private String webTitle;

    private String webParam;

    /**
     * The query string sent to the web page when no "param" extra was supplied.
     */
    private String defaultWebParam;

    private FrameLayout gestureContainer;

    /**
     * True until the first valid drawing. After that the button reads "reset" and the next drawing
     * is compared with `firstPattern`.
     */
    private boolean firstDraw = true;

    private String firstPattern = null;

    private String phoneNumber;

    private SharedPreferences prefs = null;

    private SharedPreferences.Editor prefsEditor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        phoneNumber = prefs.getString("local_phone", "");
        String username = StringUtils.parseName(prefs.getString("account_username", ""));
        String pwd = prefs.getString("account_password", "");

        // The fields are username, platform, version code, password, a validation digest of the
        // username, the password and a fixed suffix, the market code and the local phone number.
        // Missing preferences become empty strings.
        defaultWebParam = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
                username, "android", VersionUtil.getVersionCode(this, this.getClass()), pwd,
                StringUtil.digest(username + pwd + "VALIDATE_SALT_PLACEHOLDER"),
                VersionUtil.getMarketCode(this, this.getClass()), prefs.getString("local_phone", ""));

        Bundle bundle = getIntent().getExtras();
        whereToSet = bundle.getString("WHERETOSET");
        // "updateSet" supplies a page title and param, while "open" supplies only a param.
        if (whereToSet.equals("updateSet")) {
            webTitle = bundle.getString("title");
            webParam = bundle.getString("param");
        }
        if (whereToSet.equals("open")) {
            webParam = bundle.getString("param");
        }
        if (whereToSet.equals("reSet")) {

        }

        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (whereToSet.equals("updateSet") || whereToSet.equals("open")) {
            openWebPage();
        }
    }

    private void clearPattern(String pattern) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_or_reset_gesture:
                // Before any valid drawing, the button cancels: it may open the web page, then
                // finishes. After one, it restarts the two-step entry and restores the prompt and
                // the "cancel" label.
                if (firstDraw) {
                    if (whereToSet.equals("updateSet")) {
                        openWebPage();
                    }
                    else if (whereToSet.equals("open")) {
                        openWebPage();
                    }
                    finish();
                }
                else {
                    firstDraw = true;
                    clearPattern("");
                    tipText.setText(getString(R.string.set_gesture_pattern));
                    cancelButton.setText(getString(R.string.cancel));
                }
                break;
        }
    }

    /**
     * A pattern passes when it is empty or at least 4 characters long. The callback only checks
     * non-empty input, so in practice 4 or more are required and "123" is rejected.
     */
    private boolean isValidPattern(String pattern) {
        return pattern.length() <= 0 || pattern.length() >= 4;
    }

    void initViews() {
        cancelButton = (Button) this.findViewById(R.id.cancel_or_reset_gesture);
        tipText = (TextView) this.findViewById(R.id.text_tip);
        phoneText = (TextView) this.findViewById(R.id.text_phone_number);
        showMaskedPhone();
        gestureContainer = (FrameLayout) this.findViewById(R.id.gesture_container);
        // The view is built in set mode with the phone number and an empty expected pattern. Only
        // `onGestureInput` does any work in this callback.
        gestureView = new GestureContentView(this, false, phoneNumber, "", new GestureDrawline.Callback() {

            @Override
            public void onCheckPassed() {

            }

            @Override
            public void onCheckFailed() {

            }

            @Override
            public void onGestureInput(String str) {
                if (!TextUtils.isEmpty(str)) {
                    if (!isValidPattern(str)) {
                        tipText.setText(Html.fromHtml("<font color='#FE6347'>至少连接4个点, 请重新绘制</font>"));
                        gestureView.clearDrawing(0l);
                    }
                    else {
                        // The first valid drawing is only remembered and cleared. Nothing is saved
                        // until the second drawing matches it.
                        if (firstDraw) {
                            firstPattern = str;
                            gestureView.clearDrawing(0l);
                            tipText.setText(Html.fromHtml("<font color='#F98F12'>请再绘制一次手势密码</font>"));
                            cancelButton.setText(getString(R.string.reset));
                        }
                        else if (str.equals(firstPattern)) {
                            // The pattern is keyed by phone number in its own private preferences
                            // file, so each number has its own gesture.
                            prefs = getSharedPreferences("gesturePs", Activity.MODE_PRIVATE);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString(phoneNumber, str);
                            prefsEditor.commit();
                            // The editor is switched to the default preferences so `gesture_flag`
                            // is stored where other screens read the login settings.
                            prefs = PreferenceManager.getDefaultSharedPreferences(GestureSetActivity.this);
                            prefsEditor = prefs.edit();

                            prefsEditor.putBoolean("gesture_flag", true);
                            prefsEditor.commit();

                            Toast.makeText(GestureSetActivity.this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
                            Log.d("dj", "手势设置界面密码设置成功：" + prefs.getBoolean("gesture_flag", false));
                            gestureView.clearDrawing(0l);
                            // "updateSet" goes on to the web page. Other modes instead reset
                            // "isScreenOff" to false before finishing.
                            if (whereToSet.equalsIgnoreCase("updateSet")) {
                                openWebPage();
                            }
                            else {
                                prefsEditor.putBoolean("isScreenOff", false);
                                prefsEditor.commit();
                            }

                            finish();
                        }
                        else {
                            // On a mismatch, `firstPattern` is kept and the drawing clears after
                            // 500 ms, so the user can retry the confirmation without starting
                            // over.
                            tipText.setText(Html.fromHtml("<font color='#FE6347'>两次绘制不一致，请再次绘制一次</font>"));
                            Animation shakeAnimation = AnimationUtils.loadAnimation(GestureSetActivity.this,
                                    R.anim.shake);
                            tipText.startAnimation(shakeAnimation);
                            gestureView.clearDrawing(500l);

                        }
                        // Reached on every valid drawing, so every later drawing is treated as a
                        // confirmation until the reset button sets the flag back.
                        firstDraw = false;
                    }
                }
            }
        });
        gestureView.setParentView(gestureContainer);
        clearPattern("");
    }

    void bindListeners() {
        cancelButton.setOnClickListener(this);
    }

    /**
     * 显示加星号的电话号码
     */
    private void showMaskedPhone() {
        Log.d("dj", "电话号码：" + phoneNumber);
        phoneText.setText(maskPhone(phoneNumber));
    }

    /**
     * Phone numbers shorter than 11 characters show nothing. Otherwise the first 3 and characters
     * 8 to 11 are kept: "13812345678" becomes "138****5678", and any characters past the eleventh
     * are dropped.
     */
    private String maskPhone(String phone) {
        return TextUtils.isEmpty(phone) || phone.length() < 11 ? "" : phone.subSequence(0, 3) + "****"
                + phone.subSequence(7, 11);
    }

    /**
     * 启动打开下个界面的操作
     */
    private void openWebPage() {
        // The title is set only in "updateSet" mode and is null otherwise.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_title", webTitle);

        // A passed-in param takes priority, and `defaultWebParam` is used only when none was
        // given.
        if (TextUtils.isEmpty(webParam)) {
            intent.putExtra("param", defaultWebParam);
        }
        else {
            intent.putExtra("param", webParam);
        }

        // The target page is always the finance host's index path, whatever the mode.
        intent.putExtra("url", "http://" + WeweApplication.financeHost + "/Home/index");

        startActivity(intent);
    }

}
