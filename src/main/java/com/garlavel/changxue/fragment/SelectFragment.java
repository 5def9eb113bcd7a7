/*
 * Shows a list of course categories fetched from the server and opens CourseCategoryActivity for
 * the tapped one. onCreateView inflates the layout and stores the context, and only then calls
 * initView, which binds an adapter to an empty list and starts the request. The success callback
 * parses the response into a new list and assigns it both to classData and to the adapter's
 * dataList, so the rows and the click handler read the same list. A tap passes the selected model
 * to the activity under "category_child".
 */
package com.garlavel.changxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.activity.CourseCategoryActivity;
import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.SelectGridViewAdapter;
import com.garlavel.changxue.model.ClassficationModel;
import com.garlavel.changxue.ui.ViewLoading;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Constants;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFragment extends BaseFragment {
	private static final String TAG = "SelectFragment";
	private View selectLayout;
	private Context mContext;
	private ListView category_gv;
	private SelectGridViewAdapter selectGridViewAdapter;
	private ViewLoading viewLoading;
	private List<ClassficationModel> classData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; initView finds its children through this field, so it has to
		// be assigned before initView runs.
		selectLayout = inflater.inflate(R.layout.frg_select, null);
		// Set before initView because the adapter, the click intent and the toasts all use this
		// context.
		mContext = getActivity();
		initView();
		return selectLayout;
	}

    
	private void initView() {
		viewLoading = (ViewLoading) selectLayout.findViewById(R.id.select_frg_viewloading);
		category_gv = (ListView) selectLayout.findViewById(R.id.select_gv);
		category_gv.setSelector(new ColorDrawable(0)); // 去除item的底色
		// The adapter starts with an empty list, so no rows show until the request succeeds.
		classData = new ArrayList<ClassficationModel>();
		selectGridViewAdapter = new SelectGridViewAdapter(mContext, classData);
		category_gv.setAdapter(selectGridViewAdapter);
		category_gv.setOnItemClickListener(itemClickListener);
		// The request is sent last, once the adapter and click listener already exist for the
		// response to update.
		getCategoryData();
	}
	AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Started from the hosting activity stored in mContext rather than from the fragment.
			Intent intent = new Intent(mContext,
					CourseCategoryActivity.class);
			Bundle bundle = new Bundle();
			// Reads classData, which the success callback replaces with the parsed list, so
			// positions match the adapter's rows.
			bundle.putSerializable("category_child", classData.get(position));
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}; 
	/**
	 * 获取分类列表
	 */
	private void getCategoryData() {
		// The spinner is shown before the request; the failure callback swaps it for the failure
		// view.
		viewLoading.showLoading();
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
				ApiCodeEnum.COURSE_ROOT_LIST);
		req.put("target_type", Constants.TARGET_TYPE[3]);
		req.put("target_id", "54c9f19cd2302836d1a3a735");
		req.put("node_type", "any");
		// 取得签名
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
				req.toString(), "YOUR_API_SIGN_KEY");
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				// The spinner is hidden before parsing; a JSONException shows the failure view.
				viewLoading.hideLoading();
				try {
					// Only the return code "000000" counts as success; any other code shows the
					// server's returnmessage as a toast and leaves the current list as it is.
					if (response.getString("returncode").equals("000000")) {
						// fastjson maps each entry of record.node_list to a ClassficationModel.
						List<ClassficationModel> tempData = JSON.parseArray(response.getJSONObject("record")
								.getJSONArray("node_list").toString(),
								ClassficationModel.class);
						classData=tempData;
						// The adapter gets the same list instance before notifyDataSetChanged, so
						// the redraw uses the new data.
						selectGridViewAdapter.dataList = tempData;
						selectGridViewAdapter.notifyDataSetChanged();
					} else {
						Helper.showToast(mContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					viewLoading.showFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.i("onFailure-->statusCode", "" + statusCode);
				viewLoading.showFailure();
				if (errorResponse != null) {
					Logger.i(TAG, errorResponse.toString());
				}
				// The toast tells the user the server request failed and asks them to check the
				// network or the server.
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
