/*
 * Locks a screen behind a drawn gesture: it loads the stored gesture for the saved phone number
 * and gives it to a GestureContentView that checks each drawing. On a correct drawing, it routes
 * the user according to the WHERETOVERIFY extra. onCreate reads preferences and extras before
 * calling initData, initViews, updateTip and bindListeners, because each later step uses fields
 * set by the earlier ones. The verify callback updates a failure count that is saved in the
 * default preferences, so a fifth wrong drawing sends the user to the gesture check web page, and
 * the next launch still finds the input locked.
 */
package com.galtedex.wewe.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.wiget.gestureView.GestureContentView;
import com.galtedex.wewe.wiget.gestureView.GestureDrawline;

public class GestureVerifyActivity extends BaseActivity implements OnClickListener {
    private FrameLayout gestureContainer;
    private TextView cancelGestureText;
    private TextView forgetGestureText;
    private ImageView logoImage;
    private TextView phoneNumberText;
    private TextView tipText;
    private SharedPreferences prefs;
    /**
     * Made from the default preferences before initData points prefs at the gesturePs file, so it
     * keeps writing the wrong-attempt count to the same store onCreate read it from.
     */
    private SharedPreferences.Editor editor;
    private String phone;
    // Shown instead of the masked phone number when set
    private String displayPhone;

    private Context context;

    private int paramIntentCode;

