/*
 * Runs a three-page intro pager. Parallel arrays of images, big titles and small titles feed
 * GuidePagerAdapter, and a row of dots below the pager marks the page being shown. The page-change
 * listener moves the focused dot and records currentIndex. The adapter's goHome callback leaves
 * for HomeActivity and closes the guide. initView must run after setContentView, because it looks
 * up the pager and the dot layout.
 */
package com.garlavel.changxue.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.GuidePagerAdapter;
import com.garlavel.changxue.util.Helper;

public class GuideActivity extends BaseActivity {

    private GuidePagerAdapter guideAdapter;
    private ViewPager guidePager;
    /**
     * The three arrays are matched by index, one entry per page, and guide_imgs' length also sets
     * the dot count, so all three must stay the same length.
     */
    private int[] guide_imgs = new int[]{R.drawable.guide01
            , R.drawable.guide02, R.drawable.guide03};
    private String[] guide_big_titles = {"百看不厌", "爱不释手", "学而不倦"};
    private String[] guide_small_titles = {"涵盖10个类别，2000多门优质课程",
            "手机、ipad、电脑同步学习进度",
            "支持视频文档下载、随时随地想学就学"};
    private LinearLayout ly_dot;
    private ImageView[] guideIndicatorDot;
    private int currentIndex = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_guide);
		initView();
	}

    private void initView() {
        ly_dot = (LinearLayout) findViewById(R.id.page_guide_dot_ly);
        guidePager = (ViewPager) findViewById(R.id.viewpager_guide);
        guideAdapter = new GuidePagerAdapter(this, guide_imgs, guide_big_titles, guide_small_titles);
        guideAdapter.setxGuideListener(xGuideListener);
        guidePager.setAdapter(guideAdapter);
        guidePager.setOnPageChangeListener(pageChangeListener);
        initIndicatorDot();
    }

    /**
     * Builds one 24x24 dot with a right margin of 10 for each page, focusing only the dot at
     * currentIndex, which is 0 on the first build.
     */
    private void initIndicatorDot() {
        guideIndicatorDot = new ImageView[guide_imgs.length];
        for (int i = 0; i < guide_imgs.length; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(24, 24);
            lp.rightMargin = 10;
            imageView.setLayoutParams(lp);
            guideIndicatorDot[i] = imageView;
            if (i == currentIndex) {
                guideIndicatorDot[i].setBackgroundResource(R.drawable.guide_dot_focused);
            } else {
                guideIndicatorDot[i].setBackgroundResource(R.drawable.guide_dot_normal);
            }
            ly_dot.addView(guideIndicatorDot[i]);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resets every dot before focusing the selected one; for example, moving from page 0
            // to page 2 leaves dots 0 and 1 normal, focuses dot 2 and sets currentIndex to 2.
            for (ImageView aGuideIndicatorDot : guideIndicatorDot) {
                aGuideIndicatorDot.setBackgroundResource(R.drawable.guide_dot_normal);
            }
            guideIndicatorDot[position].setBackgroundResource(R.drawable.guide_dot_focused);
            currentIndex = position;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    GuidePagerAdapter.XGuideListener xGuideListener = new GuidePagerAdapter.XGuideListener() {
        @Override
        public void goHome() {
            Helper.jump(GuideActivity.this, HomeActivity.class);
            // Finishing after the jump keeps back from returning to the guide.
            finish();
        }
    };
}
