/*
 * Shows the signed-in user's orders in a pull-to-refresh list that loads 20 orders per page from
 * the order-list API. Pulling down reloads page 1 and replaces the rows. Pulling up requests the
 * page after the last one loaded and appends it, with NUM_COUNT holding that page count. Tapping a
 * row either fetches the order's course and opens its detail screen, or opens the payment screen.
 * When the payment screen returns RESULT_OK, the tapped row is marked paid in place using the
 * index saved at tap time, with no reload.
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
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.activity.OrderDetailActivity;
import com.garlavel.changxue.adapter.MyOrderAdapter;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

	private final String TAG = "MyOrderActivity";

	private Context mContext;
	private String userId;

	/**
	 * Backing list for the rows; adapter index equals list position minus one, and that index is
	 * saved on the model so onActivityResult can find the row again.
	 */
	private MyOrderAdapter orderAdapter;

	private TextView nil_goto_dosomeing;
	private LinearLayout nil_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_my_order);
		mContext = this;

		// Assumes a logged-in user: getCurrentUser() must not return null here.
		userId = BaseApp.getInstance().getCurrentUser().getId();
		initTitleView();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, not requestCode, so any RESULT_OK result is treated as a
		// returned order from the payment screen.
		switch (resultCode) {
		case RESULT_OK:
			Bundle b = data.getExtras();
			MyOrderModel orderModel = (MyOrderModel) b.getSerializable("com.garlavel.changxue.activity.OrderPayActivity");
			int index = orderModel.getIndex();
			((MyOrderModel) orderAdapter.getDataList().get(index)).setState(3);
			orderAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	private PullToRefreshListView myOrderList;
	/**
	 * Count of pages shown so far: set to 1 after a non-empty reload and incremented after each
	 * non-empty append. Example: after the first load it is 1, so pulling up asks for page 2; if
	 * page 2 comes back empty it stays 1 and the next pull asks for page 2 again.
	 */
	private int NUM_COUNT = 0;

	private void initView() {
		myOrderList = (PullToRefreshListView) findViewById(R.id.my_order_ls);
		// BOTH enables pull-down (reload) and pull-up (next page); the callbacks only fire once
		// initPullRefreshHeader registers this activity as listener.
		myOrderList.setMode(PullToRefreshBase.Mode.BOTH);
		myOrderList.setOnItemClickListener(itemClickListener);
		orderAdapter = new MyOrderAdapter(mContext, new ArrayList<MyOrderModel>());
		myOrderList.setAdapter(orderAdapter);
		getOrderList(1, false);
		// 初始化刷新头部尾部
		initPullRefreshHeader();

		nil_layout = (LinearLayout) findViewById(R.id.nil_layout);
		nil_goto_dosomeing = (TextView) findViewById(R.id.nil_goto_dosomeing);
		nil_goto_dosomeing.setOnClickListener(this);
	}

	// 初始化刷新头部尾部
	private void initPullRefreshHeader() {
		// (true, false) targets only the top header's labels; the proxy at (false, true) below
		// targets only the bottom footer.
		ILoadingLayout startLabels = myOrderList
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = myOrderList
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
		myOrderList.setOnRefreshListener(this);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The pull-to-refresh list puts its header at position 0, so list position 1 is
			// adapter index 0.
			MyOrderModel currentOrder = (MyOrderModel) orderAdapter.getDataList().get(
					position - 1);
			currentOrder.setIndex(position-1);//为了记录当前点击的是哪个listposition
			// The row's tag under R.id.ISPAY picks the action: "ISPAY" opens the course, "NOTPAY"
			// opens payment, any other value does nothing.
			Object tagIsPay = view.getTag(R.id.ISPAY);
			boolean isPay = tagIsPay.toString().equals("ISPAY");
			boolean isNotPay = tagIsPay.toString().equals("NOTPAY");
			if (isPay) {
				jumpToCourseDetailActivity(userId, currentOrder.getId());
				// 去看课
			} else if (isNotPay) {
				// 支付
				jumpToOrderDetailActivity(currentOrder);
			}
		}
	};

	/**
	 * start is the 1-based page number sent to the server; isUp true appends the page, false
	 * replaces the whole list.
	 */
	private void getOrderList(final int start, final boolean isUp) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_LIST);
		req.put("site_id", "54c9f19cd2302836d1a3a735");
		req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
		req.put("state", 1);
		req.put("page", start);
		req.put("limit", 20);
		// The signature covers the API code and every parameter put so far, so it must be computed
		// after the last parameter and before "sign" itself is added.
		final String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(), req.toString(), "YOUR_API_SECRET");
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				try {
					String returnCode = response.getString("returncode");
					if (returnCode.equals("000000")) {
						JSONArray recordArray = response.getJSONArray("record");
						List<MyOrderModel> tempData = JSON.parseArray(
								recordArray.toString(), MyOrderModel.class);

						// An empty page leaves the current rows and NUM_COUNT untouched and only
						// shows a toast, whether appending or reloading.
						if (isUp) {
							if (tempData.size() > 0) {
								orderAdapter.addData(tempData);
								NUM_COUNT++;
							} else {
								Helper.showToast(mContext, "已加载全部数据");
							}
						} else {
							if (tempData.size() > 0) {
								orderAdapter.setDataList(tempData);
								NUM_COUNT = 1;
							} else {
								Helper.showToast(mContext, "暂无数据");
							}
						}

						// The empty-state layout follows what the adapter now holds, not this
						// response, so an empty reload over existing rows keeps it hidden.
						if (orderAdapter.getDataList() == null
								|| orderAdapter.getDataList().size() == 0) {
							nil_layout.setVisibility(View.VISIBLE);
						} else {
							nil_layout.setVisibility(View.GONE);
						}
					} else {
						Helper.showToast(mContext,
								response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, a non-success returncode or a JSON parse error alike, so
				// the refresh spinner always stops once a response arrives.
				myOrderList.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i(TAG, errorResponse.toString());
				}
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
				// The failure path must also end the refresh, or the list would stay in its
				// loading state.
				myOrderList.onRefreshComplete();
			}
		});
	}

	private CourseModel currentCourse;

	/**
	 * NO_HISTORY keeps the payment screen out of the back stack; its RESULT_OK result comes back
	 * to onActivityResult carrying the order with its row index.
	 */
	public void jumpToOrderDetailActivity(MyOrderModel order) {
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// 传递一些数据到支付页面
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.garlavel.changxue.activity.OrderDetailActivity", order);
		intent.putExtras(bundle);
		startActivityForResult(intent, 112);
	}

	/**
	 * Looks up the order by id with a signed ORDER_INFO request, reads its "record" as a
	 * CourseModel and opens the course detail screen. A non-success returncode shows the server
	 * message and stays on this screen.
	 */
	public void jumpToCourseDetailActivity(String userId, final String resource_id) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_INFO);
		req.put("order_id", resource_id);
		final String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(), req.toString(), "YOUR_API_SECRET");
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				try {
					String returnCode = response.getString("returncode");
					if (!returnCode.equals("000000")) {
						Helper.showToast(mContext, response.getString("returnmessage"));
						return;
					}
					JSONObject recordObject = response.getJSONObject("record");
					// Kept in a field; it holds the course from the most recent successful lookup.
					currentCourse = JSON.parseObject(recordObject.toString(), CourseModel.class);
					Intent intent = new Intent(mContext, CourseDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("com.garlavel.changxue.CourseModel", currentCourse);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i(TAG, errorResponse.toString());
				}
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private ActionBar mActionBar;
	private TitleView titleView;

	/**
	 * Replaces the action bar's own title and home icon with a custom TitleView whose back button
	 * is handled by listener.
	 */
	public void initTitleView() {
		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setTitle("我的订单");
		titleView.setBackEnabled(true);
		titleView.setShareBtnEnabled(false);
		titleView.setCollectBtnEnabled(false);
		titleView.setOnBackListener(listener);

		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);
	}

	private void jumpToHomeActivity() {
		Intent intent = new Intent(mContext, HomeActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		jumpToHomeActivity();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				jumpToHomeActivity();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getOrderList(1, false);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Asks for the page after the last non-empty one loaded.
		getOrderList(NUM_COUNT + 1, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nil_goto_dosomeing:
			// The button in the empty-state layout simply closes this screen.
			finish();
			break;
		default:
			break;
		}

	}
}
