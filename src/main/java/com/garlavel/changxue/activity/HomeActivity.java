/*
 * Hosts three bottom tabs whose fragments are created on first selection and afterwards only
 * hidden and shown, so each tab keeps its state while the activity lives. setTabSelection is the
 * one path for switching: it swaps fragments in a single transaction, repaints every tab's icon
 * and text, and passes the chosen tab's label to setActionBar, which sets the title and whether
 * search shows.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavel.changxue.R;
import com.garlavel.changxue.fragment.HomeFragment;
import com.garlavel.changxue.fragment.MyFragment;
import com.garlavel.changxue.fragment.SelectFragment;
import com.garlavel.changxue.ui.TitleView;

/**
 * 首页：底部三个标签（首页、选课、我的），点击切换显示的标签页；标题栏的搜索进入搜索页
 */
public class HomeActivity extends FragmentActivity {

    /**
     * Parallel arrays indexed by tab number: entry i of each belongs to the same tab, so all must
     * keep the same length and order.
     */
    private static final int[] TAB_LAYOUTS = {R.id.homePage_layout, R.id.courseSelect_layout, R.id.my_layout};
    private static final int[] TAB_IMAGES = {R.id.home_image, R.id.select_image, R.id.my_image};
    private static final int[] TAB_TEXTS = {R.id.home_text, R.id.select_text, R.id.my_text};
    private static final int[] TAB_ICONS_NORMAL = {R.drawable.bm_home_normal, R.drawable.bm_select_normal, R.drawable.bm_my_normal};
    private static final int[] TAB_ICONS_ACTIVE = {R.drawable.bm_home_active, R.drawable.bm_select_active, R.drawable.bm_my_active};

    private ActionBar mActionBar;
    private TitleView titleView;
    /**
     * -1 means no tab is shown yet, so the first selection has nothing to hide.
     */
    private int currentTab = -1;
    /**
     * Slots fill lazily; a null entry means that tab's fragment has never been added.
     */
    private Fragment[] tabFragments = new Fragment[TAB_LAYOUTS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_home);
        initTitleView();
        for (int layoutId : TAB_LAYOUTS) {
            findViewById(layoutId).setOnClickListener(tabClickListener);
        }
        // Starting on the first tab also sets the initial title.
        setTabSelection(0);
    }

    private void initTitleView() {
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setBackEnabled(false);
        titleView.setShareBtnEnabled(false);
        titleView.setCollectBtnEnabled(false);
        titleView.setOnTitleViewListener(titleViewListener);

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
    }

    /**
     * Actionbar的设置，"我的"标签不显示标题和搜索
     */
    public void setActionBar(String tag) {
        titleView.setSearchEnabled(true);
        titleView.setTitle(tag);
        // The tab text is compared with the fg_my string, so the two must match for the my tab to
        // clear the title and hide search.
        if (TextUtils.equals(tag, getString(R.string.fg_my))) {
            titleView.setTitle("");
            titleView.setSearchEnabled(false);
        }
    }

    private TitleView.TitleViewListener titleViewListener = new TitleView.TitleViewListener() {
        @Override
        public void onRight() {
            // 进入搜索页面
            startActivity(new Intent(getApplicationContext(), SearchActivity.class));
        }

        @Override
        public void ondown() {
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the clicked layout back to its tab index; clicks on other views select nothing.
            for (int i = 0; i < TAB_LAYOUTS.length; i++) {
                if (v.getId() == TAB_LAYOUTS[i]) {
                    setTabSelection(i);
                }
            }
        }
    };

    /**
     * 选中第index个标签，它的标签页第一次显示时创建
     */
    public void setTabSelection(int index) {
        // Re-selecting the open tab does nothing, which avoids an empty transaction and a repeated
        // title update.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(tabFragments[currentTab]);
        }
        if (tabFragments[index] == null) {
            // Index 0 creates HomeFragment, 1 creates SelectFragment, and any other index creates
            // MyFragment.
            tabFragments[index] = index == 0 ? new HomeFragment() : index == 1 ? new SelectFragment() : new MyFragment();
            transaction.add(R.id.content, tabFragments[index]);
        } else {
            transaction.show(tabFragments[index]);
        }
        transaction.commit();
        currentTab = index;
        // Every tab is repainted, not just the old and new ones, so the bar is right even on the
        // first call.
        for (int i = 0; i < TAB_LAYOUTS.length; i++) {
            ((ImageView) findViewById(TAB_IMAGES[i])).setImageResource(i == index ? TAB_ICONS_ACTIVE[i] : TAB_ICONS_NORMAL[i]);
            findViewById(TAB_TEXTS[i]).setSelected(i == index);
        }
        setActionBar(((TextView) findViewById(TAB_TEXTS[index])).getText().toString());
    }
}
