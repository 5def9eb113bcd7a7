/*
 * PagerAdapter over a fixed list of ready-made views, where each page's key object is its view
 * itself. The titles array is indexed in parallel with the views.
 */
package com.garlavel.changxue.pageindicator;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一组View组成的页面，每页有一个标题
 */
public class PageIndicatorAdapter extends PagerAdapter {

    private List<View> views;
    private String[] titles;

    public PageIndicatorAdapter(List<View> views, String[] titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count comes from views alone, so titles needs at least this many entries, or
        // getPageTitle throws for the extra pages.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This check works because instantiateItem returns the view itself as the page's key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each view must have no parent at this point; Android throws when a view that is still
        // attached elsewhere is added.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because every key this adapter hands out is a View.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
