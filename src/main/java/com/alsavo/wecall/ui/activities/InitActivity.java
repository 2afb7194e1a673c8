/*
 * Runs the startup screen. It opens two local databases, then 500 ms after initData either shows a
 * first-run agreement popup or moves straight on. Agreeing leads to a permission tips dialog; that
 * dialog's button stores today's date under init_first_date and then calls jump. Disagreeing
 * finishes the activity. A stored date makes later launches skip the popup. jump opens the SMS
 * login screen when no account username is saved, and the home screen otherwise. Links in the
 * agreement text open a WebActivity with a language-dependent URL, guarded by flag until onResume
 * resets it.
 */
package com.alsavo.wecall.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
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

import androidx.core.content.ContextCompat;

import com.qw.soul.permission.SoulPermission;
import com.qw.soul.permission.bean.Permission;
import com.qw.soul.permission.bean.Permissions;
import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.adapter.CheckPermissionsssssssWithRationaleAdapter;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.model.MessageEvent;
import com.alsavo.wecall.uitls.CopyAndZipFileFromRaw;
import com.alsavo.wecall.uitls.DatabaseUtil;
import com.alsavo.wecall.uitls.HandlerUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Has no presenter; all logic lives in this activity and its TextViewURLSpan inner class.
 */
public class InitActivity extends BaseActivity {


