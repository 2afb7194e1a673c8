/*
 * Runs a four-page intro pager that leads to LoginAutoActivity. Pages are inflated once into
 * pageViews, and the adapter adds or removes those same View objects. Login is reached by the
 * button on the third page or by reaching the last page. Umeng MobclickAgent records a "welcome"
 * event on leaving, plus session resume and pause.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;

import java.util.ArrayList;

public class WelcomeActivity extends Activity{
    private ViewPager viewPager;
    /**
     * Holds the four page views in display order; the adapter and the last-page check both index
     * into this list.
     */
    private ArrayList<View> pageViews;
    private ViewGroup rootView;
    private Context context;
    private TextView startButton;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;

        LayoutInflater layoutInflater = getLayoutInflater();

        View view3 = layoutInflater.inflate(R.layout.welcome_item03, null);
        View view4 = layoutInflater.inflate(R.layout.welcome_item04, null);
        View view5 = layoutInflater.inflate(R.layout.welcome_item05, null);
        View view6 = layoutInflater.inflate(R.layout.welcome_item06, null);

        pageViews = new ArrayList<>();

        pageViews.add(view3);
        pageViews.add(view4);
        pageViews.add(view5);
        pageViews.add(view6);

        rootView = (ViewGroup) layoutInflater.inflate(R.layout.welcome, null);
        viewPager = rootView.findViewById(R.id.welcome_pages);
        setContentView(rootView);

        PageAdapter pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // The start button sits in the third page's layout (view5), not the last one.
        startButton = view5.findViewById(R.id.welcome_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLogin();
            }
        });
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fades into LoginAutoActivity and finishes this activity, so back doesn't return to the
     * intro. It can run from both the button and the page listener.
     */
    public void navigateToLogin() {
        MobclickAgent.onEvent(context, "welcome");
        startActivity(new Intent(context, LoginAutoActivity.class));
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        finish();
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // With four pages the last index is 3, so selecting view6 goes to login at once.
            if (position == pageViews.size()-1)
                navigateToLogin();
        }
    }

    class PageAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return pageViews.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page View itself as
            // the key.
            return view == object;
        }
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(pageViews.get(position));
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            // Returns null, so the pager has no adapter state to save or restore.
            return null;
        }
        @Override
        public void startUpdate(View container) {
        }
    }
}