    private String url, param, title;
    private String watchWhere;
    private GestureContentView gestureContentView;
    /**
     * Failed drawings so far, from 0 to 5; it starts from the saved value, so closing and
     * reopening the screen does not reset it.
     */
    private int errorTimes = 0;
    private String mGestureCode;
    /**
     * Compared case-insensitively with "Yes"; when it matches, Back and cancel also leave this
     * screen for the home screen or the main tabs instead of only closing it.
     */
    private String backgroundOrLockScreen = "no";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);

        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        phone = prefs.getString("local_phone", "");


        errorTimes = prefs.getInt("gesture_wrong_nums", 0);

        // The extras set what happens after a correct drawing: url, param and web_title are passed
        // on to WebActivity, and WHERETOVERIFY picks the route.
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        param = bundle.getString("param");
        title = bundle.getString("web_title");
        watchWhere = bundle.getString("WHERETOVERIFY");
        backgroundOrLockScreen = bundle.getString("ISBACKGROUNDORSCREENOFF");

        // Order matters here: initData loads mGestureCode, which initViews hands to the gesture
        // view, and updateTip uses both tipText and gestureContentView from initViews.
        initData();
        initViews();
        updateTip();
        bindListeners();
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    private void initData() {
        paramIntentCode = getIntent().getIntExtra("PARAM_INTENT_CODE", 0);
        prefs = getSharedPreferences("gesturePs", MODE_PRIVATE);
        // The stored gesture is looked up by phone number in the gesturePs file, and falls back to
        // an empty code when nothing is stored under that key.
        mGestureCode = prefs.getString(phone, "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Opened from the background or screen-off, Back first starts the home screen, then still
        // passes the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && backgroundOrLockScreen.equalsIgnoreCase("Yes")) {
            goHome();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the launcher home screen in a new task; this activity is not finished by this call.
     */
    private void goHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(i);
        return;
    }

    void initViews() {
        cancelGestureText = (TextView) findViewById(R.id.text_cancel_gesture);
        logoImage = (ImageView) findViewById(R.id.licai_logo);
        phoneNumberText = (TextView) findViewById(R.id.text_phone_number);
        showPhone();
        tipText = (TextView) findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);

        // The view compares each drawing with mGestureCode and reports the result through the
        // callback below, which reads and writes errorTimes and tipText.
        gestureContentView = new GestureContentView(this, true, phone, mGestureCode,
                new GestureDrawline.Callback() {
                    @Override
                    public void onCheckPassed() {
                        // A correct drawing clears the saved failure count before leaving, so the
                        // next verification starts with all five tries.
                        editor.putInt("gesture_wrong_nums", 0);
                        editor.commit();
                        gestureContentView.clearDrawing(0);
                        // "reset" goes on to GestureSetActivity to draw a new gesture,
                        // "background" only closes this screen, and any other value opens the
                        // requested web page; each branch finishes this activity.
                        if (watchWhere.equalsIgnoreCase("reset")) {
                            Intent intent = new Intent(context, GestureSetActivity.class);
                            intent.putExtra("WHERETOSET", "reSet");
                            startActivity(intent);
                            finish();
                        } else if (watchWhere.equalsIgnoreCase("background")) {
                            finish();
                        } else {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("web_title", title);
                            intent.putExtra("param", param);
                            intent.putExtra("url", url);
                            startActivity(intent);
                            finish();
                        }

                    }

                    // Holds the last drawn code; it is set in onGestureInput.
                    String inputCode;

                    @Override
                    public void onCheckFailed() {
                        // The wrong drawing is cleared with 500 passed to the view, where success
                        // passes 0, and the tip is made visible before any text is set.
                        gestureContentView.clearDrawing(500);
                        tipText.setVisibility(View.VISIBLE);

                        // An attempt is only counted when onGestureInput has delivered a non-empty
                        // code.
                        if (!TextUtils.isEmpty(inputCode)) {
                            // The wrong attempt count is kept across launches and stops at five
                            if (errorTimes < 5) {
                                errorTimes++;
                                editor.putInt("gesture_wrong_nums", errorTimes);
                                editor.commit();
                            }
                            // Example: with 3 saved failures, this attempt makes 4, and the tip
                            // reports 5 - 4 = 1 try left and shakes.
                            if (errorTimes < 5) {
                                tipText.setText("密码错误，还可尝试" + (5 - errorTimes) + "次");
                                tipText.setTextColor(getResources().getColor(R.color.gesture_red));
                                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                                tipText.startAnimation(shakeAnimation);
                            }

                            // The fifth failure skips the shake and goes straight to the
                            // forget-gesture page, which also finishes this activity.
                            if (errorTimes == 5) {
                                tipText.setText("多次输入错误，点击忘记手势重新设定");
                                tipText.setTextColor(getResources().getColor(R.color.gesture_red));
                                openForgetGesture();
                            }
                        }
                    }

                    @Override
                    public void onGestureInput(String inputCode) {
                        Log.d("dj", "i=" + errorTimes);
                        this.inputCode = inputCode;
                    }
                });
        gestureContentView.setParentView(gestureContainer);
    }

    /**
     * Called from initViews just after phoneNumberText is found, so it must stay below that
     * lookup.
     */
    private void showPhone() {
        Log.d("GestureVerify", "电话号码：" + phone);
        if (!TextUtils.isEmpty(displayPhone))
            phoneNumberText.setText(displayPhone);
        else
            phoneNumberText.setText(maskPhone(phone));
    }

    void bindListeners() {
        cancelGestureText.setOnClickListener(this);
        forgetGestureText.setOnClickListener(this);
    }

    /**
     * Keeps the first three characters and characters 8 to 11, so 12345678901 becomes 123****8901;
     * characters after the eleventh are dropped, and empty or shorter input gives an empty string.
     */
    private String maskPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 11)
            return "";

        return new StringBuilder().append(phone.subSequence(0, 3)).append("****").append(phone.subSequence(7, 11)).toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_cancel_gesture:
                // Opened from the background or screen-off, cancel opens MainTabActivity with
                // detection 3 before closing; otherwise it only closes.
                if (backgroundOrLockScreen.equalsIgnoreCase("Yes")) {
                    Intent intentexit = new Intent(GestureVerifyActivity.this, MainTabActivity.class);
                    intentexit.putExtra("detection", 3);
                    startActivity(intentexit);
                }
                finish();
                break;
            case R.id.text_forget_gesture:
                openForgetGesture();
                break;
            default:
                break;
        }
    }

    private void openForgetGesture() {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("web_title", title);
        intent.putExtra("param", param);
        // The URL is fixed to the gesture check page on financeHost, while the title and param
        // come from the launching intent.
        intent.putExtra("url", "http://" + WeweApplication.financeHost + "/Home/checkGesturePwd");
        startActivity(intent);
        finish();
    }

    private void updateTip() {
        Log.d("GestureVerify", watchWhere);
        // In reset mode the user is only asked for the old gesture, and the saved failure count is
        // not shown.
        if (watchWhere.equalsIgnoreCase("reSet")) {
            tipText.setText(Html.fromHtml("<font color='#949494'>请绘制原手势密码</font>"));
        } else {
            if (errorTimes > 0 && errorTimes < 5) {
                tipText.setText("密码错误，还可尝试" + (5 - errorTimes) + "次");
                tipText.setTextColor(getResources().getColor(R.color.gesture_red));
            }
            // At five saved failures, input is locked as soon as the screen opens, so the user can
            // only cancel or use the forget-gesture link.
            if (errorTimes == 5) {
                tipText.setText("多次输入错误，点击忘记手势重新设定");
                tipText.setTextColor(getResources().getColor(R.color.gesture_red));
                gestureContentView.lockInput();
            }
            if (errorTimes == 0) {
                tipText.setText(Html.fromHtml("<font color='#949494'>请绘制手势密码</font>"));
            }
        }
    }

}
