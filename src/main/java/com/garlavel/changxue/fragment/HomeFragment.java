/*
 * Builds the home page from two posts through the same API helper: one fills a TopViewPager banner
 * and the other a grid of courses, and both share a single ViewLoading. initView sets up the
 * grid's adapter and click listener before the requests go out, so results land in views that are
 * ready. A grid tap passes the course model, serialized, to CourseDetailActivity. The banner's
 * auto-play is stopped when the view is destroyed.
 */
package com.garlavel.changxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.adapter.HomeGridViewAdapter;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.ui.TopViewPager;
import com.garlavel.changxue.ui.ViewLoading;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页：顶部轮播的推荐课程，下面是推荐课程的网格；点击进入课程详情
 */
public class HomeFragment extends BaseFragment {
	private static final String TAG = "HomeFragment";
	private View homeLayout;
	private Context mContext;
	private TopViewPager topViewPager;
	private GridView home_gv;
	private HomeGridViewAdapter homeGridViewAdapter;
	private ViewLoading viewLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeLayout = inflater.inflate(R.layout.frg_home, null);
		mContext = getActivity();
		initView();
		return homeLayout;
	}

	private void initView() {
		viewLoading = (ViewLoading) homeLayout.findViewById(R.id.home_frg_viewloading);
		topViewPager = (TopViewPager) homeLayout.findViewById(R.id.home_top_viewPager);
		home_gv = (GridView) homeLayout.findViewById(R.id.home_gv);
		homeGridViewAdapter = new HomeGridViewAdapter(mContext, new ArrayList<CourseModel>());
		home_gv.setAdapter(homeGridViewAdapter);
		home_gv.setOnItemClickListener(itemClickListener);
		// Both requests run at the same time. The first success hides the shared loading view, and
		// any failure switches it to the failure state, whatever the other request does.
		getCourseList(ApiCodeEnum.HOME_COURSE_ADVISTER);
		getCourseList(ApiCodeEnum.COURSE_NODE_LIST);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// As with the banner, the resource_* fields are copied into name and image for the
			// detail screen.
			CourseModel course = homeGridViewAdapter.getDataList().get(position);
			course.setName(course.getResource_name());
			course.setImage(course.getResource_image());
			Intent intent = new Intent(mContext, CourseDetailActivity.class);
			Bundle bundle = new Bundle();
			// The detail screen receives the whole course under this key.
			bundle.putSerializable("com.garlavel.changxue.CourseModel", course);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	};

	/**
	 * 轮播(HOME_COURSE_ADVISTER)或推荐网格(COURSE_NODE_LIST)的课程
	 */
	private void getCourseList(final ApiCodeEnum api) {
		viewLoading.showLoading();
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(api);
		// Every request sends the same fixed site_id.
		req.put("site_id", "54c9f19cd2302836d1a3a735");
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				viewLoading.hideLoading();
				try {
					// Only returncode "000000" counts as success. Any other code shows the
					// server's returnmessage as a toast.
					if (response.getString("returncode").equals("000000")) {
						// The record array is turned back into text so fastjson can map it onto
						// CourseModel objects.
						List<CourseModel> list = JSON.parseArray(response.getJSONArray("record").toString(), CourseModel.class);
						if (api == ApiCodeEnum.HOME_COURSE_ADVISTER) {
							// An empty banner list is never handed over: it has nothing to show
							// or rotate.
							if (!list.isEmpty()) {
								topViewPager.setTopData(list);
							}
						} else {
							// The grid's list is replaced, not appended to, so a repeated request
							// shows only the latest courses.
							homeGridViewAdapter.setDataList(list);
							homeGridViewAdapter.notifyDataSetChanged();
						}
					} else {
						Helper.showToast(mContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the loading view was already hidden
					// above.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.i("onFailure-->statusCode", "" + statusCode);
				viewLoading.showFailure();
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			}
		});
	}

	@Override
	public void onDestroyView() {
		// The test is on dataList, which this fragment fills only with a non-empty banner list.
		if (!topViewPager.dataList.isEmpty()) {
			topViewPager.stopPlay();
		}
		super.onDestroyView();
	}
}
