/*
 * Lists the theme names in Chinese or English according to the stored language, and checks the
 * saved theme. A tap saves the row index, calls restarActivity and closes.
 */
package com.alsavo.wecall.ui.activities;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsavo.wecall.R;
import com.alsavo.wecall.base.BaseActivity;
import com.alsavo.wecall.base.BasePresenter;
import com.alsavo.wecall.uitls.ActivityManager;
import com.alsavo.wecall.uitls.MyUtils;
import com.alsavo.wecall.views.TitleBuilder;
import com.galtedex.wewe.WeweApplication;

/** Picks the theme colour: writes its index as default-pref colorPrimary. */
public class ThemeColorActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_list;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        new TitleBuilder(this).setTitle(getString(R.string.theme_color)).setTitleColor(R.color.text_33)
                .setImageLeftRes(R.mipmap.icon24_fh_w).setLeftListener(v -> finish());
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray("ZH".equals(MyUtils.getInfo("lau")) ? R.array.theme_names : R.array.theme_names_en)));
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Falls back to row 0 when no theme has been saved.
        list.setItemChecked(WeweApplication.getSpfDafault().getInt("colorPrimary", 0), true);
        list.setOnItemClickListener((p, v, pos, id) -> {
            WeweApplication.getSpfDafault().edit().putInt("colorPrimary", pos).apply();
            // Comes after the preference write, which apply makes visible to readers at once, so
            // whatever this triggers reads the new index.
            ActivityManager.getInstance().restarActivity();
            finish();
        });
    }

    @Override
    protected void initData() {
    }
}
