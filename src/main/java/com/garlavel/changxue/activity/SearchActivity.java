/*
 * Runs a course search screen whose action bar holds a custom SearchView. While the user types, a
 * grid of stored search keys is shown. Confirming a search in onRight stores the key, posts a
 * keyword query to the course list API, and swaps the grid for a list of matching courses. The
 * grid adapter keeps no data of its own: on every count, item and view call it asks SearchManager
 * for the history, passing the current search text, so notifyDataSetChanged after any key change
 * re-reads storage. tempData holds the last parsed result, and list clicks index into it.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cnzz.sdk.dplus.Dplus;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.CourseAdapter;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.database.SearchManager;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.SearchModel;
import com.garlavel.changxue.ui.SearchView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the search bar, its text, the clear-history button and the result
 * rows, so every callback below shares the fields set up in onCreate.
 */
public class SearchActivity extends BaseActivity implements SearchView.SearchViewListener,
		TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

	private SearchView searchView;
	private ActionBar mActionBar;
	private Context mAppContext;
	private GridView gridView;
	private GridViewAdapter gridViewAdapter;
	private SearchManager searchManager;
	private LinearLayout clearAllHostory;
	private CourseAdapter courseAdapter;
	private ListView mPullRefreshListView;
	/**
	 * Last list parsed from a successful search response, and the same object handed to
	 * courseAdapter when it is non-empty; null until the first successful search.
	 */
	private List<CourseModel> tempData;
    /**
     * Container of the history grid; it is shown while editing and hidden once results arrive,
     * always toggled opposite to the result ListView.
     */
    private LinearLayout searchHistoryLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		mAppContext = getApplicationContext();
		// initView must run before the grid adapter is attached, because the adapter's getCount
		// reads searchView's text.
		initView();
		// searchManager must exist before gridView.setAdapter, since GridView asks the adapter for
		// its count as soon as it is attached.
		searchManager = new SearchManager(mAppContext);
		gridView = (GridView) findViewById(R.id.search_grid_view);

		gridViewAdapter = new GridViewAdapter();
		gridView.setAdapter(gridViewAdapter);
		mPullRefreshListView = (ListView) findViewById(R.id.search_course_listview);
		// ArrayList 初始化，而不是NULL，否则会出错
		courseAdapter = new CourseAdapter(mAppContext,
				new ArrayList<CourseModel>());
		mPullRefreshListView.setAdapter(courseAdapter);
		mPullRefreshListView.setOnItemClickListener(this);

	}

	private void initView() {
		
		mActionBar = getActionBar();
		searchView = new SearchView(this);

		searchView.setRightText("取消");
		searchView.setBackEnabled(true);

		mActionBar.setTitle("");
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		// The custom search view replaces the action bar content; the title and home icons are
		// blanked so that only it shows.
		mActionBar.setCustomView(searchView);

		// 搜索监听
		searchView.setOnSearchViewListener(this);
		// Every edit reaches afterTextChanged, which switches the screen back to history mode.
		searchView.setTextWatcher(this);

		// 清空历史
		clearAllHostory = (LinearLayout) findViewById(R.id.clear_all_search_hostory);
		clearAllHostory.setOnClickListener(this);
        searchHistoryLinear = (LinearLayout) findViewById(R.id.search_history_linear);
	}
	/**
	 * Reads the history straight from SearchManager on each call, so count, item and view agree
	 * only while the stored history is unchanged between calls.
	 */
	private class GridViewAdapter extends BaseAdapter implements View.OnClickListener{

		@Override
		public int getCount() {
			// A null history gives 0 rows; otherwise the size comes from a second fetch with the
			// same text.
			return searchManager.getSearchKeysHistory(searchView
					.getSearchText()) == null ? 0 
					:searchManager.getSearchKeysHistory(searchView
							.getSearchText()).size();
		}

		@Override
		public Object getItem(int position) {
			// No null check is needed, because positions only go up to getCount, and that is 0
			// when the history is null.
			return searchManager.getSearchKeysHistory(searchView
					.getSearchText()).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchModel searchModel = (SearchModel) searchManager.getSearchKeysHistory(
					searchView.getSearchText()).get(position);
			Holder holder;
			// View recycling: a new row is inflated, tagged with its Holder and given the click
			// listener once, and reused rows keep both, so the listener is never attached twice.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_search, null);
				holder = new Holder();
				holder.searchHistory = (TextView) convertView
						.findViewById(R.id.search_history);
				convertView.setTag(holder);
				// Row clicks go to the adapter's own onClick, which finds the row text through the
				// Holder tag.
				convertView.setOnClickListener(this);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.searchHistory.setText(searchModel.getKey());

			return convertView;
		}

		@Override
		public void onClick(View v) {
			Holder holder = (Holder) v.getTag();
			// Only fills the search box with the clicked key; the request itself still waits for
			// onRight.
			searchView.setSearchText(holder.searchHistory.getText());
		}
		
	}
	/**
	 * Per-row cache of the history TextView, stored as the row view's tag so that recycled rows
	 * skip findViewById.
	 */
	final class Holder {
		TextView searchHistory;
	}

	@Override
	public void onRight() {
		String searchText = searchView.getSearchText();
		// Empty text does nothing: no key is stored, and no request or tracking event is sent.
		if (!searchText.isEmpty()) {
			// The key is stored and the grid refreshed before the request, so it appears in the
			// history even if the request fails.
			searchManager.addKey(searchText);
			gridViewAdapter.notifyDataSetChanged();
			getSearchResult(searchText);
			//dplus 搜索的关键字统计
			HashMap<String, Object> keyWordMap = new HashMap<String, Object>();
			keyWordMap.put("xb_name", "课程搜索");
			keyWordMap.put("xb_user_id", BaseApp.getInstance().getCurrentUser() == null ?
					 null : BaseApp.getInstance().getCurrentUser().getId());
			keyWordMap.put("xb_key_word", searchText);
			Dplus.track("课程搜索",keyWordMap );
		}
	}

	@Override
	public void ondown() {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit switches back to history mode: the grid container is shown, the results are
		// hidden, and the grid is re-queried with the new text.
		searchHistoryLinear.setVisibility(View.VISIBLE);
		mPullRefreshListView.setVisibility(View.GONE);
		searchView.setEdit();
		gridViewAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_all_search_hostory:
			// Clears the stored history; notifyDataSetChanged makes getCount re-read it, so the
			// grid empties.
			searchManager.drop();
			gridViewAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	/**
	 * Posts a course resource query for one keyword; on success the record array is parsed into
	 * CourseModel objects, a non-empty list goes to the result list view, and an empty one only
	 * shows a toast, leaving the adapter and the visibility unchanged.
	 */
	public void getSearchResult(String key) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
				ApiCodeEnum.COURSE_RESOURCE_LIST);
		req.put("target_type", "site");
		req.put("target_id", "54c9f19cd2302836d1a3a735");
		req.put("page", "1");
		req.put("resource_type", "any");
		// With page 1 and a page size of 10000, a single response is expected to hold every match.
		req.put("limit", 10000);
		req.put("key_word", key);

		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// Any return code other than 000000 shows the server's returnmessage instead
					// of results.
					if (response.getString("returncode").equals("000000")) {
						tempData = JSON.parseArray(
								response.getJSONArray("record").toString(),
								CourseModel.class);
						if(tempData.size() != 0){
							// The adapter and tempData share one list, which keeps onItemClick's
							// position lookup aligned with the rows shown.
							courseAdapter.dataList = tempData;
							courseAdapter.notifyDataSetChanged();
							searchHistoryLinear.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
						}else {
							Helper.showToast(mAppContext, "暂无数据");
						}
						

					} else {
						Helper.showToast(mAppContext,
								response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 处理失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.i("onFailure-->statusCode", "" + statusCode);
				Helper.showToast(mAppContext, "请求服务器失败，请检查网络或服务器！");
			}
		});

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳转到具体的课程信息界面
		CourseModel currentCourse = tempData.get(position);
		Intent intent = new Intent(mAppContext, CourseDetailActivity.class);
		Bundle bundle = new Bundle();
        // The whole course is passed as a Serializable extra under this key, and
        // CourseDetailActivity must read the same key.
        bundle.putSerializable("com.garlavel.changxue.CourseModel", currentCourse);
        intent.putExtras(bundle);
		startActivity(intent);
		
	}
}
