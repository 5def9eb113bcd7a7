package com.garlavel.changxue.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.R;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless carousel: the count is Integer.MAX_VALUE and positions wrap onto the data list by
 * modulo.
 */
public class TopViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private View[][] mPageViews;
	public List<CourseModel> dataList;
	private ArrayList<View> mPageViewList = new ArrayList<View>();

	private DisplayImageOptions options;

	public TopViewPagerAdapter(Context context, List<CourseModel> dataList) {
		this.mContext = context;
		this.dataList = dataList;

		initView();

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_course)
				.showImageForEmptyUri(R.drawable.default_course).showImageOnFail(R.drawable.default_course)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true).considerExifParams(true).build();
	}

	public void initView() {
		if (mInflater == null) {
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// Three full copies of the page views; with n items, position p uses set (p / n) % 3 and
		// index p % n, so the page shown and both its neighbours get different views, even with
		// one item. An empty list gives no pages (see getCount).
		mPageViews = new View[3][];
		mPageViews[0] = new View[dataList.size()];
		mPageViews[1] = new View[dataList.size()];
		mPageViews[2] = new View[dataList.size()];
		for (int i = 0; i < mPageViews.length; i++) {
			for (int j = 0; j < dataList.size(); j++) {
				View view = mInflater.inflate(R.layout.item_viewpager_top, null);
				mPageViews[i][j] = view;
				Log.i("TwoActivity_WY", i + "," + j + "\t");
			}
		}
	}

	/**
	 * Rebuilds both view sets for the new list before notifying the pager.
	 */
	public void setTopData(List<CourseModel> dataList) {
		this.dataList = dataList;

		initView();
		refresh();
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Positions outrun the data size; every index into dataList or mPageViews must be reduced
		// modulo its size, so an empty list has no pages.
		return dataList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public int getItemPosition(Object object) {
		// New data replaces every page, so the pager destroys the old ones.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void startUpdate(View container) {

	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view that instantiateItem has already moved to another position stays.
		if ((Integer) ((View) object).getTag() == position)
			container.removeView((View) object);

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// three rotating sets of views so neighbouring pages never share one view
		View topViewPagerItem = mPageViews[(position / dataList.size()) % 3][position % dataList.size()];
		topViewPagerItem.setOnClickListener(this);
		// The raw pager position is stored; onClick reduces it modulo the list size.
		topViewPagerItem.setTag(position);
		ImageView imageView = (ImageView) topViewPagerItem.findViewById(R.id.item_top_view_pager_img);
		String imgUrl = Helper.getOriginalImageUrl(dataList.get(position % dataList.size()).getResource_image());
		
		BaseApp.getInstance().getImageLoader().displayImage(imgUrl, imageView,BaseApp.getInstance().getOptions_one());

		// The same view object is added again whenever its slot returns; a jump far away (as to the
		// middle start position) can reach it while its old position is still attached.
		if (topViewPagerItem.getParent() != null)
			container.removeView(topViewPagerItem);
		container.addView(topViewPagerItem, 0);
		return topViewPagerItem;
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public void onClick(View v) {
		Intent intent =new Intent(mContext,CourseDetailActivity.class);
		Bundle bundle=new Bundle();
		int position=(Integer)v.getTag();
		
		CourseModel course=dataList.get(position%dataList.size());
		// Copies resource name and image into name and image on the shared model before it is
		// passed to the detail screen.
		course.setName(course.getResource_name());
		course.setImage(course.getResource_image());
	   
		bundle.putSerializable( "com.garlavel.changxue.CourseModel",course);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	
	}
}
