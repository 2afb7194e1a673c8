/*
 * Shows a discovery screen built from an XML feed: a list of entries grouped under headers, a
 * paged four-column grid, auto-playing banners and a trigger for an ad wall. onResume calls
 * loadDetection when nothing has loaded yet or a global refresh flag is set. loadDetection posts
 * account parameters in the background, then parseXml hands each known section to a sub-parser
 * that replaces the matching field (newsItems, anywayItems, bannerItems, popupAd). The result
 * handler binds these fields to views, saves the entries through the shared database helper and
 * rebuilds the grid. Taps launch an installed app, open a URL, or open an in-app web page with
 * account parameters, and can be blocked by a login check.
 */
package com.galtedex.wewe.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.db.ta.sdk.AppWallView;
import com.db.ta.sdk.TmListener;
import com.umeng.analytics.MobclickAgent;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;
import com.galtedex.wewe.utils.HandlerUtil;
import com.galtedex.wewe.wiget.AutoPlayingViewPager;
import com.galtedex.wewe.wiget.MyListView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import myobfuscated.PermissionGrantListener;
import myobfuscated.PermissionRequest;
import myobfuscated.PermissionRationale;
import myobfuscated.PermissionRequest2;
import myobfuscated.ApiUrls;
import myobfuscated.AdItem;
import myobfuscated.AppEntry;
import myobfuscated.GridEntry;
import myobfuscated.HttpHelper;
import myobfuscated.BaseAsyncTask;
import myobfuscated.ExitDialog;
import myobfuscated.ImageLoader;
import myobfuscated.DatabaseHelper;
import myobfuscated.DialogUtil;
import myobfuscated.Logger;
import myobfuscated.NetworkUtil;
import myobfuscated.StringUtil;
import myobfuscated.LoginChecker;
import com.alsavo.wecall.uitls.VersionUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves as its own click listener for the back and reload buttons; its key listener returns
 * false, so it never consumes key events.
 */
