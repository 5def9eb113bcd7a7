/*
 * Supplies guide pages to a ViewPager from three parallel arrays holding an image resource, a big
 * title and a small title for each page. instantiateItem looks up the pager's child at index
 * position and inflates and adds a new page only when none is there. The start button on a page
 * shows only on the last one and calls XGuideListener.goHome. destroyItem does nothing, so added
 * pages stay in the pager. getItemPosition returns POSITION_NONE, so a data change makes the pager
 * instantiate every page again.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavel.changxue.R;

public class GuidePagerAdapter extends PagerAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private int[] guideImgs;
	private String[] bigTitles;
	private String[] smallTitles;
	
	public GuidePagerAdapter(Context mContext, int[] guideImgs,String[] bigTitles,String[] smallTitles) {
		super();
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.guideImgs = guideImgs;
		this.bigTitles = bigTitles;
		this.smallTitles = smallTitles;
	}
	
	private XGuideListener xGuideListener;
	
	public void setxGuideListener(XGuideListener xGuideListener) {
		this.xGuideListener = xGuideListener;
	}
	
	public static interface XGuideListener {
		public void goHome();
	}

	public int getCount() {
		// The page count comes only from guideImgs, so bigTitles and smallTitles must be at least
		// as long or binding throws an index error.
		return guideImgs != null ? guideImgs.length : 0;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as changed, so notifyDataSetChanged re-runs
		// instantiateItem and rebinds text and images.
		return POSITION_NONE;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = ((ViewPager) container).getChildAt(position);
		Holder holder;
		if(view == null) {
			view = mInflater.inflate(R.layout.item_guide, null);
			holder = new Holder();
			holder.guide_img = (ImageView) view.findViewById(R.id.item_guide_img);
			holder.guide_title_big = (TextView) view.findViewById(R.id.item_guide_title_big);
			holder.guide_title_small = (TextView) view.findViewById(R.id.item_guide_title_small);
			holder.guide_start_home_btn = (Button) view.findViewById(R.id.guide_start_home_btn);
			// The listener is attached once when the page is inflated; reused pages keep it and
			// call whichever listener is set at click time.
			holder.guide_start_home_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (xGuideListener != null) {
						xGuideListener.goHome();
					}
				}
			});
			view.setTag(holder);
			((ViewPager) container).addView(view);
		}else {
			holder = (Holder) view.getTag();
		}
		holder.guide_img.setImageResource(guideImgs[position]);
		holder.guide_title_big.setText(bigTitles[position]);
		holder.guide_title_small.setText(smallTitles[position]);
		// With three images only position 2 shows the start button; every other page hides it with
		// GONE.
		if(position == getCount()-1) {
			holder.guide_start_home_btn.setVisibility(View.VISIBLE);
		}else {
			holder.guide_start_home_btn.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// Returning null and ignoring restoreState means the adapter saves no state for the pager
		// to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	
	@Override
	public void finishUpdate(View container) {
		
	}
	
	final class Holder{
		ImageView guide_img;
		TextView guide_title_big;
		TextView guide_title_small;
		Button guide_start_home_btn;
	}

}