    /**
     * Created only when no init_first_date is stored, and dismissed by either of its buttons.
     */
    private PopupWindow pop = null;
    /**
     * Both URLs are filled on each link tap from the languageid preference, just before a
     * WebActivity is started.
     */
    private String agreementUrl1 = "";
    private String agreementUrl2 = "";
    /**
     * Turned false when a link opens a WebActivity, so further taps are ignored; onResume turns it
     * back to true when the user comes back.
     */
    private boolean flag = true;
    private boolean permissionFlag = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_init;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the agreement links after a return from WebActivity, and also on the first
        // resume.
        flag = true;
    }

    @Override
    protected void initView() {
        // Databases are opened here, before initData schedules the popup.
        initDB();
    }

    /**
     * Other code can ask for the databases to be reopened by posting a MessageEvent whose message
     * is initDb; it is delivered on the main thread, and any other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initDb(MessageEvent e) {
        if (e.getMessage().equals("initDb")) {
            initDB();
        }
    }

    /**
     * Each database is rebuilt only when its HandlerUtil static is null or not open, so repeated
     * calls reuse the open instances.
     */
    private void initDB() {
        if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
            HandlerUtil.dbUtil = new DatabaseUtil(InitActivity.this).open();
        }
        if (HandlerUtil.locationDbUtil == null || !HandlerUtil.locationDbUtil.isOpen()) {
            // The location database is built from the phoneland raw resource; open is called
            // before InstallDatabase.
            HandlerUtil.locationDbUtil = new CopyAndZipFileFromRaw(InitActivity.this, R.raw.phoneland);
            HandlerUtil.locationDbUtil.open();
            HandlerUtil.locationDbUtil.InstallDatabase();
        }
    }

    @Override
    protected void initData() {
        // showPop is posted to this thread's looper and runs 500 ms later, after initView has
        // already opened the databases.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPop();
            }
        }, 500);
    }

    private void requestGroupPermissions() {
        SoulPermission.getInstance().checkAndRequestPermissions(
                Permissions.build(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),

                new CheckPermissionsssssssWithRationaleAdapter(getResources().getString(R.string.permission_phone_state), new Runnable() {
                    @Override
                    public void run() {
                        //再次申请权限
                        requestGroupPermissions();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }) {
                    @Override
                    public void onAllPermissionOk(Permission[] allPermissions) {
                    }
                });
    }

    private void showPop() {
        // This freshly inflated activity_init view serves only as the anchor argument for
        // showAtLocation.
        View inflate = getLayoutInflater().inflate(R.layout.activity_init, null);
        // An empty init_first_date means the agreement was never accepted; only the tips dialog
        // button in showPermissionTips writes it.
        String init_first = WeweApplication.getSpfDafault().getString("init_first_date", "");
        LogE("=======================signLastDate:"  + init_first);
        if (TextUtils.isEmpty(init_first)    ) {
            View view = getLayoutInflater().inflate(R.layout.pop_agreement, null);
            pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //弹窗透明
            WindowManager.LayoutParams mWindowlayoutParams = getWindow().getAttributes();
            mWindowlayoutParams.alpha = 0.4f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(mWindowlayoutParams);
            // Not focusable and not closed by outside touches, so only the two buttons dismiss it.
            pop.setFocusable(false);
            pop.setOutsideTouchable(false);
            pop.setContentView(view);
            pop.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);

            TextView agreementDes = view.findViewById(R.id.agreementDes);
            setAllAgreement(agreementDes);

            Button dont_agree = view.findViewById(R.id.dont_agree);
            Button agree = view.findViewById(R.id.agree);
            // Declining writes no date, so the popup appears again on the next launch.
            dont_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    finish();
                }
            });
            // Agreeing does not store the date yet; that happens only when the tips dialog button
            // is pressed, so leaving at the dialog shows the popup again next time.
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    //弹窗恢复不透明
                    WindowManager.LayoutParams mWindowlayoutParams = getWindow().getAttributes();
                    mWindowlayoutParams.alpha = 1f;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(mWindowlayoutParams);
                    showPermissionTips();
                }
            });

        } else {
            jump();
        }

    }
    /**
     * The dialog cannot be cancelled by the back key or by an outside touch, so its button is the
     * only way forward to jump.
     */
    private void showPermissionTips() {
        final View dialog_layout = View.inflate(InitActivity.this, R.layout.dialog_permisson_tips,null);
        final Dialog dialog = new Dialog(InitActivity.this, R.style.Dialog);
        TextView tv_btn = (TextView) dialog_layout.findViewById(R.id.tv_btn);
        tv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // showPop only tests whether this value is empty, so the date's format does not
                // affect the first-run check.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SharedPreferences.Editor editor = WeweApplication.getSpfDafault().edit();
                editor.putString("init_first_date", sdf.format(new Date()));
                editor.apply();

                dialog.dismiss();
                jump();
            }
        });

        dialog.setContentView(dialog_layout);
        Window window = dialog.getWindow();
        //设置对话框大小
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Reads account_username from the private-mode preferences, not from the default ones that
     * hold init_first_date.
     */
    private void jump(){
        String username = WeweApplication.getSpfModePrivate().getString("account_username", "");
        if (TextUtils.isEmpty(username)) {
            startActivity(SMSLogin_Activity.class, true);
        } else {
            startActivity(Home_Activity.class, true);
        }
    }

    /**
     * Takes the place of each URLSpan so a tap is handled in the app; clickString is the anchor's
     * href from setAllAgreement, either agreement1 or agreement2.
     */
    private class TextViewURLSpan extends ClickableSpan {// 需要自定义点击事件就要自己实现，并实现以下方法

        private String clickString;

        public TextViewURLSpan(String clickString) {
            this.clickString = clickString;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws the link text in bluePrimary with no underline, whatever style came from the
            // HTML.
            ds.setColor(ContextCompat.getColor(InitActivity.this, R.color.bluePrimary));
            ds.setUnderlineText(false); // 去除超链接的下划线
        }

        @Override
        public void onClick(View v) {
            // languageid is written by LanguageActivity.setLanguage. A value of 0 picks USERPOLICY
            // and PRIVACYPOLICY, and 1 picks the TRANSLATE pair. A value of -1, for system and
            // also the default when unset, picks the TRANSLATE pair only when the device language
            // is en. Any other id leaves the previous URLs, which start as empty strings.
            int anInt = WeweApplication.getSpfDafault().getInt("languageid", -1);
            if (anInt == 0) {
                agreementUrl1 = ApiConstant.USERPOLICY;
                agreementUrl2 = ApiConstant.PRIVACYPOLICY;
            } else if (anInt == 1) {
                agreementUrl1 = ApiConstant.USERTRANSLATE;
                agreementUrl2 = ApiConstant.PRIVACYTRANSLATE;
            } else if (anInt == -1) {//system
                if (Locale.getDefault().getLanguage().equals("en")) {
                    agreementUrl1 = ApiConstant.USERTRANSLATE;
                    agreementUrl2 = ApiConstant.PRIVACYTRANSLATE;
                } else {
                    agreementUrl1 = ApiConstant.USERPOLICY;
                    agreementUrl2 = ApiConstant.PRIVACYPOLICY;
                }
            }
            Intent intent = new Intent(InitActivity.this, WebActivity.class);
            if (clickString.equals("agreement1")) {
                // Only the first tap opens a page; flag stays false until onResume, which blocks a
                // double tap from stacking two WebActivity screens.
                if (flag) {
                    flag = !flag;
                    intent.putExtra("TITLE", getResources().getString(R.string.agreement1));
                    intent.putExtra("URL", agreementUrl1);
                    startActivity(intent);
                }
            } else if (clickString.equals("agreement2")) {
                if (flag) {
                    flag = !flag;
                    intent.putExtra("TITLE", getResources().getString(R.string.agreement2));
                    intent.putExtra("URL", agreementUrl2);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Builds the agreement sentence as HTML with anchors whose hrefs are agreement2 and then
     * agreement1, and lets Html.fromHtml turn them into URLSpans. It then rebuilds the text with a
     * TextViewURLSpan over each former URLSpan range, so taps reach this activity instead of an
     * outside viewer.
     */
    private void setAllAgreement(TextView tv) {
        String pop_agreement_text2 = getResources().getString(R.string.pop_agreement_text2);
        String pop_agreement_text2_res = "<a style=\"color:blue;text-decoration:none;\" href='agreement2'> 《" + getResources().getString(R.string.agreement2) + "》</a>";
        String pop_agreement_text3_res = getResources().getString(R.string.pop_agreement_text3);
        String pop_agreement_text3 = "<a style=\"color:blue;text-decoration:none;\" href='agreement1'> 《" + getResources().getString(R.string.agreement1) + "》</a>";
        String pop_agreement_text4 = getResources().getString(R.string.pop_agreement_text4);
        String text = pop_agreement_text2 + pop_agreement_text2_res + pop_agreement_text3_res + pop_agreement_text3+pop_agreement_text4;
        tv.setText(Html.fromHtml(text));
        //设置可点击
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        //替换点击事件
        CharSequence text2 = tv.getText();
        int ends = text2.length();
        // The cast relies on the movement method set just above, which makes the TextView keep its
        // text as a Spannable.
        Spannable tvSpannale = (Spannable) tv.getText();
        URLSpan[] spans = tvSpannale.getSpans(0, ends, URLSpan.class);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text2);
        // clearSpans drops every span from fromHtml, including any styling, so only the new click
        // spans remain; the original positions are read from tvSpannale, which still has them.
        spanBuilder.clearSpans();
        for (URLSpan span : spans) {
            TextViewURLSpan myUrlSpan = new TextViewURLSpan(span.getURL());
            spanBuilder.setSpan(myUrlSpan, tvSpannale.getSpanStart(span), tvSpannale.getSpanEnd(span),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tv.setText(spanBuilder);
    }
}