public class DetectionActivity extends BaseActivity implements
        View.OnClickListener, View.OnKeyListener {
    /**
     * Set to this activity in onCreate; anonymous listeners and the background task use it as
     * their Context.
     */
    private Context appContext;
    /**
     * Default shared preferences; openLink and the request re-read the account name, password and
     * phone from here at call time.
     */
    private SharedPreferences prefs;
    private Button backButton;
    private ScrollView scrollLayout;
    private MyListView listView;
    private RelativeLayout emptyView;
    private Button reloadButton;
    private AutoPlayingViewPager bannerPager;
    private RelativeLayout topBar;
    /**
     * Both are set once in onCreate; the request and openLink read preferences again instead of
     * these fields.
     */
    private String username;
    private String localPhone;
    private AppWallView adWall;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; used to rebind the list after a load.
     */
    private Handler handler = new Handler();
    /**
     * True only when the launching intent has web_detection equal to web_to_detection; it shows
     * the top bar and lets the back key navigate normally instead of opening the exit dialog.
     */
    private boolean fromWebFlag;
    private DetectionListAdapter listAdapter;

    /**
     * The parsed feed sections are replaced wholesale by parseXml on each successful load;
     * newsItems starting empty is what makes the first onResume trigger a load.
     */
    private ArrayList<AppEntry> newsItems = new ArrayList<>();
    private ArrayList<GridEntry> anywayItems = new ArrayList<>();
    private ArrayList<AdItem> bannerItems = new ArrayList<>();
    /**
     * Stays an empty item until a response contains adcont; a non-empty goToUrl on it is what
     * starts the permission request and ad wall load.
     */
    private AdItem popupAd = new AdItem();
    private final String tag = "DetectionActivity";

    private RelativeLayout gridContainer;
    private GridPagerAdapter gridPagerAdapter;
    private ViewPager gridPager;
    /**
     * One GridView per grid page, rebuilt by each showGridPages call and handed to
     * GridPagerAdapter.
     */
    List<GridView> gridPages;
    /**
     * Items per grid page; every GridItemAdapter slices the full list by this size.
     */
    private static int gridPageSize = 8; /* 2*4 */
    /**
     * After showGridPages this is the index of the last grid page, one less than the page count;
     * with 10 items it is 1 for 2 pages.
     */
    int pageCount;
    private LinearLayout dotContainer;
    /**
     * One indicator view per grid page, kept in page order so selectDot can index it by page
     * position.
     */
    private List<View> dotViews;
    /**
     * Records the last page selected in the grid pager.
     */
    private int currentPage = 0;
    /**
     * Re-read from preferences on every onResume; openLink checks it to decide whether one
     * specific entry goes through gesture verification first.
     */
    private boolean gestureEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up once here; layout must be set before any findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detection);
        appContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The database helper is held in a static field shared beyond this screen and is reopened
        // only when absent or closed; the list adapter and click handler call it without further
        // checks, so it must be open from here on.
        if (HandlerUtil.dbUtil == null || !HandlerUtil.dbUtil.isOpen()) {
            HandlerUtil.dbUtil = new DatabaseHelper(this).open();
        }
        String jid = prefs.getString("account_username", "");
        // Keeps only the name part of the stored account identifier.
        username = StringUtils.parseName(jid);
        localPhone = prefs.getString("local_phone", "");
        bannerPager = (AutoPlayingViewPager) this
                .findViewById(R.id.auto_play_viewpager);
        gridPager = (ViewPager) this.findViewById(R.id.vp_horizontal_grid_view);
        dotContainer = (LinearLayout) this.findViewById(R.id.ll_dot_container);
        // The top bar and back button exist in the layout but are only shown and wired when opened
        // from the web view path.
        String action = getIntent().getStringExtra("web_detection");
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("web_to_detection")) {
                fromWebFlag = true;
                topBar = (RelativeLayout) this
                        .findViewById(R.id.detection_topbar_rly);
                topBar.setVisibility(View.VISIBLE);
                backButton = (Button) this.findViewById(R.id.detection_back_btn);
                backButton.setOnClickListener(this);
            }
        }
        scrollLayout = (ScrollView) this.findViewById(R.id.list_layout);
        emptyView = (RelativeLayout) this.findViewById(R.id.detection_empty);
        listView = (MyListView) this.findViewById(R.id.detection_list);
        // The adapter starts with an empty list; the loaded entries are set on it after each
        // successful load.
        listAdapter = new DetectionListAdapter(this);
        listView.setAdapter(listAdapter);

        gridContainer = (RelativeLayout) this.findViewById(R.id.view_pager_RL);
        // anywayItems is still empty here, so this call only hides the grid container until data
        // arrives.
        showGridPages(anywayItems);

        reloadButton = (Button) this.findViewById(R.id.detection_reload_btn);
        reloadButton.setOnClickListener(this);
        adWall = (AppWallView) findViewById(R.id.appwall1);
        // Every callback only logs; ads are requested later, from the load result, once the
        // phone-state permission is granted.
        adWall.setAdListener(new TmListener() {

            @Override
            public void onReceiveAd() {
                Logger.i("========", "onReceiveAd");
            }

            @Override
            public void onFailedToReceiveAd() {
                Logger.i("========", "onFailedToReceiveAd");
            }

            @Override
            public void onLoadFailed() {
                Logger.i("========", "onLoadFailed");

            }

            @Override
            public void onCloseClick() {
                Logger.i("========", "onCloseClick");
            }

            @Override
            public void onAdClick() {
                Logger.i("========", "onAdClick");
            }

            @Override
            public void onAdExposure() {
                Logger.i("========", "onAdExposure");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // The adapter returns AppEntry objects, so the cast matches what getItem gives
                // back.
                AppEntry entry = (AppEntry) parent.getItemAtPosition(pos);
                // The login prompt blocks the tap only when the user is logged out and the entry
                // is marked effective with 1; other entries open even without login.
                if (!LoginChecker.isLoggedIn(appContext)) {
                    if (entry.getEffective() == 1) {
                        LoginChecker.showLoginPrompt(appContext);
                        return;
                    }
                }
                // Type 2 means an app: open it if installed, otherwise follow its URL.
                if (entry.getGoToType() == 2) {
                    if (!TextUtils.isEmpty(entry.getPackageName())) {
                        // Besides the answer, this sets launcherPackage and launcherClass to the
                        // matching launcher activity, which the next lines use.
                        boolean hasLaucher = hasLauncherPackage(entry
                                .getPackageName());
                        if (hasLaucher) {
                            ComponentName cn = new ComponentName(
                                    launcherPackage, launcherClass);
                            Intent intent = new Intent();
                            intent.setComponent(cn);
                            // Needed because the target is another app's launcher activity, which
                            // should start in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // Any failure, such as a null URL making Uri.parse throw or no
                            // activity handling the URI, is swallowed and the tap does nothing.
                            try {
                                Uri downloadUri = Uri.parse(entry.getGoToUrl());
                                Intent downloadIntent = new Intent(
                                        Intent.ACTION_VIEW, downloadUri);
                                startActivity(downloadIntent);
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Without a package name there is nothing to detect, so the URL is opened
                        // directly.
                        try {
                            Uri downloadUri = Uri.parse(entry.getGoToUrl());
                            Intent downloadIntent = new Intent(
                                    Intent.ACTION_VIEW, downloadUri);
                            startActivity(downloadIntent);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Every other type opens in the in-app web page; openLink ignores an empty
                    // URL.
                    openLink(entry.getName(), entry.getGoToUrl());
                }
                // When the helper reports the hot and new flags as updated, the list is redrawn so
                // the badge for this entry can change.
                if (HandlerUtil.dbUtil.updateHotNew(entry.getId(),
                        entry.getParentId(), entry.getIsHot(), entry.getIsNew())) {
                    Logger.d("zh", "update success");
                    // Posting delays the invalidation until after this click callback returns.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            listAdapter.notifyDataSetInvalidated();
                        }
                    });
                }
            }
        });

    }

    /**
     * Rebuilds the grid pages and indicator dots from the given list; a null or empty list only
     * hides the container and leaves earlier pages and dots untouched.
     */
    private void showGridPages(List<GridEntry> list) {
        if (list == null || list.size() == 0) {
            gridContainer.setVisibility(View.GONE);

        } else {
            gridContainer.setVisibility(View.VISIBLE);
            int dataSize = list.size();
            // Integer division happens before ceil, so this is the floor: 10 items give 1, 16
            // items give 2, 3 items give 0.
            pageCount = (int) Math.ceil(dataSize / gridPageSize);
            Logger.i("dj", "dataSize:" + dataSize + "pagecount:" + pageCount);
            gridPages = new ArrayList<>();
            // The loop is inclusive, creating pageCount + 1 pages: 10 items give pages 0 and 1,
            // holding 8 and 2 items.
            for (int x = 0; x <= pageCount; x++) {
                GridView gridView = new GridView(this);
                // Each page gets the whole list plus its page index; GridItemAdapter works out
                // which slice to show.
                gridView.setAdapter(new GridItemAdapter(this, list, x,
                        gridPageSize));
                // Four columns of a page size of 8 give two rows per page.
                gridView.setNumColumns(4);
                gridView.setVerticalSpacing(1);
                gridView.setHorizontalSpacing(1);
                gridView.setHorizontalScrollBarEnabled(false);
                gridView.setVerticalScrollBarEnabled(false);
                gridPages.add(gridView);
                // Same handling as the list tap, but without the hot and new database update.
                gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Logger.i("dj", "position:" + position);
                        // The adapter maps the page position to the global index, so this is the
                        // entry the user sees.
                        GridEntry entry = (GridEntry) parent
                                .getItemAtPosition(position);
                        if (!LoginChecker.isLoggedIn(appContext)) {
                            if (entry.getEffective() == 1) {
                                LoginChecker.showLoginPrompt(appContext);
                                return;
                            }
                        }
                        if (entry.getGoToType() == 2) {// 下载
                            if (!TextUtils.isEmpty(entry
                                    .getPackageName())) {
                                boolean hasLaucher = hasLauncherPackage(entry
                                        .getPackageName());
                                if (hasLaucher) {
                                    ComponentName cn = new ComponentName(
                                            launcherPackage, launcherClass);
                                    Intent intent = new Intent();
                                    intent.setComponent(cn);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    try {
                                        Uri downloadUri = Uri.parse(entry.getGoToUrl());
                                        Intent downloadIntent = new Intent(
                                                Intent.ACTION_VIEW, downloadUri);
                                        startActivity(downloadIntent);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                try {
                                    Uri downloadUri = Uri.parse(entry
                                            .getGoToUrl());
                                    Intent downloadIntent = new Intent(
                                            Intent.ACTION_VIEW, downloadUri);
                                    startActivity(downloadIntent);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            openLink(entry.getName(),
                                    entry.getGoToUrl());
                        }
                    }
                });
            }
            // An exact multiple leaves the last inclusive page empty, so it is dropped: 16 items
            // build pages 0 to 2, page 2 would be empty, leaving 2 pages and pageCount 1.
            if (dataSize % gridPageSize == 0) {
                gridPages.remove(gridPages.size() - 1);
                pageCount--;
            }
            Logger.i("dj", "pagecount" + pageCount);
            // A new adapter replaces any from an earlier load, so the pager shows the fresh pages.
            gridPagerAdapter = new GridPagerAdapter(gridPages);
            gridPager.setAdapter(gridPagerAdapter);
            // Keeps the dots in step with swipes and records the current page.
            gridPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    selectDot(position);
                    currentPage = position;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            // pageCount is the last page index, and buildDots draws dotCount + 1 dots, so the dot
            // count equals the page count.
            buildDots(pageCount);
        }

    }

    /**
     * Creates one dot per page for an index of dotCount and marks the first; with 0 (a single
     * page) the container is emptied and no dots appear.
     */
    private void buildDots(int dotCount) {
        if (dotViews == null) {
            dotViews = new ArrayList<View>();
        }
        // drop the dots of an earlier load before building new ones
        dotContainer.removeAllViews();
        dotViews.clear();
        // No dots for a single page, since there is nothing to page between.
        if (dotCount >= 1) {
            for (int i = 0; i <= dotCount; i++) {
                ImageView dot = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 5;
                params.rightMargin = 5;
                // These sizes and margins are raw pixels, not density-scaled units.
                params.height = 15;
                params.width = 15;
                dotContainer.addView(dot, params);
                dotViews.add(dot);
            }
            // A new pager starts on page 0, so the first dot is highlighted to match.
            selectDot(0);
        }

    }

    /**
     * Gives the dot at position the dark circle and every other dot the plain one; a position past
     * the last dot just leaves all dots plain.
     */
    private void selectDot(int position) {
        if (dotViews != null) {
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == position) {
                    dotViews.get(position)
                            .setBackgroundResource(
                                    R.drawable.shape_circle_grey_dark);
                } else {
                    dotViews.get(i).setBackgroundResource(
                            R.drawable.shape_circle_grey);
                }
            }
        }
    }

    /**
     * Opens a link in an in-app page, passing account data as a query string; an empty or null
     * link does nothing.
     */
    private void openLink(String title, String link) {
        if (!TextUtils.isEmpty(link)) {
            String jid = prefs.getString("account_username", "");
            String username = StringUtils.parseName(jid);
            String password = prefs.getString("account_password", "");
            // The check value is a digest of name, password and a fixed suffix, the same formula
            // the feed request uses except that it parses the name only once here.
            String validate = StringUtil.digest(username
                    + password + "SALT_PLACEHOLDER");
            // Seven parameters in a fixed order: account name, platform, version code, password,
            // check value, market code and stored phone number.
            String total = String
                    .format("weweid=%s&plat=%s&version=%s&pwd=%s&validate=%s&from=%s&phone=%s",
                            username, "android",
                            VersionUtil.getVersionCode(appContext, this.getClass()),
                            password, validate,
                            VersionUtil.getMarketCode(appContext, this.getClass()),
                            prefs.getString("local_phone", ""));
            Intent intent;
            Logger.i("dj", "title:" + title + gestureEnabled);
            // One specific entry title goes through gesture verification first, but only while the
            // gesture preference is on.
            if (title.equals("微微理财") && gestureEnabled) {
                intent = new Intent(this, GestureVerifyActivity.class);
                intent.putExtra("web_title", title);
                intent.putExtra("param", total);
                intent.putExtra("url", link);
                // Fixed marker extras are passed alongside the same title, parameter string and
                // URL that the web page receives.
                intent.putExtra("WHERETOVERIFY", "dection");
                intent.putExtra("ISBACKGROUNDORSCREENOFF", "No");

            } else {
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("web_title", title);
                intent.putExtra("param", total);
                intent.putExtra("url", link);
                Logger.i("dj", "web_title" + title + "=====url:" + link);

            }
            // Both branches set intent, so one start call covers them.
            startActivity(intent);
        }
    }

    /**
     * Written by hasLauncherPackage and read right after it by the click handlers; they describe
     * the matched launcher activity only when that call returned true.
     */
    private String launcherPackage;
    private String launcherClass;

    /**
     * Scans every launcher activity and returns true at the first whose package name contains the
     * given text as a substring, so com.example.app matches example; the scan order comes from the
     * package manager.
     */
    public boolean hasLauncherPackage(String pkgNamePart) {
        boolean yesOrNo = false;

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(
                intent, 0);
        for (ResolveInfo info : infos) {
            // These fields are overwritten on every iteration; break keeps the matched values, and
            // without a match they hold the last activity scanned.
            launcherPackage = info.activityInfo.packageName;
            launcherClass = info.activityInfo.name;
            Logger.d("zh", "pkg：" + launcherPackage + "---cls:" + launcherClass);
            if (launcherPackage.contains(pkgNamePart)) {
                yesOrNo = true;
                break;
            } else {
                // Resetting to false keeps the result false for non-matching entries; the loop
                // stops at the first match, so a later reset never undoes a true.
                yesOrNo = false;
            }
        }

        return yesOrNo;
    }

    @Override
    protected void onResume() {
        // Resuming restarts the banner autoplay stopped in onPause, using a shorter scroll
        // duration than the 2000 set after a fresh load.
        super.onResume();
        if (bannerItems != null && !bannerItems.isEmpty()) {
            bannerPager.setScrollDuration(400);
            bannerPager.startAutoPlay();// 开始自动轮播
        }
        // The global flag is cleared before loading so a later resume does not reload again unless
        // it is set once more.
        if (newsItems.size() == 0 || WeweApplication.needRefreshDetection) {
            WeweApplication.needRefreshDetection = false;
            loadDetection();
        }
        // Read each resume so a change made on another screen applies to the next openLink.
        gestureEnabled = prefs.getBoolean("gesture_flag", false);
        Logger.i("dj", "是否开启手势密码：" + gestureEnabled);
        // Page and session tracking calls paired with those in onPause.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Autoplay runs only when there are banners, matching the guard in onResume.
        if (bannerItems != null && !bannerItems.isEmpty()) {
            bannerPager.stopAutoPlay();// 让图片停止自由轮播
        }
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears only the list adapter's image cache; each grid page adapter has its own loader.
        if (listAdapter.imageLoader != null) {
            listAdapter.imageLoader.clearCache();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the exit dialog on this screen, except when opened from the web path,
        // where it behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !fromWebFlag) {
            new ExitDialog(this).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false so key events reach the default handling.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the back button exists only on the web path.
        switch (v.getId()) {
            case R.id.detection_back_btn:
                onBackPressed();
                return;
            case R.id.detection_reload_btn:
                // Reload repeats the full request, also used after an empty or failed response.
                loadDetection();
        }
    }

    /**
     * Fetches the feed when a network is available and binds the result; offline it shows the
     * empty view and a toast without a request.
     */
    public void loadDetection() {
        if (NetworkUtil.isNetworkAvailable(appContext)) {
            new BaseAsyncTask() {

                @Override
                protected void onPreExecute() {
                    // Any loading dialog still showing is dismissed first so repeated reloads
                    // don't stack dialogs.
                    DialogUtil.dismissLoading();
                    DialogUtil.showLoading(appContext,
                            getString(R.string.detection_loading1));
                }

                @Override
                protected String doInBackground(Object... params) {
                    // Runs off the UI thread; the credentials are read fresh so an account change
                    // since onCreate is picked up.
                    String jid = prefs.getString("account_username", "");
                    String username = StringUtil.parseName(jid);
                    String password = prefs.getString("account_password", "");
                    // The check value is a digest of the parsed name, the password and a fixed
                    // suffix.
                    String validate = StringUtil.digest(StringUtil.parseName(username)
                            + password + "SALT_PLACEHOLDER");
                    // Form fields posted with the request: uid, pwd, version, required_mark,
                    // validate, plat and phone.
                    List<NameValuePair> paramsList = new ArrayList<>();
                    paramsList.add(new BasicNameValuePair("uid", username));
                    paramsList.add(new BasicNameValuePair("pwd", password));
                    paramsList.add(new BasicNameValuePair("version", String
                            .valueOf(VersionUtil.getVersionCode(appContext, this.getClass()))));
                    paramsList.add(new BasicNameValuePair("required_mark",
                            VersionUtil.getMarketCode(appContext,
                                    this.getClass())));
                    paramsList.add(new BasicNameValuePair("validate", validate));
                    paramsList.add(new BasicNameValuePair("plat", "android"));
                    paramsList.add(new BasicNameValuePair("phone", prefs
                            .getString("local_phone", "")));
                    // The raw response text is passed to onResult; an empty result there is
                    // treated like a failure.
                    String response = HttpHelper
                            .post(
                                    ApiUrls.DETECTION_URL,
                                    paramsList, appContext);
                    return response;
                }

                @Override
                protected void onResult(String xml) {
                    // The dialog is closed on both paths before the views change.
                    DialogUtil.dismissLoading();
                    // A null or empty response shows the empty view with its reload button instead
                    // of the content.
                    if (!TextUtils.isEmpty(xml)) {
                        emptyView.setVisibility(View.GONE);
                        scrollLayout.setVisibility(View.VISIBLE);
                        Logger.i("zh", "xml:" + xml);
                        // parseXml reassigns the section fields, so everything below reads the new
                        // data.
                        parseXml(xml);
                        if (bannerItems != null && bannerItems.size() > 0) {
                            bannerPager.setVisibility(View.VISIBLE);
                            // Banners are set up only when the response had at least one,
                            // otherwise the pager is hidden.
                            bannerPager.setItems(bannerItems).setupViews();
                            WindowManager wm = (WindowManager) appContext
                                    .getSystemService(Context.WINDOW_SERVICE);
                            // Height is derived from the screen width to keep a 900:415 ratio: a
                            // 1080-pixel-wide screen gives 1080 * 415 / 900 = 498 pixels.
                            int width = wm.getDefaultDisplay().getWidth();
                            wm.getDefaultDisplay().getHeight();
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bannerPager
                                    .getLayoutParams();
                            params.height = width * 415 / 900;
                            bannerPager.setLayoutParams(params);
                            bannerPager
                                    .setOnPageItemClickListener(bannerClickListener);
                            // A slower scroll duration is set here than the one used when
                            // resuming.
                            bannerPager.setScrollDuration(2000);
                            bannerPager.startAutoPlay();// 开始自动轮播
                        } else {
                            bannerPager.setVisibility(View.GONE);
                        }
                        // The ad wall loads only when the response had a popup ad with a target
                        // URL, and only after the phone-state permission is granted.
                        if (popupAd != null
                                && !TextUtils.isEmpty(popupAd.getGoToUrl())) {

                            PermissionRequest
                                    .with(appContext)
                                    .permission(Manifest.permission.READ_PHONE_STATE)
                                    .rationale(new PermissionRationale() {

                                        @Override
                                        public void showRationale(
                                                Context context,
                                                List<String> permissions,
                                                PermissionRequest2 request) {

                                            // The rationale step shows nothing and continues the
                                            // request immediately.
                                            request.execute();

                                        }
                                    })
                                    .onGranted(new PermissionGrantListener() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            // Granting the permission is what starts the ad wall
                                            // load.
                                            adWall.loadAd(0);
                                        }
                                    })
                                    .onDenied(new PermissionGrantListener() {
                                        @Override
                                        public void onAction(List<String> permissions) {

                                            // Only a permanent denial opens the settings screen; a
                                            // plain denial does nothing.
                                            if (PermissionRequest.hasAlwaysDeniedPermission(
                                                    DetectionActivity.this,
                                                    permissions)) {
                                                appContext
                                                        .startActivity(DialogUtil.buildSettingsIntent(DetectionActivity.this));
                                            }
                                        }
                                    }).start();
                        }
                        // The entries are stored before the list is rebound, so the adapter's
                        // per-row database lookups can find them.
                        HandlerUtil.dbUtil.saveEntries(newsItems);
                        // Posted so the rebind happens after this callback returns, on the UI
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Re-setting the adapter makes the list rebuild its rows for the
                                // new data.
                                listView.setAdapter(listAdapter);
                                listAdapter.setItems(newsItems);
                                listAdapter.notifyDataSetChanged();
                                // The grid is rebuilt from the freshly parsed section, or hidden
                                // if it came back empty.
                                showGridPages(anywayItems);
                            }
                        });
                    } else {
                        // The content area and the empty view are toggled as a pair, so exactly
                        // one is visible.
                        emptyView.setVisibility(View.VISIBLE);
                        scrollLayout.setVisibility(View.GONE);
                    }
                    // The base result handling runs on both paths, after this screen's own
                    // updates.
                    super.onResult(xml);
                }

            }.execute();
        } else {
            // Offline, the empty view with its reload button replaces the content and no request
            // is sent.
            emptyView.setVisibility(View.VISIBLE);
            scrollLayout.setVisibility(View.GONE);
            Toast.makeText(this, R.string.init_reg_not_net, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Banner taps with a non-empty link: type 0 goes through openLink with account parameters; any
     * other type opens the plain web page with only the URL and an optional title.
     */
    private AutoPlayingViewPager.OnPageItemClickListener bannerClickListener = new AutoPlayingViewPager.OnPageItemClickListener() {

        @Override
        public void onItemClick(int pos, String link, String title, int type) {
            if (!TextUtils.isEmpty(link)) {
                if (type == 0) {
                    openLink(title,
                            link);
                } else {
                    Intent intent = new Intent(appContext,
                            WebActivity.class);
                    intent.putExtra("url", link);
                    if (!TextUtils.isEmpty(title)) {
                        intent.putExtra("web_title", title);
                    }
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Walks the response once, dispatching each known section start tag to its parser; each parser
     * consumes the stream up to its own closing tag, and the loop then continues after it.
     */
    public void parseXml(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // Element names are compared by local name, so namespace prefixes don't affect
            // matching.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(xml));
            int event = xpp.getEventType();
            ArrayList<AppEntry> list = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT: {
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        // The list sections are assigned only when their parser returns, so a
                        // section that fails keeps the previous field value.
                        if (xpp.getName().equals("pubcont")) {
                            Logger.d("zh", "==============发现内容解析");
                            list = new ArrayList<>();
                            // The news parser fills and returns this same list.
                            newsItems = parseNewsList(xpp, list);
                        } else if (xpp.getName().equals("bannercont")) {
                            Logger.d("zh", "==============发现广告解析");
                            bannerItems = parseBannerList(xpp,
                                    new ArrayList<AdItem>());
                        } else if (xpp.getName().equals("adcont")) {
                            Logger.d("zh", "==============发现弹出广告解析");
                            popupAd = parseAdPopup(xpp, new AdItem());
                        } else if (xpp.getName().equals("anyway")) {
                            Logger.d("zh", "==============发现其他横排内容解析");
                            anywayItems = parseAnywayList(xpp,
                                    new ArrayList<GridEntry>());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (xpp.getName().equals("pubcont")) {
                            if (xpp.getName().equals("list")) {
                                list.add(null);
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
                // Advances past the current event, or past the closing tag a sub-parser stopped
                // on.
                event = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads list elements into AppEntry objects until the closing pubcont tag and returns the
     * given list with them appended.
     */
    public ArrayList<AppEntry> parseNewsList(XmlPullParser xpp,
                                             ArrayList<AppEntry> list) {
        try {
            AppEntry entry = null;
            // Each next() call moves one event; the loop leaves early only at the end of the
            // document.
            while (true) {
                int event = xpp.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        if (xpp.getName().equals("list")) {
                            // Each list element starts a fresh entry; field tags are expected
                            // inside one, since entry is null outside it.
                            entry = new AppEntry();
                        } else if (xpp.getName().equals("Id")) {
                            // Moves onto the element's text event so getText returns its content;
                            // numeric fields must hold integer text or parseInt throws.
                            event = xpp.next();
                            entry.setId(Integer
                                    .parseInt(xpp.getText()));
                        } else if (xpp.getName().equals("ParentId")) {
                            event = xpp.next();
                            entry.setParentId(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("Name")) {
                            event = xpp.next();
                            entry.setName(xpp.getText());
                        } else if (xpp.getName().equals("IcoUrl")) {
                            event = xpp.next();
                            entry.setIconUrl(xpp.getText());
                        } else if (xpp.getName().equals("Descripe")) {
                            event = xpp.next();
                            entry.setDescription(xpp.getText());
                        } else if (xpp.getName().equals("GoToUrl")) {
                            event = xpp.next();
                            entry.setGoToUrl(xpp.getText());
                        } else if (xpp.getName().equals("GoToType")) {
                            event = xpp.next();
                            entry.setGoToType(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("PackgeName")) {
                            event = xpp.next();
                            entry.setPackageName(xpp.getText());
                        } else if (xpp.getName().equals("StartName")) {
                            event = xpp.next();
                            entry.setStartName(xpp.getText());
                        } else if (xpp.getName().equals("TitleColor")) {
                            event = xpp.next();
                            entry.setTitleColor(xpp.getText());
                        } else if (xpp.getName().equals("DescripeColor")) {
                            event = xpp.next();
                            entry.setDescriptionColor(xpp.getText());
                        } else if (xpp.getName().equals("StyleNum")) {
                            event = xpp.next();
                            entry.setStyleNum(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("IsHot")) {
                            event = xpp.next();
                            entry.setIsHot(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("IsNew")) {
                            event = xpp.next();
                            entry.setIsNew(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("Effective")) {
                            event = xpp.next();
                            entry.setEffective(Integer.parseInt(xpp
                                    .getText()));
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // An entry is added only when its list element closes, so a truncated last
                        // element is not added.
                        if (xpp.getName().equals("list")) {
                            list.add(entry);
                            entry = null;
                        }
                        // Returning on the section's closing tag hands the parser back to parseXml
                        // positioned right after it.
                        if (xpp.getName().equals("pubcont")) {
                            return list;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // A parse or number error is rethrown, which aborts the whole response in parseXml's
            // catch.
            throw new RuntimeException(e);
        }
        // Reached only if the document ends before the closing pubcont tag; the entries read so
        // far are returned.
        return list;
    }

    /**
     * Same scheme as the news parser for the grid section: adds a Plat field, has no ParentId, and
     * stops at the closing anyway tag.
     */
    public ArrayList<GridEntry> parseAnywayList(XmlPullParser xpp,
                                                ArrayList<GridEntry> list) {
        try {
            GridEntry entry = null;
            while (true) {
                int event = xpp.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        if (xpp.getName().equals("list")) {
                            // Each list element starts a new grid entry; fields before one would
                            // have no entry to fill.
                            entry = new GridEntry();
                        } else if (xpp.getName().equals("Id")) {
                            event = xpp.next();
                            entry.setId(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("Name")) {
                            event = xpp.next();
                            entry.setName(xpp.getText());
                        } else if (xpp.getName().equals("IcoUrl")) {
                            event = xpp.next();
                            entry.setIconUrl(xpp.getText());
                        } else if (xpp.getName().equals("Descripe")) {
                            event = xpp.next();
                            entry.setDescription(xpp.getText());
                        } else if (xpp.getName().equals("Plat")) {
                            event = xpp.next();
                            entry.setPlat(xpp.getText());
                        } else if (xpp.getName().equals("GoToUrl")) {
                            event = xpp.next();
                            entry.setGoToUrl(xpp.getText());
                        } else if (xpp.getName().equals("GoToType")) {
                            event = xpp.next();
                            entry.setGoToType(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("PackgeName")) {
                            event = xpp.next();
                            entry.setPackageName(xpp.getText());
                        } else if (xpp.getName().equals("StartName")) {
                            event = xpp.next();
                            entry.setStartName(xpp.getText());
                        } else if (xpp.getName().equals("TitleColor")) {
                            event = xpp.next();
                            entry.setTitleColor(xpp.getText());
                        } else if (xpp.getName().equals("DescripeColor")) {
                            event = xpp.next();
                            entry.setDescriptionColor(xpp.getText());
                        } else if (xpp.getName().equals("StyleNum")) {
                            event = xpp.next();
                            entry.setStyleNum(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("IsHot")) {
                            event = xpp.next();
                            entry.setIsHot(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("IsNew")) {
                            event = xpp.next();
                            entry.setIsNew(Integer.parseInt(xpp
                                    .getText()));
                        } else if (xpp.getName().equals("Effective")) {
                            event = xpp.next();
                            entry.setEffective(Integer.parseInt(xpp
                                    .getText()));
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (xpp.getName().equals("list")) {
                            list.add(entry);
                            entry = null;
                        }
                        if (xpp.getName().equals("anyway")) {
                            // Returning here leaves the parser just after the section for parseXml
                            // to continue.
                            return list;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Errors propagate to parseXml, which stops parsing the rest of the response.
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Reads banner items with lower-case tag names until the closing bannercont tag; unlike the
     * list parsers, errors are only printed and the items read so far are returned.
     */
    public ArrayList<AdItem> parseBannerList(XmlPullParser xpp,
                                             ArrayList<AdItem> list) {
        AdItem item = null;
        try {
            while (true) {
                int event = xpp.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        if (xpp.getName().equals("list")) {
                            // Each list element starts a new banner item, added when the element
                            // closes.
                            item = new AdItem();
                        } else if (xpp.getName().equals("name")) {
                            event = xpp.next();
                            item.setName(xpp.getText());
                        } else if (xpp.getName().equals("imgurl")) {
                            event = xpp.next();
                            item.setImageUrl(xpp.getText());
                        } else if (xpp.getName().equals("gotourl")) {
                            event = xpp.next();
                            item.setGoToUrl(xpp.getText());
                        } else if (xpp.getName().equals("gototype")) {
                            event = xpp.next();
                            item.setGoToType(Integer.parseInt(xpp.getText()));
                        } else if (xpp.getName().equals("effective")) {
                            event = xpp.next();
                            item.setEffective(Integer.parseInt(xpp.getText()));
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (xpp.getName().equals("list")) {
                            list.add(item);
                            item = null;
                        }
                        if (xpp.getName().equals("bannercont")) {
                            return list;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // After an error parseXml continues from wherever the parser stopped, and this partial
            // list still replaces bannerItems.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fills the given item with the image and target URL from the adcont section, returning it at
     * the closing tag; other child tags are ignored and errors leave what was set so far.
     */
    public AdItem parseAdPopup(XmlPullParser xpp, AdItem item) {
        try {
            while (true) {
                int event = xpp.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        if (xpp.getName().equals("imgurl")) {
                            event = xpp.next();
                            item.setImageUrl(xpp.getText());
                        } else if (xpp.getName().equals("gotourl")) {
                            event = xpp.next();
                            item.setGoToUrl(xpp.getText());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if (xpp.getName().equals("adcont")) {
                            return item;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Binds the news entries as rows, choosing description placement by style number, showing a
     * header where the parent id changes and a new or hot badge from the stored copy of the entry.
     */
    class DetectionListAdapter extends BaseAdapter {

        /**
         * Public so onDestroy can clear its cache.
         */
        public ImageLoader imageLoader;
        private Context context;
        private ArrayList<AppEntry> items;

        public DetectionListAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
            this.imageLoader = new ImageLoader(context);
        }

        /**
         * Stores the caller's list itself; the caller notifies the change afterwards.
         */
        public void setItems(ArrayList<AppEntry> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; ids are not stable across reloads.
            return position;
        }

        /**
         * Recycles row views through a holder, so every branch below sets visibility, text and
         * badge explicitly to overwrite values from a previous row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetectionItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.detection_item, null);
                holder = new DetectionItemHolder();
                holder.header = (TextView) convertView
                        .findViewById(R.id.detection_item_header);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.detection_item_icon);
                holder.title = (TextView) convertView
                        .findViewById(R.id.detection_item_title);
                holder.rightDesc = (TextView) convertView
                        .findViewById(R.id.detection_item_des_right);
                holder.belowDesc = (TextView) convertView
                        .findViewById(R.id.detection_item_des_below);
                holder.hotImage = (ImageView) convertView
                        .findViewById(R.id.detection_item_hot_image);
                convertView.setTag(holder);
            } else {
                holder = (DetectionItemHolder) convertView
                        .getTag();
            }
            AppEntry item = items.get(position);
            // Icon paths from the feed are relative and joined to a fixed image prefix.
            imageLoader.displayImage(ApiUrls.IMAGE_URL_PREFIX
                    + item.getIconUrl(), holder.icon);
            holder.title.setText(item.getName());
            // A missing or unparseable color string throws; it is caught, and the title keeps
            // whatever color it had, possibly from a recycled row.
            try {
                holder.title.setTextColor(Color.parseColor(item
                        .getTitleColor()));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Style 1 puts the description below the title; any other value puts it on the right.
            if (item.getStyleNum() == 1) {
                // Both description views are hidden first so a recycled row never shows both.
                holder.rightDesc.setVisibility(View.GONE);
                holder.belowDesc.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getDescription())) {
                    holder.belowDesc.setVisibility(View.VISIBLE);
                    holder.belowDesc
                            .setText(item.getDescription());
                    try {
                        holder.belowDesc.setTextColor(Color.parseColor(item
                                .getDescriptionColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                holder.belowDesc.setVisibility(View.GONE);
                holder.rightDesc.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getDescription())) {
                    holder.rightDesc.setVisibility(View.VISIBLE);
                    holder.rightDesc
                            .setText(item.getDescription());
                    try {
                        holder.rightDesc.setTextColor(Color.parseColor(item
                                .getDescriptionColor()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A header shows when this row's parent id differs from the previous row's; the first
            // row is compared with 0, so it gets a header unless its parent id is 0. With parent
            // ids 3, 3, 5 the header appears on rows 0 and 2.
            if (items.get(position).getParentId() != (position - 1 >= 0 ? items
                    .get(position - 1).getParentId() : 0)) {
                holder.header.setVisibility(View.VISIBLE);
            } else {
                holder.header.setVisibility(View.GONE);
            }
            // Looks up the stored copy by id; the comparisons below need it to be present.
            AppEntry oldEntry = HandlerUtil.dbUtil.findEntry(item.getId());
            // New wins over hot: the new badge shows when the feed's value exceeds the stored one,
            // otherwise the hot badge under the same rule.
            if (item.getIsNew() > oldEntry.getIsNew()) {
                holder.hotImage.setImageResource(R.drawable.detection_new);
            } else if (item.getIsHot() > oldEntry.getIsHot()) {
                holder.hotImage.setImageResource(R.drawable.detection_hot);
            } else {
                // Clears any badge left on a recycled row.
                holder.hotImage.setImageDrawable(null);
            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        class DetectionItemHolder {
            TextView header;
            ImageView icon;
            TextView title;
            TextView rightDesc;
            TextView belowDesc;
            ImageView hotImage;
        }

    }

    /**
     * Shows one page-sized slice of the full grid list, mapping page positions to global indexes
     * with pageIndex * pageSize + position.
     */
    class GridItemAdapter extends BaseAdapter {

        public ImageLoader imageLoader;
        private Context context;
        private List<GridEntry> items;
        int pageSize;
        int pageIndex;

        public GridItemAdapter(Context context, List<GridEntry> items,
                               int pageIndex, int pageSize) {
            this.context = context;
            this.items = new ArrayList<GridEntry>();
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.items = items;
            this.imageLoader = new ImageLoader(context);
        }

        @Override
        public int getCount() {
            // A full page when items remain beyond this page, otherwise the remainder: with 10
            // items and size 8, page 0 has 8 and page 1 has 10 - 8 = 2.
            return (items.size() > (pageIndex + 1) * pageSize ? pageSize
                    : items.size() - pageIndex * pageSize);
        }

        @Override
        public Object getItem(int position) {
            // Page 1, position 0 with size 8 returns global item 8.
            return items.get(pageIndex * pageSize + position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the global index, unique across pages.
            return pageIndex * pageSize + position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.detection_grid_view_item, null);
                holder = new GridItemHolder();
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.detection_item_icon);
                holder.title = (TextView) convertView
                        .findViewById(R.id.detection_item_title);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // Same global index as getItem, so the drawn cell matches the item a tap receives.
            int pos = pageIndex * pageSize + position;
            GridEntry item = items.get(pos);
            // A null icon or name is skipped rather than passed on.
            if (item.getIconUrl() != null) {
                imageLoader.displayImage(ApiUrls.IMAGE_URL_PREFIX + item.getIconUrl(),
                        holder.icon);
            }
            if (item.getName() != null) {
                holder.title.setText(item.getName());
            }

            try {
                // An unparseable color is caught and logged, leaving the title's current color.
                holder.title.setTextColor(Color.parseColor(item.getTitleColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Cached child views of one grid cell.
         */
        class GridItemHolder {
            ImageView icon;
            TextView title;
        }

    }

    /**
     * Pages the prebuilt GridViews, using each view itself as the page key.
     */
    public class GridPagerAdapter extends PagerAdapter {

        private List<GridView> pages;

        public GridPagerAdapter(List<GridView> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view created for this position; the view stays in the list for reuse.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt view and returns it as the key, which isViewFromObject matches by
            // identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return (pages == null ? 0 : pages.size());
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Keys are the page views themselves, so identity comparison is enough.
            return view == object;
        }

    }

}
