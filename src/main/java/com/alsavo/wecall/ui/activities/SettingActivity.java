/*
 * Shows the settings menu, whose three rows open the info, personal-setting and about screens
 * through goActivity; the title bar's back icon closes it.
 */
package com.alsavo.wecall.ui.activities;

import com.alsavo.wecall.R;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.views.TitleBuilder;
import com.galtedex.wewe.ui.AboutActivity;

/** Settings menu: my info, personal settings, about. */
public class SettingActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        // The back icon calls finish, which returns to the screen that opened this one.
        new TitleBuilder(this).setTitle(getString(R.string.setting)).setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w).setLeftListener(v -> finish());
        // Each row starts a new screen, and this one stays underneath.
        findViewById(R.id.ll_item1).setOnClickListener(v -> goActivity(MyInfoActivity.class));
        findViewById(R.id.ll_item2).setOnClickListener(v -> goActivity(PersonalSettingActivity.class));
        findViewById(R.id.ll_item3).setOnClickListener(v -> goActivity(AboutActivity.class));
    }

    @Override
    protected void initData() {
    }
}
