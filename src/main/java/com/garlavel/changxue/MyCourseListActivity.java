/*
 * Shows the signed-in user's courses in a pull-to-refresh list that loads 20 rows per page.
 * Pulling down calls getMyCourseData for page 1 and replaces the adapter's list. Pulling up asks
 * for the page after NUM_COUNT and appends to the list. Each row's progress is the share of its
 * valid days that has passed since the course was added. Tapping a course that has not run out
 * opens CourseDetailActivity with that course.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseListActivity extends Activity implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private ActionBar mActionBar;
	private TitleView titleView;
	private PullToRefreshListView downloadChapterList;
	private Context mAppContext;
	/**
	 * Number of the last page loaded. It starts at 0, becomes 1 after a refresh that returns rows,
	 * and goes up by one for each non-empty page appended.
	 */
	private int NUM_COUNT = 0;
	private MyCourseListAdapter myCourseAdapter;
	private LinearLayout nil_layout;
	private TextView nil_goto_dosomeing;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_course_list);
		mAppContext = getApplicationContext();
		initView();
		// 从后台获取数据，初始化页面
		getMyCourseData(1, false);

		// The adapter starts with an empty mutable list, so addData can append to it.
		myCourseAdapter = new MyCourseListAdapter(mAppContext, new ArrayList<CourseModel>());
		// BOTH turns on pull-down and pull-up, which call the two OnRefreshListener2 methods
		// below.
		downloadChapterList.setMode(PullToRefreshBase.Mode.BOTH);
		downloadChapterList.setAdapter(myCourseAdapter);
		downloadChapterList.setOnItemClickListener(this);
		initPullRefreshHeader();

	}

	/**
	 * Sets the hint texts for the top (pull-down) and bottom (pull-up) loading layouts and
	 * registers this activity as the refresh listener.
	 */
	private void initPullRefreshHeader() {
		ILoadingLayout startLabels = downloadChapterList
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = downloadChapterList.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

		downloadChapterList.setOnRefreshListener(this);
	}

	private void initView() {
		// 初始化actionbar
		mActionBar = getActionBar();
		// 设置自定义标题栏
		titleView = new TitleView(this);
		titleView.setTitle("我的课程");
		titleView.setBackEnabled(true);
		mActionBar.setTitle("");
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);
		downloadChapterList = (PullToRefreshListView) findViewById(R.id.course_listview);
		nil_layout = (LinearLayout) findViewById(R.id.nil_layout);
		nil_goto_dosomeing = (TextView) findViewById(R.id.nil_goto_dosomeing);
		nil_goto_dosomeing.setOnClickListener(this);

	}

	/**
	 * start is the page number to request. isUp chooses between appending the result and replacing
	 * the list.
	 */
	public void getMyCourseData(int start, final boolean isUp) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
				ApiCodeEnum.USER_RESOURCE_LIST);
		req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
		req.put("resource_type", "[0,1,2]");
		req.put("site_id", "54c9f19cd2302836d1a3a735");
		req.put("roles", "[1]");
		req.put("page", start);
		req.put("limit", 20);

		// The sign is an MD5 of the API code, the request parameters so far and the app key. It is
		// computed before "sign" is put, so the sign is not part of its own input.
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
				req.toString(), "YOUR_APP_KEY");
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any other returncode shows the server's returnmessage and leaves the list as
					// it was.
					if (response.getString("returncode").equals("000000")) {
						List<CourseModel> tempData = JSON.parseArray(
								response.getJSONArray("record").toString(),
								CourseModel.class);
						// Appending adds to the adapter's list, which starts empty.
						if (isUp) {
							if (tempData.size() > 0) {
								myCourseAdapter.addData(tempData);
								NUM_COUNT++;
							} else {
								// 数据为空时，返回信息提示已经全部加载
								Helper.showToast(mAppContext, "已加载全部数据");
							}
						} else {
							if (tempData.size() > 0) {
								myCourseAdapter.setMyCourseList(tempData);
								// A refresh with data restarts paging at page 1. An empty refresh
								// empties the list and keeps the page count.
								NUM_COUNT = 1;
							} else {
								myCourseAdapter.setMyCourseList(tempData);
								// 数据为空时，提示暂时无数据
								Helper.showToast(mAppContext, "暂无数据");
							}
						}

						// The empty view depends on the adapter's whole list, not on this
						// response, so an empty page while paging keeps the earlier rows visible.
						if (myCourseAdapter.getMyCourseList() == null
								|| myCourseAdapter.getMyCourseList().size() == 0) {
							nil_layout.setVisibility(View.VISIBLE);
						} else {
							nil_layout.setVisibility(View.GONE);
						}
					} else {
						Helper.showToast(mAppContext,
								response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every success path, including a JSONException, so the loading
				// indicator always stops.
				downloadChapterList.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Helper.showToast(mAppContext, "请求服务器失败，请检查网络或服务器！");
				// A failed request leaves the list and NUM_COUNT unchanged.
				downloadChapterList.onRefreshComplete();
			}

		});

	}

	/**
	 * 课程列表项的视图缓存
	 * 
	 */
	public class MyCourceHolder {
		TextView myCourseHasDone;
		TextView myCourseEffective;
		TextView myCourseLength;
		TextView myCourseName;
		ImageView myCoursePic;
		ProgressBar myCoursepb;
	}

	/**
	 * Holds the course list shown by the ListView. setMyCourseList swaps in a new list and addData
	 * appends to the current one. Both then call notifyDataSetChanged so the rows redraw.
	 */
	private class MyCourseListAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final Context mContext;
		private List<CourseModel> myCourseList;

		public List<CourseModel> getMyCourseList() {
			return myCourseList;
		}

		public void setMyCourseList(List<CourseModel> myCourseList) {
			this.myCourseList = myCourseList;
			notifyDataSetChanged();
		}

		/**
		 * Needs a non-null list. The current list is either the one from the constructor or a list
		 * parsed from a response.
		 */
		public void addData(List<CourseModel> data) {
			myCourseList.addAll(data);
			notifyDataSetChanged();
		}

		private MyCourseListAdapter(Context context,
				List<CourseModel> myCourseList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			this.myCourseList = myCourseList;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return myCourseList == null ? 0 : myCourseList.size();
		}

		@Override
		public Object getItem(int i) {
			return myCourseList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			// The list is not checked for null here. getCount returns 0 for a null list, so the
			// ListView asks for no rows.
			final CourseModel myCourse = myCourseList.get(i);
			final MyCourceHolder holder;

			// A recycled row already has its holder in its tag, so the findViewById lookups run
			// once per inflated row.
			if (view == null) {
				view = mInflater.inflate(R.layout.my_course_item, null);
				holder = new MyCourceHolder();
				holder.myCoursePic = (ImageView) view
						.findViewById(R.id.my_course_pic);
				holder.myCourseName = (TextView) view
						.findViewById(R.id.my_course_name);
				holder.myCourseLength = (TextView) view
						.findViewById(R.id.my_course_length);
				holder.myCourseEffective = (TextView) view
						.findViewById(R.id.my_course_effective);
				holder.myCourseHasDone = (TextView) view
						.findViewById(R.id.my_course_hasdone);
				holder.myCoursepb = (ProgressBar) view
						.findViewById(R.id.my_course_pb);
				view.setTag(holder);
			} else {
				holder = (MyCourceHolder) view.getTag();
			}

			String imgUrl = Helper.getImageUrl(myCourse.getImage());

			BaseApp.getInstance()
					.getImageLoader()
					.displayImage(imgUrl, holder.myCoursePic,
							BaseApp.getInstance().getOptions_list());

			holder.myCourseName.setText(myCourse.getName());

			holder.myCourseLength.setText("课时：" + myCourse.getClass_hour());
			holder.myCourseEffective.setText("有效期" + myCourse.getValid_data()
					+ "天");
			// 按已用天数占有效期的比例计算进度，最多100%
			Calendar c = Calendar.getInstance();
			long nowTime = c.getTimeInMillis();
			long num = myCourse.getAdd_time_int();
			int day = myCourse.getValid_data();
			if (myCourse.getValid_data() != 0) {
				// Both times are in seconds, because nowTime is divided by 1000. For example, 15
				// days elapsed with 30 valid days gives 15·86400·100 / (86400·30) = 50. Integer
				// division truncates the result.
				long progress = ((nowTime / 1000) - num) * 100 / (86400 * day);
				if (progress >= 100) {
					progress = 100;
				}
				System.out.println(progress);
				holder.myCourseHasDone.setText("进度：" + progress + "%");
				// At 0% the bar is still set to 1, so it never shows as empty.
				if (progress == 0) {
					holder.myCoursepb.setProgress(1);
				} else {
					// progress is capped at 100 just above, so converting it through a string to
					// an int keeps its value.
					holder.myCoursepb.setProgress(Integer.parseInt(progress
							+ ""));
				}
			} else {
				// A valid-day count of 0 is shown as 0% and skips the division.
				holder.myCourseHasDone.setText("进度：0%");
				holder.myCoursepb.setProgress(1);
			}

			return view;
		}
	}

	/**
	 * Opens the course detail screen unless the course has run out, using the same elapsed-time
	 * ratio as the row progress.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击跳转到课程详情activity
		CourseModel course = myCourseAdapter.getMyCourseList().get(position - 1);
		// 判断课程过期。如果已经过期，提示课程已过期，无法进入用户学习中心
		Calendar c = Calendar.getInstance();
		long nowTime = c.getTimeInMillis();
		long num = course.getAdd_time_int();
		long progress = 0;
		// When valid days are 0, progress stays 0, so such courses always open.
		if (course.getValid_data() != 0) {
			// This is the same ratio as in getView, only divided in steps. 31 days elapsed with 30
			// valid days gives 103, which counts as expired.
			progress = (nowTime / 1000 - num) * 100 / 24 / 3600
					/ course.getValid_data();
		}
		if (progress >= 100) {
			Helper.showToast(mAppContext, "课程已过期");
		} else {
			Intent intent = new Intent(mAppContext, CourseDetailActivity.class);
			Bundle bundle = new Bundle();
			// The course is passed as a Serializable under this key. The detail activity must read
			// it with the same key.
			bundle.putSerializable("com.garlavel.changxue.CourseModel", course);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 刷新一页
		getMyCourseData(1, false);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 加载下一页
		getMyCourseData(NUM_COUNT + 1, true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nil_goto_dosomeing:
			// The link in the empty-state layout closes this screen.
			finish();
			break;

		default:
			break;
		}
	}
}
