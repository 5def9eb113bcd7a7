/*
 * Shows a looping carousel of course items in a ViewPager, with a row of dot indicators beneath
 * it, and advances it on a timer. setTopData is the entry point: it installs or refreshes the
 * adapter, rebuilds one dot per item, jumps to a start position far from zero and starts the
 * timer. A single-thread scheduler bumps currentIndex every few seconds and posts to a Handler,
 * which calls setCurrentItem on the thread that built the view. The page listener then writes the
 * shown position back into currentIndex and moves the focused dot. Both writers lock on the
 * ViewPager to keep currentIndex updates ordered.
 */
package com.garlavel.changxue.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.TopViewPagerAdapter;
import com.garlavel.changxue.model.CourseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Inflates its layout into itself in every constructor, so viewPager and the container exist
 * before any public method runs.
 */
public class TopViewPager extends RelativeLayout {

    private ViewPager viewPager;

    private Context mContext;

    private RelativeLayout viewpagerContainer;//触摸事件转发给ViewPager

    private TopViewPagerAdapter viewPagerAdapter;

    /**
     * Holds the list last passed to setTopData by reference; onPageSelected takes its size to map
     * pager positions to dots, so it must not be empty once pages are shown.
     */
    public List<CourseModel> dataList = new ArrayList<CourseModel>();

    // 图片轮播定时器
    private ScheduledExecutorService scheduledExecutorService;

    // 切换当前显示的图片
    private Handler handler = new Handler() {
        // Runs on the thread whose Looper created this Handler, so the timer thread never touches
        // the view itself; it reads currentIndex as SlideShowTask left it.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentIndex);// 切换当前显示的图片
        }

        ;
    };

    // 当前索引
    private int currentIndex = 0;

    /**
     * 是否自动播放
     */
    private static final boolean isAutoPlay = true;


    /**
     * One ImageView per data item, indexed by item position and rebuilt on each setTopData with a
     * non-empty list.
     */
    private ImageView[] indicatorDotImgs;//底部小点

    /**
     * 图片轮播间隔时间
     */
    private static final int TIME_INTERVAL = 5;

    public TopViewPager(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public TopViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

    public TopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Attaching to this view directly is what lets the findViewById calls below find the pager
        // and the container.
        LayoutInflater.from(mContext).inflate(R.layout.ui_viewpager_top, this, true);
        viewPager = (ViewPager) findViewById(R.id.ui_viewpager_top);
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        viewpagerContainer = (RelativeLayout) findViewById(R.id.viewpager_container);

        // Returning the pager's own result means the container consumes a touch only when the
        // pager does.
        viewpagerContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * 显示数据在ViewPager
     */
    public void setTopData(List<CourseModel> dataList) {
        // Keeps the caller's list itself, not a copy; the adapter is given the same reference
        // below.
        this.dataList = dataList;

        // The first call creates and attaches the adapter; later calls only hand the new list to
        // the existing adapter, so the pager keeps one adapter for its lifetime.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new TopViewPagerAdapter(mContext, dataList);
            viewPager.setAdapter(viewPagerAdapter);
            viewPagerAdapter.refresh();
        } else {
            viewPagerAdapter.setTopData(dataList);
        }

        //底部小点初始化处理
        initIndicatorDot();

        //默认显示位置为中间位置,视为放大倍数
        currentIndex = dataList.size() * 50;
        // Multiplying by 50 places the start well away from position 0 so the user can swipe
        // backward; with 4 items this jumps to 200 without animation, and 200 % 4 = 0 selects the
        // first dot. An empty list gives 0.
        viewPager.setCurrentItem(currentIndex, false);

        // isAutoPlay is a constant true, so every call restarts the timer.
        if (isAutoPlay) {
            // 切换当前显示的图片
            startPlay();
        }
    }

    /**
     * 底部小点初始化处理
     */
    private void initIndicatorDot() {
        // A null or empty list leaves the existing dots and the array as they were.
        if (dataList != null && dataList.size() != 0) {
            LinearLayout ly_dot = (LinearLayout) findViewById(R.id.ui_top_page_dot_ly);
            // Clears dots from any earlier call so the row matches the new list length.
            ly_dot.removeAllViews();

            indicatorDotImgs = new ImageView[dataList.size()];

            for (int i = 0; i < dataList.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                // Size and margin are raw pixels, so dot size and spacing vary with screen
                // density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
                lp.rightMargin = 10;
                imageView.setLayoutParams(lp);

                indicatorDotImgs[i] = imageView;

                //默认显示第一幅
                if (i == currentIndex) {
                    // Compared against currentIndex before setTopData moves it; on the first call
                    // that is 0, so dot 0 starts focused.
                    indicatorDotImgs[i].setImageResource(R.drawable.ic_dot_focused);
                } else {
                    indicatorDotImgs[i].setImageResource(R.drawable.ic_dot_normal);
                }

                ly_dot.addView(indicatorDotImgs[i]);

            }
        }
    }

    /**
     * Returns the pager position, not the item index; take it modulo dataList.size() to get the
     * item.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 执行轮播图切换任务
     */
    public void startPlay() {
        // Shutting down any earlier scheduler first keeps a single timer running when setTopData
        // or startPlay is called again.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes TIME_INTERVAL seconds after starting, then one every
        // TIME_INTERVAL seconds at a fixed rate.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), TIME_INTERVAL, TIME_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * 停止轮播图切换任务
     */
    public void stopPlay() {
        // The scheduler exists only after startPlay has run; shutdown stops new ticks from
        // starting, and a later startPlay creates a fresh scheduler.
        scheduledExecutorService.shutdown();
    }

    /**
     * 是否已经关闭
     */
    public boolean isShutDown() {
        // Reports false for an empty list without touching the scheduler; otherwise the result is
        // the scheduler's own shutdown state, which both remaining branches return.
        if (dataList.size() == 0) {
            return false;
        } else if (scheduledExecutorService.isShutdown()) {
            return true;
        }
        return scheduledExecutorService.isShutdown();
    }

    /**
     * 轮播切换任务
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            // Runs on the scheduler thread; the increment happens under the same lock
            // onPageSelected uses, and the message hands the actual page change to the Handler's
            // thread.
            synchronized (viewPager) {
                currentIndex++;
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Shadows the outer constant; it records whether the last scroll began settling (true) or
         * was a user drag (false).
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                    isAutoPlay = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                    }
                    else if (viewPager.getCurrentItem() == 0) {
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 改变索引
            for (ImageView indicatorDotImg : indicatorDotImgs) {
                indicatorDotImg.setImageResource(R.drawable.ic_dot_normal);
            }

            // Pager positions run past the item count, so the remainder picks the dot; position
            // 203 with 4 items focuses dot 3.
            indicatorDotImgs[position % dataList.size()].setImageResource(R.drawable.ic_dot_focused);
            synchronized (viewPager) {
                // Syncs currentIndex with user swipes so the next timer tick continues from the
                // page actually shown.
                currentIndex = position;
            }
        }
    }
}
