/*
 * Shows a banner carousel that cycles through AdItem entries, built either from a caller's list or
 * from drawable ids, and keeps a row of indicator dots in step with the visible page. Callers set
 * the items, then call setupViews to inflate the layout, create one dot per item and attach the
 * adapter, and only then startAutoPlay, because the handler needs the pager that setupViews finds.
 * The adapter reports Integer.MAX_VALUE pages and maps each position onto the items by modulo, so
 * the pager can keep moving forward. A scheduler thread advances currentPosition every six seconds
 * and hands the page change to the handler, while swipes write the selected page back into the
 * same counter.
 */
package com.galtedex.wewe.wiget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.galtedex.wewe.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import myobfuscated.AdItem;
import myobfuscated.LoginChecker;
import myobfuscated.ImageLoader2;

public class AutoPlayingViewPager extends FrameLayout {

    /**
     * Kept from the constructor; used to build the dot views and the inflater, and passed to the
     * login checks when a page is clicked.
     */
    private Context context;

    /**
     * Created in setupViews and reused by the adapter for every page, so pages can only be
     * instantiated after setupViews has run.
     */
    private LayoutInflater inflater;

    private ViewPager viewPager;

    /**
     * A new single-thread executor is created on every startAutoPlay call; stopAutoPlay shuts down
     * whichever one was created last.
     */
    private ScheduledExecutorService scheduler;

    private List<AdItem> items;

    /**
     * One indicator per item, in item order, so index i of this list matches position % itemCount
     * in the pager.
     */
    private List<View> dotViews;

    // 页面数量
    private int itemCount;

    private OnPageItemClickListener itemClickListener;

    //轮换动画持续时间，毫秒
    private int scrollDuration = 400;

    // 标志是通过list还是imageid构造的数据
    private Boolean fromItemList;

    private String[] imageUrls = { //图片网址数组
            "http://g.hiphotos.baidu.com/imgad/pic/item/a8773912b31bb051be533b24317adab44aede043.jpg",
            "http://g.hiphotos.baidu.com/imgad/pic/item/c75c10385343fbf22c362d2fb77eca8065388fa0.jpg",
            "http://liaoning.sinaimg.cn/2014/1111/U10435P1195DT20141111220802.jpg",
            "http://photocdn.sohu.com/20151124/mp43786429_1448294862260_4.jpeg",
            "http://h.hiphotos.baidu.com/image/pic/item/faedab64034f78f0b00507c97e310a55b3191cf9.jpg"
    };
    private String[] labels = { //各个图片对应文字数组
            "今晚打老虎",
            "今晚打松鼠",
            "今晚打LOL",
            "今晚打DOTA1",
            "今晚打DOTA2",
    };
    /**
     * Raw pager position, not an item index; the scheduler thread increments it and onPageSelected
     * overwrites it with the page the pager landed on.
     */
    private int currentPosition = 0;

