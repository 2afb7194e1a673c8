/*
 * Shows the account logoff entry: a titled screen with one row and a back arrow that finishes the
 * activity. initData loads the account name, local phone and password from private preferences.
 * Tapping the row, past the fast-click guard, builds a query string from those values plus fixed
 * device values, then opens WebActivity on the logoff API address with that query appended.
 */
package com.alsavo.wecall.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.common.ApiConstant;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.uitls.VersionUtil;
import com.alsavo.wecall.views.TitleBuilder;
import myobfuscated.StringUtil;

public class MyInfoNextActivity extends BaseActivity {


    @BindView(R.id.ll_item2)
    LinearLayout llItem2;

    private SharedPreferences spfModePrivate;
    private int version;

    private String weweId;
    private String phone;
    private String pwd;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_info_next;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setTitle(getResources().getText(R.string.logoff_account).toString())
                .setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w)
                .setLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    @Override
    protected void initData() {
        spfModePrivate = WeweApplication.getSpfModePrivate();
        // account_username is run through StringUtil.parseName; a missing key gives it an empty
        // string, as it does for phone and pwd below.
        weweId = StringUtil.parseName(spfModePrivate.getString("account_username", ""));
        phone = spfModePrivate.getString("local_phone", "");
        pwd = spfModePrivate.getString("account_password", "");
        version = VersionUtil.getVersionCode(this, getClass());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.ll_item2})
    public void onViewClicked(View view) {
        if (MyUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_item2:
                // Fourteen %s slots are filled in order by the arguments below, so adding a field
                // means adding a slot and an argument at the same position. For phone 123 and id
                // abc, the result begins ?plat=0&tel=123&userId=abc&telType=MI&telLocation=86-中国.
                String param = String.format("?plat=0" + "&tel=%s" +
                                "&userId=%s" +
                                "&telType=%s" +
                                "&telLocation=%s" +
                                "&telSystem=%s" +
                                "&deviceId=%s" +
                                "&userLocation=%s" +
                                "&outVersion=%s" +
                                "&inVersion=%s" +
                                "&channel=%s" +
                                "&lau=%s" +
                                "&color=%s" +
                                "&font=%s" + "&pwd=%s",
                        phone, weweId, "MI", "86-中国", "ANDROID",
                        "deviceId", "userLocation", "6.0", "250", VersionUtil.getMarketCode(this, getClass()),
                        MyUtils.getInfo("lau"),
                        "#0DA3FF", "1.0", pwd);

                // WebActivity receives the screen title and the full address under the extras
                // TITLE and URL.
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("TITLE", getString(R.string.account_safety));
                intent.putExtra("URL", ApiConstant.logoutAccount + param);
                startActivity(intent);
                break;
        }
    }
}
