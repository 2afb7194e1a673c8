/*
 * Same start-up scheme for fragments. onCreateView inflates the layout, binds views to it and
 * creates the presenter. onViewCreated then runs initView and initData, so both see views and
 * presenter ready. mContext is captured in onAttach and used by goActivity.
 */
package com.alsavo.wecall.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavo.wecall.R;
import com.galtedex.wewe.WeweApplication;

import butterknife.ButterKnife;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment {
    protected Context mContext;
    protected P presenter;

    protected abstract int getLayoutId();

    protected abstract P createPresenter();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // goActivity relies on this, so it works only after the fragment has been attached.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Binds against the inflated view, which is not yet attached to the container.
        ButterKnife.bind(this, view);
        presenter = createPresenter();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    public void LogE(String msg) {
        android.util.Log.e(getClass().getSimpleName(), String.valueOf(msg));
    }

    public void goActivity(Class<?> cls) {
        startActivity(new Intent(mContext, cls));
    }

    public int getColorBackground() {
        // Same lookup as in BaseActivity: "colorPrimary" indexes theme_colors, defaulting to 0.
        return getResources().getIntArray(R.array.theme_colors)[WeweApplication.getSpfDafault().getInt("colorPrimary", 0)];
    }
}