    public interface OnPageItemClickListener {
        void onItemClick(int page, String url,String title,int i);
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructed the view, which moves setCurrentItem off the scheduler thread. The message
     * carries no data, so the target page is read from currentPosition when it is handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentPosition);
        }
    };

    public AutoPlayingViewPager(Context context) {
        this(context, null);
    }

    public AutoPlayingViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayingViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Only the dot list is prepared here; the layout and the pager are built later by
        // setupViews.
        initDotViews();
    }

    public void setOnPageItemClickListener(OnPageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    // 用id创建AdItem
    private List<AdItem> buildItems(int[] ids) {
        // Each id becomes an AdItem with only its image resource set here.
        List<AdItem> adItemList = new ArrayList<AdItem>();
        for (int i = 0; i < ids.length; i++) {
            AdItem item = new AdItem();
            item.setImageRes(ids[i]);
            adItemList.add(item);
        }
        return adItemList;
    }

    /**
     * 通过设置资源Id
     *
     * @param resources
     */
    public AutoPlayingViewPager setResourceIds(int[] resources) {
        // A null or empty array keeps the previous items and source flag; itemCount is still
        // recomputed from whatever list is current.
        if (resources != null && resources.length != 0) {

            this.fromItemList = false;
            this.items = buildItems(resources);
        }

        this.itemCount = this.items.size();
        return this;
    }

    /**
     * 通过设置AdItem集合的方式初始化
     *
     * @param items
     */
    public AutoPlayingViewPager setItems(List<AdItem> items) {
        // Same rule as setResourceIds: a null or empty list leaves the current items in place
        // before the count is taken.
        if (items != null && !items.isEmpty()) {

            this.fromItemList = true;
            this.items = items;
        }
        this.itemCount = this.items.size();
        return this;
    }

    /**
     * 设置两图片间切换或者惯性运动的动画的持续时间
     *
     * @param duration 时间，毫秒
     */
    public AutoPlayingViewPager setScrollDuration(int duration) {
        // Read by FixedDurationScroller at the start of every scroll, so a change takes effect on
        // the next page move even after setupViews.
        this.scrollDuration = duration;
        return this;
    }

    public void startAutoPlay() {

        // With the zero initial delay the first task runs at once, so starting from page 0 the
        // banner moves to page 1 immediately rather than after six seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // 立即开始，每隔6s执行一次
        scheduler.scheduleAtFixedRate(new AutoPlayTask(), 0, 6, TimeUnit.SECONDS);
    }

    public void stopAutoPlay() {

        // shutdown prevents further runs, but a message already posted to the handler still moves
        // the page once more.
        scheduler.shutdown();
    }

    boolean autoPlaying = false;

    private void initDotViews() {
        this.dotViews = new ArrayList<View>();
    }

    /**
     * Must follow setItems or setResourceIds, since it returns early while items is empty and
     * itemCount sizes the dot row; the inflated layout has to provide dotLayout and viewPager.
     */
    public void setupViews() {
        if (items == null || items.isEmpty()) {
            Log.d("AutoPlayingViewPager",
                    "init image fail ");
            return;
        }

        this.inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.banner_layout_slideshow, this, true);

        LinearLayout layout = (LinearLayout) findViewById(R.id.dotLayout);
        // Clears any dots already in the inflated layout before one ImageView per item is added.
        layout.removeAllViews();

        ImageView imageView = null;
        // 初始化小圆点
        for (int i = 0; i < this.itemCount; i++) {

            imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, giving 16 px between neighbouring dots.
            params.leftMargin = 8;
            params.rightMargin = 8;

            layout.addView(imageView, params);

            // 存储小圆点
            this.dotViews.add(imageView);
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Swapped in before the adapter is attached, so every page change, including the first
        // automatic one, uses scrollDuration.
        replaceScroller();

        viewPager.setFocusable(true);
        // Keeps two pages on each side of the current one alive; pages further away go through
        // destroyItem and are inflated again when revisited.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new BannerAdapter());

        PageChangeListener pageChangeListener = new PageChangeListener();

        // This listener keeps currentPosition and the dot highlight in step with swipes as well as
        // with automatic moves.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private class AutoPlayTask implements Runnable {

        @Override
        public void run() {
            // The increment and the posting happen on the scheduler thread; the view itself is
            // only touched later in handleMessage.
            synchronized (viewPager) {
                currentPosition++;
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Maps the raw page onto an item index. For example, with 5 items page 12 highlights
            // dot 2, and every other dot is reset to the unchecked image.
            int i = position % itemCount;
            for (int j = 0; j < dotViews.size(); j++) {
                if (j == i) {
                    dotViews.get(i).setBackgroundResource(R.drawable.icon_cricle_check);
                } else {
                    dotViews.get(j).setBackgroundResource(R.drawable.icon_cricle_uncheck);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private void replaceScroller() {
        try {
            // ViewPager keeps its scroller in a private field, reached here by reflection; if the
            // field or access is missing, the exceptions are swallowed and the default scroller
            // and its own timings stay in use.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            FixedDurationScroller scroller = new FixedDurationScroller(
                    viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * ViewPager切换页面时的动画效果持续时间
     */
    class FixedDurationScroller extends Scroller {

        public FixedDurationScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // The duration the pager asks for is ignored in favour of scrollDuration, so smooth
            // page changes and flings all take the same time.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form would otherwise use the Scroller default duration, so it is
            // pinned to scrollDuration too.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // With this count the pager has no practical last page; instantiateItem folds each
            // position back onto the items with modulo.
            return Integer.MAX_VALUE;//实现左滑右滑效果
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // For example, with 3 items position 7 shows item 1.
            final AdItem item = items.get(position % itemCount);
            // Inflated without a parent; the view is attached to the container by addView at the
            // end of this method.
            View view = inflater.inflate(R.layout.banner_item_auto_play_viewpager, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_auto_play);

            // Only items with a link get a click handler, and the page index passed on is the item
            // index, not the raw pager position.
            if (!TextUtils.isEmpty(item.getGoToUrl())) {
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // If the item has effective == 1 (login needed) and the user isn't logged in, the login
                        // screen opens instead of notifying the listener. The listener must be set
                        // before such an item is clicked.
                        if (LoginChecker.isLoggedIn(context) || item.getEffective() != 1) {
                            itemClickListener.onItemClick(position % itemCount, item.getGoToUrl(),item.getName(),item.getGoToType());
                        } else {
                            LoginChecker.showLoginPrompt(context);
                        }
                    }
                });
            }

            // A URL takes priority over a resource id, and an id of 0 means no image is set here.
            if (!TextUtils.isEmpty(item.getImageUrl())) {
                ImageLoader2.getInstance().displayImage(item.getImageUrl(), imageView);
            } else if (item.getImageRes() != 0) {
                imageView.setImageResource(item.getImageRes());
            }
            // The returned view is the key later passed to isViewFromObject and destroyItem.
            container.addView(view);
            return view;
        }
    }
}
