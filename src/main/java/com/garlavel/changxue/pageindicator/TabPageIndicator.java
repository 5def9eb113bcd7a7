/*
 * Builds one equal-width TextView tab per page of a ViewPager's adapter and keeps the chosen tab
 * in step with the pager in both directions: a tap on a tab moves the pager, and the pager's page
 * changes come back through onPageSelected to setCurrentItem. The indicator makes itself the
 * pager's page-change listener, so other listeners go through setOnPageChangeListener here, which
 * forwards every callback, while OnTabPageChangedListener hears only selections. setViewPager has
 * to run before notifyDataSetChanged or setCurrentItem, since both read the pager. onDraw paints a
 * thin base line across the whole bottom and then a line or a stretched drawable under the child
 * at mSelectedIndex.
 */
package com.garlavel.changxue.pageindicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavel.changxue.R;

/**
 * 标签页指示器：每页一个标签，平分宽度；选中标签下画一条线（或setBitmapIndicator后画一张图），
 * 未选中的标签下画一条细线
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    /**
     * The pager's only listener slot is taken by this indicator, so an outside listener is kept
     * here and each callback is passed on to it.
     */
    private ViewPager.OnPageChangeListener mListener;
    private OnTabPageChangedListener mTabPageChangedListener;
    /**
     * The tab that onDraw marks; only setCurrentItem writes it.
     */
    private int mSelectedIndex;

    /**
     * textColor is the text colour of unselected tabs, selectedColor is used for both the selected
     * tab's text and its underline, and unselectedColor is the colour of the base line.
     */
    private int textColor, selectedColor, unselectedColor;
    private float textSize;
    /**
     * Heights in pixels, measured up from the bottom edge.
     */
    private int selectedHeight, unSelectedHeight;
    private int tabPaddingLeft, tabPaddingRight, tabPaddingTop, tabPaddingBottom;
    /**
     * Null means the selected tab gets a plain rectangle.
     */
    private Drawable bitmapIndicator;
    /**
     * One Paint is reused by every onDraw and recoloured before each rectangle, so no object is
     * created per frame.
     */
    private final Paint paint = new Paint();

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tabs are laid out in one row and share its width by weight.
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw when it has no background; without this line no underline
        // would ever be drawn.
        setWillNotDraw(false);
        Resources res = getResources();
        // attrs may be null; then each value below falls back to its resource default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator);
        // The default text colour is the unselected colour resource, so unselected text and the
        // base line match unless the layout says otherwise.
        textColor = a.getColor(R.styleable.TabPageIndicator_textColor, res.getColor(R.color.default_tab_indicator_unselected_color));
        textSize = a.getDimension(R.styleable.TabPageIndicator_textSize, res.getDimension(R.dimen.default_tab_indicator_textsize));
        selectedColor = a.getColor(R.styleable.TabPageIndicator_selectedColor, res.getColor(R.color.default_tab_indicator_selected_color));
        unselectedColor = a.getColor(R.styleable.TabPageIndicator_unselectedColor, res.getColor(R.color.default_tab_indicator_unselected_color));
        selectedHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_selectedHeight, res.getDimensionPixelSize(R.dimen.default_tab_indicator_selected_height));
        unSelectedHeight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_unSelectedHeight, res.getDimensionPixelSize(R.dimen.default_tab_indicator_unselected_height));
        tabPaddingLeft = a.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingLeft, res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingleft));
        tabPaddingRight = a.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingRight, res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingright));
        tabPaddingTop = a.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingTop, res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingtop));
        tabPaddingBottom = a.getDimensionPixelSize(R.styleable.TabPageIndicator_paddingBottom, res.getDimensionPixelSize(R.dimen.default_tab_indicator_paddingbottom));
        // The TypedArray must be handed back once reading is done, and nothing reads from it after
        // this point.
        a.recycle();
    }

    /**
     * 选中标签下改画指示图片
     */
    public void setBitmapIndicator() {
        // Nothing resets this drawable, so once it is set the selected tab keeps the image for the
        // life of the view.
        bitmapIndicator = getResources().getDrawable(R.drawable.indicator_arrow);
        // Replaces the selected height read from attributes, so the drawable is drawn at its own
        // height.
        selectedHeight = getResources().getDimensionPixelSize(R.dimen.default_tab_indicator_bitmap_selected_height);
        invalidate();
    }

    public void setOnTabPageChangeListener(OnTabPageChangedListener listener) {
        mTabPageChangedListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing, which avoids rebuilding the tabs.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches the old pager so its page changes stop reaching this indicator.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        // Any later call to the pager's own setOnPageChangeListener would replace this indicator
        // and stop the tabs from following.
        view.setOnPageChangeListener(this);
        // The pager must already have its adapter, because the rebuild reads its count and titles.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The pager is attached first, because setCurrentItem calls it.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from nothing each time, so any view added to this layout by other code
        // is removed.
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A copy per iteration, so each click handler keeps its own page index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // getDimension has already turned textSize into pixels; the default sp unit would
            // scale it a second time.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setPadding(tabPaddingLeft, tabPaddingTop, tabPaddingRight, tabPaddingBottom);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the row evenly: three tabs in 900 px get 300 px
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the tab of the page the pager already shows.
        setCurrentItem(mViewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        // Stored first, so that onDraw and any re-entry through onPageSelected see the new index.
        mSelectedIndex = item;
        // If the pager changes page, it calls onPageSelected, which calls this method again with
        // the same index.
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // The selected state also lets state-list backgrounds on the tab react.
            tab.setSelected(i == item);
            // An index with no tab matches nothing, so every tab shows textColor and onDraw draws
            // only the base line.
            tab.setTextColor(i == item ? selectedColor : textColor);
        }
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Stores the outside listener; passing null stops forwarding.
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Pass-through only; the tabs change on selection, not while scrolling.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are restyled before either listener runs, so a listener sees the new selection
        // already drawn.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
        // Only selections reach this listener, never scroll events.
        if (mTabPageChangedListener != null) {
            mTabPageChangedListener.onTabPageChanged(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Full-width base line, drawn first so the selected marker covers it under the chosen tab.
        paint.setColor(unselectedColor);
        // With a height of 96 and unSelectedHeight 2, this fills rows 94 to 96 across the whole
        // width.
        canvas.drawRect(0, height - unSelectedHeight, getWidth(), height, paint);
        // getChildAt gives null for an index outside the tabs, for example before any tabs exist.
        View selected = getChildAt(mSelectedIndex);
        if (selected == null) {
            return;
        }
        if (bitmapIndicator != null) {
            // The drawable is stretched to the tab's width and to selectedHeight, whatever its own
            // size.
            bitmapIndicator.setBounds(selected.getLeft(), height - selectedHeight, selected.getRight(), height);
            bitmapIndicator.draw(canvas);
        } else {
            paint.setColor(selectedColor);
            // With a height of 96 and selectedHeight 6, the rectangle spans rows 90 to 96 from the
            // tab's left edge to its right.
            canvas.drawRect(selected.getLeft(), height - selectedHeight, selected.getRight(), height, paint);
        }
    }

    /**
     * Called with the new page index after the tabs have been restyled.
     */
    public interface OnTabPageChangedListener {
        public void onTabPageChanged(int index);
    }
}
