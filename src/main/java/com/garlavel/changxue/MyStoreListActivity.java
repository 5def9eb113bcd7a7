/*
 * Lists the signed-in user's saved courses in a pull-to-refresh list, loading 20 per page from the
 * STORE_COURSE_LIST API. Pulling down reloads page 1 and replaces the rows, while pulling up
 * requests page NUM_COUNT + 1 and appends it. NUM_COUNT counts the non-empty pages loaded. Tapping
 * a row opens that course's detail screen, and an empty-state layout with a close button shows
 * whenever the adapter holds no rows.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.adapter.CourseAdapter;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的课程
 * 
 */
public class MyStoreListActivity extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	/**
	 * The application context is used for the adapter, toasts and the detail intent.
	 */
	private Context mAppContext;

	private CourseAdapter courseAdapter;
	private PullToRefreshListView downloadChapterList;

	private ActionBar mActionBar;
	private TitleView titleView;
	/**
	 * Pages shown so far: reset to 1 by a non-empty reload, incremented by each non-empty append;
	 * an empty page leaves it unchanged.
	 */
	private int NUM_COUNT = 0;

	private TextView nil_goto_dosomeing;
	private LinearLayout nil_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_store_list);
		mAppContext = getApplicationContext();
		initView();
		getMyStoreData(1, false);//获取数据并设置
		courseAdapter = new CourseAdapter(mAppContext, new ArrayList<CourseModel>());
		// BOTH turns on pull-down reload and pull-up paging, routed to this activity once
		// initPullRefreshHeader registers it.
		downloadChapterList.setMode(PullToRefreshBase.Mode.BOTH);
		downloadChapterList.setAdapter(courseAdapter);
		downloadChapterList.setOnItemClickListener(this);
		//初始化刷新头部尾部
		initPullRefreshHeader();
	}
	//初始化刷新头部尾部
	private void initPullRefreshHeader(){
		ILoadingLayout startLabels = downloadChapterList.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = downloadChapterList.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
		downloadChapterList.setOnRefreshListener(this);
	}
	private void initView() {
		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setTitle("收藏的课程");
		titleView.setBackEnabled(true);
		mActionBar.setTitle("");
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);
		downloadChapterList = (PullToRefreshListView) findViewById(R.id.store_listview);
		
		nil_layout = (LinearLayout) findViewById(R.id.nil_layout);
		nil_goto_dosomeing = (TextView) findViewById(R.id.nil_goto_dosomeing);
		nil_goto_dosomeing.setOnClickListener(this);
	}

	/**
	 * 获取收藏课程数据
	 */
	public void getMyStoreData(final int start,final boolean isUp) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.STORE_COURSE_LIST);
		req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
		// resource_type and roles are sent as JSON-array text strings, not as repeated parameters.
		req.put("resource_type", "[0,1,2]");
		req.put("site_id", "54c9f19cd2302836d1a3a735");
		req.put("roles", "[0]");
		req.put("page", start);
		req.put("limit", 20);
		// The signature covers the API code and all parameters above, so it is computed last and
		// "sign" is added after it.
		final String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(), req.toString(), "YOUR_API_SECRET");
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String returnCode = response.getString("returncode");
					if (returnCode.equals("000000")) {
						JSONArray array = response.getJSONArray("record");
						List<CourseModel> tempData = JSON.parseArray(array.toString(), CourseModel.class);
						
						if(isUp){
							if(tempData.size()>0){
								courseAdapter.addData(tempData);
								NUM_COUNT++;
							}else{
								Helper.showToast(mAppContext, "已加载全部数据");
							}
						}else{
							if(tempData.size()>0){
								courseAdapter.setDataList(tempData);
								NUM_COUNT=1;
							}else{
								// Unlike an empty append, an empty reload clears the list, so the
								// empty-state layout below becomes visible.
								courseAdapter.setDataList(tempData);
								Helper.showToast(mAppContext, "暂无数据");
							}
						}
						if(courseAdapter.getDataList()==null||courseAdapter.getDataList().size()==0){
							nil_layout.setVisibility(View.VISIBLE);
						}else{
							nil_layout.setVisibility(View.GONE);
						}
					} else {
						Helper.showToast(mAppContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, a non-success returncode or a JSON error, so the refresh
				// indicator always stops.
				downloadChapterList.onRefreshComplete();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Helper.showToast(mAppContext, "请求服务器失败，请检查网络或服务器！");
				downloadChapterList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the pull-to-refresh header, so the adapter index is position minus one.
		CourseModel course = (CourseModel) courseAdapter.getDataList().get(position - 1);
		Intent intent = new Intent(mAppContext, CourseDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.garlavel.changxue.CourseModel", course);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMyStoreData(1,false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the last non-empty one loaded.
		getMyStoreData(NUM_COUNT+1,true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nil_goto_dosomeing:
			// The empty-state button closes this screen.
			finish();
			break;
		default:
			break;
		}
		
	}
}
