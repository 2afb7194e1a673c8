/*
 * A settings screen that sends each tapped row to another screen, a login prompt, a signed web
 * page, the auto-start toggle, an exit of the whole process, or account logout. Preferences are
 * read once in onCreate into username, localPhone and areaCode, and openWebPage later builds its
 * signed query from them. Call settings, password and blacklist first check login and send
 * logged-out users to the login flow. The handler turns update-check codes into toasts; for code 1
 * it stores the info array, which openUpdatePage then reads.
 */
package com.galtedex.wewe.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.services.AuthFailedService;
import com.galtedex.wewe.services.IMService;
import com.galtedex.wewe.services.InitValidateService;
import com.galtedex.wewe.services.UpdateService;

import myobfuscated.ApiUrls;
import myobfuscated.DialogButton;
import myobfuscated.DialogCallback;
import myobfuscated.DialogUtil;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;
import myobfuscated.ActivityManager2;

/**
 * onCreate sets the shared preferences, editor, cached account fields and view references, so it
 * must run before any click handler.
 */
public class MoreSettingActivity extends BaseActivity implements View.OnClickListener {
    SharedPreferences prefs;
    private String username, localPhone;
    private ImageButton autoStartButton;
    private String areaCode;
    private String password;
    /**
     * Filled only by handler message 1; openUpdatePage reads index 4 from it.
     */
    private String[] updateInfo;
    private Context context;
    private RelativeLayout callSettingLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout msgSettingLayout;
    private RelativeLayout blacklistLayout;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout callRateLayout;
    private RelativeLayout closeLayout;
    private RelativeLayout logoutLayout;
    private Button returnButton;
    /**
     * One editor shared by toggleAutoStart and quitApp; each change is committed synchronously
     * right away.
     */
    private SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_setting);
        ActivityManager2.getInstance().addActivity(this);
        context = this;

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // The stored user name is run through StringUtil.decode before use; a missing key gives
        // the empty string.
        username = StringUtil.decode(prefs.getString("account_username", ""));
        localPhone = prefs.getString("local_phone", "");
        // When no area code is stored, "0086" is used, and openWebPage puts it into both the
        // logout signature and the area parameter.
        areaCode = prefs.getString("area_code", "0086");

        returnButton = (Button) findViewById(R.id.more_senior_return_btn);
        returnButton.setOnClickListener(this);

        callSettingLayout = (RelativeLayout) findViewById(R.id.more_setting_call);
        callSettingLayout.setOnClickListener(this);

        passwordLayout = (RelativeLayout) findViewById(R.id.more_setting_pwd);
        passwordLayout.setOnClickListener(this);

        msgSettingLayout = (RelativeLayout) findViewById(R.id.more_setting_msg);
        msgSettingLayout.setOnClickListener(this);

        blacklistLayout = (RelativeLayout) findViewById(R.id.more_setting_blacklist);
        blacklistLayout.setOnClickListener(this);

        helpFeedbackLayout = (RelativeLayout) findViewById(R.id.more_help_and_feedback);
        helpFeedbackLayout.setOnClickListener(this);

        autoStartButton = (ImageButton) findViewById(R.id.more_auto_start_check_btn);
        autoStartButton.setOnClickListener(this);

        closeLayout = (RelativeLayout) findViewById(R.id.more_setting_close);
        closeLayout.setOnClickListener(this);

        callRateLayout = (RelativeLayout) findViewById(R.id.more_get_call_rate);
        callRateLayout.setOnClickListener(this);

        logoutLayout = (RelativeLayout) findViewById(R.id.more_logout);
        logoutLayout.setOnClickListener(this);

        // Account logout is only offered to logged-in users
        if (!LoginChecker.isLoggedIn(context))
            logoutLayout.setVisibility(View.GONE);
        else
            logoutLayout.setVisibility(View.VISIBLE);

        // The default of true matches toggleAutoStart, so a missing key shows as "on" here and is
        // switched to off on the first tap.
        if (prefs.getBoolean("auto_start_flag", true)) {
            autoStartButton.setBackgroundResource(R.drawable.more_auto_start_open);
        } else {
            autoStartButton.setBackgroundResource(R.drawable.more_auto_start_close);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same name string in onResume and onPause so the analytics
        // library can pair them.
        MobclickAgent.onPageStart("MoreSettingActivity");
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoreSettingActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_senior_return_btn:
                onBackPressed();
                break;

            case R.id.more_setting_call:
                if (!LoginChecker.isLoggedIn(context))
                    LoginChecker.goToLogin(context);
                else {
                    Intent callSettingIntent = new Intent(MoreSettingActivity.this,
                            CallSettingActivity.class);
                    startActivity(callSettingIntent);
                }
                break;
            // Password changes go through a web page; the non-logout branch of openWebPage signs
            // it over user name and password.
            case R.id.more_setting_pwd:
                if (!LoginChecker.isLoggedIn(context))
                    LoginChecker.goToLogin(context);
                else
                    openWebPage(getString(R.string.more_wewe_edit_password),
                            ApiUrls.CHANGE_PWD);
                break;
            case R.id.more_setting_msg:
                Intent msgSettingIntent = new Intent(MoreSettingActivity.this,
                        MsgSettingActivity.class);
                startActivity(msgSettingIntent);
                break;
            case R.id.more_setting_blacklist:
                if (!LoginChecker.isLoggedIn(context))
                    LoginChecker.goToLogin(context);
                else {
                    Intent blackListIntent = new Intent(MoreSettingActivity.this,
                            BlacklistActivity.class);
                    startActivity(blackListIntent);
                }
                break;

            // Call rates and help need no login, unlike the call, password and blacklist rows.
            case R.id.more_get_call_rate:
                openWebPage(getString(R.string.more_wewe_call_rate), ApiUrls.CALL_RATE);
                break;
            case R.id.more_help_and_feedback:
                Intent helpAndfeedbackIntent = new Intent(MoreSettingActivity.this,
                        HelpAndFeedBackActivity.class);
                startActivity(helpAndfeedbackIntent);
                break;

            case R.id.more_auto_start_check_btn:
                toggleAutoStart();
                break;

            case R.id.more_setting_close:
                quitApp();
                break;

            case R.id.more_logout:
                showLogoutDialog();
                break;
        }
    }

    private void showLogoutDialog() {

        View root = View.inflate(context, R.layout.dialog_contact_restore, null);
        final Dialog dialog = DialogUtil.createDialog(context, root);

        TextView title = (TextView) root.findViewById(R.id.dialog_title);
        title.setText("\u8b66\u544a");
        TextView message = (TextView) root.findViewById(R.id.dialog_restore_text_view);
        message.setText("\u5982\u679c\u60a8\u6ce8\u9500\u4e86\u6b64\u8d26\u53f7\uff0c\u6240\u6709\u5fae\u5e01\u53ca\u5176\u5b83\u6570\u636e\u90fd\u4f1a\u88ab\u6c38\u4e45\u79fb\u9664\u4e14\u624b\u673a\u53f7\u4e0d\u80fd\u91cd\u65b0\u6ce8\u518c\uff0c\u60a8\u786e\u8ba4\u8981\u6ce8\u9500\u6b64\u8d26\u53f7\u5417\uff1f");

        // The layout's "confirm" button serves as cancel here, and vice versa
        TextView confirmBtn = (TextView) root.findViewById(R.id.dialog_edit_confim_btn);
        // Tapping this button only dismisses the dialog; nothing is sent.
        confirmBtn.setText("\u53d6\u6d88");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView cancelBtn = (TextView) root.findViewById(R.id.dialog_edit_cancel_btn);
        cancelBtn.setText("\u786e\u8ba4");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // This exact title string selects the logout branch in openWebPage, so passing any
                // other title would sign the request the other way.
                openWebPage(getString(R.string.more_wewe_logout),
                        ApiUrls.LOGOUT);
            }
        });

    }

    /**
     * Opens a web page with the account parameters and a validation signature.
     * The logout page is signed over area code and phone, other pages over user name and password.
     */
    public void openWebPage(String webTitle, String url) {
        // The password is read again on each call, but username, localPhone and areaCode are the
        // values cached in onCreate and are not refreshed.
        password = prefs.getString("account_password", "");
        String sentUrl;
        // Branches on the title text rather than the URL. For example, with area "0086" and phone
        // "12345", the logout signature is the digest of "008612345" followed by the constant
        // suffix, and "area=0086" is appended.
        if (webTitle.equals(getString(R.string.more_wewe_logout))) {
            sentUrl = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s&area=%s",
                    username, "android", VersionUtil.getVersionCode(this, getClass()),
                    password, StringUtil.digest(areaCode + localPhone + "YOUR_SIGN_SALT"),
                    VersionUtil.getMarketCode(this, getClass()), localPhone, areaCode);
        } else {
            // Same parameters as the logout branch minus "area", with the signature taken over
            // username + password + the constant suffix instead.
            sentUrl = String.format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
                    username, "android", VersionUtil.getVersionCode(this, getClass()),
                    password, StringUtil.digest(username + password + "YOUR_SIGN_SALT"),
                    VersionUtil.getMarketCode(this, getClass()), localPhone);
        }
        // The query string has no leading "?"; it travels as the "param" extra next to the base
        // URL.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_title", webTitle);
        intent.putExtra("param", sentUrl);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    // Asks for confirmation, then stops services, clears notifications and kills the process
    private void quitApp() {
        // The first button runs the exit sequence; the second has a null callback, so it does
        // nothing extra.
        DialogUtil.showConfirmDialog(MoreSettingActivity.this, new DialogButton("",
                        new DialogCallback() {
                            @Override
                            public void onClick() {
                                // Reported first, so the analytics library is told before the
                                // process dies.
                                MobclickAgent.onKillProcess(context);
                                NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // commit() writes synchronously, so these flags are saved before
                                // killProcess ends the process; apply() could lose them.
                                prefsEditor.putBoolean("FIRST_LOGIN", false);
                                prefsEditor.putBoolean("is_running", false);
                                prefsEditor.putBoolean("boot_flag", false);
                                prefsEditor.commit();
                                stopServices();
                                // Pending notifications are cleared so none is left behind after
                                // the process is gone.
                                nMgr.cancelAll();
                                ActivityManager2.getInstance().exitApp();
                                finish();
                                // Kills the process only after services are stopped, the tracked
                                // activities are closed and this one is finished.
                                Process.killProcess(Process.myPid());
                            }
                        }), new DialogButton("", null));
    }

    /**
     * Stops the four background services by class; quitApp calls this before killing the process.
     */
    public void stopServices() {
        stopService(new Intent(MoreSettingActivity.this, IMService.class));
        stopService(new Intent(MoreSettingActivity.this, InitValidateService.class));
        stopService(new Intent(MoreSettingActivity.this, UpdateService.class));
        stopService(new Intent(MoreSettingActivity.this, AuthFailedService.class));
    }

    private void toggleAutoStart() {
        // Reads the stored flag with the same default of true used in onCreate, then writes the
        // opposite value and sets the matching image, so the button and the preference stay in
        // step.
        if (prefs.getBoolean("auto_start_flag", true)) {
            autoStartButton.setBackgroundResource(R.drawable.more_auto_start_close);
            prefsEditor.putBoolean("auto_start_flag", false);
            prefsEditor.commit();
            Toast.makeText(this, "\u5f00\u673a\u81ea\u52a8\u8fd0\u884c\u5df2\u5173\u95ed\uff01", Toast.LENGTH_SHORT).show();
        } else {
            autoStartButton.setBackgroundResource(R.drawable.more_auto_start_open);
            prefsEditor.putBoolean("auto_start_flag", true);
            prefsEditor.commit();
            Toast.makeText(this, "\u5f00\u673a\u81ea\u52a8\u8fd0\u884c\u5df2\u5f00\u542f\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs updateInfo to be set already, because the download path comes from updateInfo[4]
     * rather than from a parameter.
     */
    private void openUpdatePage(String apkName, int fileSize,
                                String updateContent) {
        Intent upadteIntent = new Intent(this, WeWeUpdatePage.class);
        upadteIntent.putExtra("apkName", apkName);
        upadteIntent.putExtra("filesize", fileSize);
        upadteIntent.putExtra("updateContent", updateContent);
        upadteIntent.putExtra("path", updateInfo[4]);
        startActivity(upadteIntent);
    }

    /**
     * Created on the thread that builds the activity, so the toasts and the page launch run on
     * that thread's looper.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes -2, -1 and 0 each show a different update status string; any other code
                // falls through to super.
                case -2:
                    Toast.makeText(context, getString(R.string.more_wewe_update_text3),
                            Toast.LENGTH_SHORT).show();
                    break;
                case -1:
                    Toast.makeText(context, getString(R.string.more_wewe_update_text2),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(context, getString(R.string.more_wewe_update_text1),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Code 1 expects a String[] with at least five entries: [1] APK name, [2] size
                    // as a decimal integer, [3] change text, [4] path. A non-numeric [2] throws
                    // NumberFormatException.
                    updateInfo = (String[]) msg.obj;
                    openUpdatePage(updateInfo[1], Integer.parseInt(updateInfo[2]),
                            updateInfo[3]);
                    break;
            }
            super.handleMessage(msg);
        }

    };

}
