/*
 * Runs a first-launch consent flow. Half a second after creation, a bottom popup shows the
 * agreement text with two in-text links. Accepting opens a permission-tips dialog whose button
 * stores today's date under "first_open", sets a result code and finishes. Declining, or pressing
 * back twice within two seconds, calls ActivityManager2's finishAll and then System.exit. Each
 * link opens WebActivity with a URL from ApiUrls, and the shared clickEnabled flag blocks further
 * launches until onResume sets it again.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedex.wewe.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import myobfuscated.ActivityManager2;
import myobfuscated.ApiUrls;

public class WeWePermissionActivity extends Activity {
    SharedPreferences preferences;
    /**
     * Cleared by the first link tap and set again in onResume, so each visit to this screen can
     * start at most one WebActivity.
     */
    private boolean clickEnabled = true;
    private PopupWindow popupWindow;
    /**
     * Empty until a link is tapped; AgreementLinkSpan.onClick refills both from ApiUrls on every
     * tap, just before use.
     */
    private String agreementUrl = "", privacyUrl = "";
    // 上次按下返回键的时间
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the ActivityManager2 singleton, whose finishAll is called
        // on decline and on double back press.
        ActivityManager2.getInstance().addActivity(this);
        setContentView(R.layout.activity_we_we_permission);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The popup is shown from a main-thread Handler 500 ms after onCreate, not directly inside
        // it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAgreementPopup();
            }
        }, 500);
    }

    /*************************
     * 用户使用协议
     *****************************/
    private void showAgreementPopup() {
        View view = getLayoutInflater().inflate(R.layout.init, null);
        View parentView = getLayoutInflater().inflate(
                R.layout.pop_agreement, null);
        popupWindow = new PopupWindow(parentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dropping the activity window's alpha to 0.4 fades the screen behind the popup; the agree
        // handler restores it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        // With the popup neither focusable nor outside-touchable, touches outside it don't dismiss
        // it, and the back key reaches the activity's onBackPressed instead of closing the popup.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // 在底部显示
        popupWindow.setContentView(parentView);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView agreement_des = parentView
                .findViewById(R.id.agreementDes);
        // Turns the two anchor tags in the text into tappable AgreementLinkSpans before the user
        // can interact.
        setupAgreementText(agreement_des);

        Button dont_agree = parentView.findViewById(R.id.dont_agree);
        Button agree = parentView.findViewById(R.id.agree);
        // Declining ends the whole process, not just this screen.
        dont_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                ActivityManager2.getInstance().finishAll();
                System.exit(0);
            }
        });
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed and the full window alpha restored before the next step,
                // so the dialog is not shown over a faded screen.
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                showPermissionDialog();
            }
        });
    }

    private void showPermissionDialog() {
        final Dialog dialog;
        View view = View.inflate(this, R.layout.dialog_permisson_tips, null);
        // The dialog uses the R.style.Dialog theme, and its layout is sized to wrap its content
        // and centred below.
        dialog = new Dialog(this, R.style.Dialog);

        TextView tv_btn = view.findViewById(R.id.tv_btn);

        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern gives a zero-padded year-month-day string, formatted with the
                // default locale and time zone.
                SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd");
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("first_open", Format.format(new Date()));
                editor.apply();
                dialog.dismiss();
                Intent intent = new Intent();
                // Hands result code 2020081 with an empty Intent to the activity that started this
                // one for a result, then closes this screen.
                setResult(2020081, intent);
                WeWePermissionActivity.this.finish();

            }
        });
        dialog.setContentView(view);
        // 获取Dialog窗口
        Window mWindow = dialog.getWindow();
        // 设置Dialog位置
        mWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setGravity(Gravity.CENTER);
        // 显示Dialog
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Replaces each URLSpan that Html.fromHtml builds from the anchors. Its url field holds the
     * raw href ("agreement1" or "agreement2"), not a web address.
     */
    class AgreementLinkSpan extends ClickableSpan {
        private String url;

        public AgreementLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Link text takes the letter_bg_color resource colour and no underline, overriding the
            // default blue underlined link style.
            ds.setColor(ContextCompat.getColor(WeWePermissionActivity.this, R.color.letter_bg_color));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

            String url_Register = ApiUrls.protocolUrl;
            String url_privacyPolicy = ApiUrls.privacyPolicyUrl;
            agreementUrl = url_Register;
            privacyUrl = url_privacyPolicy;
            Intent intent = new Intent(WeWePermissionActivity.this, WebActivity.class);
            // "agreement1" opens the protocol URL and "agreement2" the privacy-policy URL; any
            // other href does nothing.
            if (url.equals("agreement1")) {
                if (clickEnabled) {
                    //防止快速点击两次
                    clickEnabled = !clickEnabled;
                    intent.putExtra("title", "");
                    intent.putExtra("url", agreementUrl);
                    startActivity(intent);
                }
            } else if (url.equals("agreement2")) {
                if (clickEnabled) {
                    //防止快速点击两次
                    clickEnabled = !clickEnabled;
                    intent.putExtra("title", "");
                    intent.putExtra("url", privacyUrl);
                    startActivity(intent);
                }
            }
        }
    }


    /**
     * 为使用协议文本设置点击、链接等规则
     *
     * @param agreementDescribe 显示协议文本的控件
     */
    private void setupAgreementText(TextView agreementDescribe) {
        // Pieces join in the order text2, privacy link, text3, user-agreement link, text4, so the
        // privacy link comes first in the sentence.
        String agreementText2 = getResources().getString(R.string.pop_agreement_text2); // 说明
        String agreement2 = "<a style=\"color:blue;text-decoration:none;\" href='agreement2'> 《"
                + getResources().getString(R.string.agreement2) + "》</a>"; // 隐私保护条款
        String agreementText3 = getResources().getString(R.string.pop_agreement_text3);
        String agreement1 = "<a style=\"color:blue;text-decoration:none;\" href='agreement1'> 《"
                + getResources().getString(R.string.agreement1) + "》</a>"; // 用户服务协议
        String agreementText4 = getResources().getString(R.string.pop_agreement_text4);
        agreementDescribe.setText(Html.fromHtml(agreementText2 + agreement2 + agreementText3 + agreement1 + agreementText4));
        // 设置文本点击事件
        agreementDescribe.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = agreementDescribe.getText();
        int textLength = text.length();
        Spannable sp = (Spannable) agreementDescribe.getText();
        // One URLSpan per anchor, so two here, each spanning the link text including its
        // book-title brackets.
        URLSpan[] urls = sp.getSpans(0, textLength, URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // clearSpans drops the URLSpans and every other span produced by fromHtml, leaving plain
        // characters for the custom spans.
        style.clearSpans(); // clear original span
        if (urls.length > 0) {
            for (URLSpan urlSpan : urls) {
                AgreementLinkSpan agreementLinkSpan = new AgreementLinkSpan(urlSpan.getURL());
                // Each custom span reuses the exact start and end of the URLSpan it replaces, read
                // from the old text sp.
                style.setSpan(agreementLinkSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        agreementDescribe.setText(style);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from WebActivity re-enables the links, undoing the lock set by the last tap.
        clickEnabled = true;
    }

    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always shows the toast. For example, a
        // press at t=10000 ms stores 10000; a press at 11500 is 1500 ms later, within 2000, and
        // exits.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            // 提示用户
            Toast.makeText(this, R.string.exit_text, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityManager2.getInstance().finishAll();
            System.exit(0);
        }
    }
}
