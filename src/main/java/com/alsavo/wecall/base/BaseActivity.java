/*
 * Common start-up for activities. onCreate registers the activity with ActivityManager, sets the
 * layout from getLayoutId and binds views. It then creates the presenter before initView and
 * initData, so both hooks see bound views and a presenter. The activity leaves ActivityManager in
 * onDestroy.
 */
package com.alsavo.wecall.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsavo.wecall.R;
import com.alsavo.wecall.uitls.ActivityManager;
import com.galtedex.wewe.WeweApplication;

import butterknife.ButterKnife;

public abstract class BaseActivity extends Activity {
    protected BasePresenter presenter;

    protected abstract int getLayoutId();

    protected abstract BasePresenter createPresenter();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        presenter = createPresenter();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void LogE(String msg) {
        // String.valueOf turns a null message into "null"; the tag is the runtime subclass's
        // simple name.
        android.util.Log.e(getClass().getSimpleName(), String.valueOf(msg));
    }

    public void goActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivity(Class<?> cls, boolean finishSelf) {
        goActivity(cls);
        // The new activity is started before this one finishes.
        if (finishSelf) finish();
    }

    /** The theme colour chosen in ThemeColorActivity. */
    public int getColorBackground() {
        // The saved "colorPrimary" value is an index into theme_colors with default 0; a stored 2
        // picks the third colour, and an index past the array's end throws.
        return getResources().getIntArray(R.array.theme_colors)[WeweApplication.getSpfDafault().getInt("colorPrimary", 0)];
    }
}
