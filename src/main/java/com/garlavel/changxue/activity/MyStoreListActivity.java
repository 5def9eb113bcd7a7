/*
 * Shows the current user's favourited courses in a pull-to-refresh list, loaded page by page from
 * the store-course-list API. onCreate builds the custom title bar and the list, then requests page
 * 1. Pulling down reloads page 1 and replaces the adapter's rows, while pulling up requests the
 * page after NUM_COUNT and appends it. NUM_COUNT is the shared page cursor, and only the success
 * callback changes it. Each response stops the refresh animation and shows or hides an empty-state
 * layout whose link closes the screen.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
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
import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.CourseAdapter;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStoreListActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener {
    private ActionBar mActionBar;
    private TitleView titleView;
    private PullToRefreshListView downloadChapterList;
    private CourseAdapter courseAdapter;
    private Context mAppContext;
    private LinearLayout nil_layout;
    private TextView nil_goto_dosomeing;
    /**
     * Number of the last page loaded; a pull-up requests NUM_COUNT+1. It stays 0 until a non-empty
     * reload sets it to 1.
     */
    private int NUM_COUNT=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_store_list);
        mAppContext=getApplicationContext();
        initView();
        getMyStoreData(1, false);
        courseAdapter=new CourseAdapter(mAppContext,new ArrayList<CourseModel>());
        // BOTH enables pulling from the top and from the bottom, which the library routes to
        // onPullDownToRefresh and onPullUpToRefresh.
        downloadChapterList.setMode(PullToRefreshBase.Mode.BOTH);
        downloadChapterList.setAdapter(courseAdapter);
        downloadChapterList.setOnItemClickListener(this);
        initPullRefreshHeader();
    }
    private void initPullRefreshHeader() {
        // The (true, false) proxy labels only the top header, and the (false, true) proxy below
        // labels only the bottom footer.
        ILoadingLayout startLabels = downloadChapterList.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");
        startLabels.setRefreshingLabel("正在载入...");
        startLabels.setReleaseLabel("放开刷新...");

        ILoadingLayout endLabels = downloadChapterList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");
        endLabels.setRefreshingLabel("正在载入...");
        endLabels.setReleaseLabel("放开刷新...");
        downloadChapterList.setOnRefreshListener(this);

    }
    private void initView(){
        mActionBar=getActionBar();
        titleView=new TitleView(this);
        titleView.setTitle("收藏的课程");
        titleView.setBackEnabled(true);
        // The action bar's own title and home icon are hidden so that only the custom TitleView
        // shows.
        mActionBar.setTitle("");
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
        downloadChapterList= (PullToRefreshListView) findViewById(R.id.store_listview);
        nil_layout=(LinearLayout) findViewById(R.id.nil_layout);
        nil_goto_dosomeing=(TextView)findViewById(R.id.nil_goto_dosomeing);
        nil_goto_dosomeing.setOnClickListener(this);
    }
    /**
     * start is the 1-based page number sent as page, and isUp true appends the result while false
     * replaces the list. The result arrives later, in the handler.
     */
    public void getMyStoreData(int start, final boolean isUp) {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.STORE_COURSE_LIST);
        req.put("user_id",BaseApp.getInstance().getCurrentUser().getId());
        // resource_type and roles are sent as JSON-array text.
        req.put("resource_type","[0,1,2]");
        req.put("site_id","54c9f19cd2302836d1a3a735");
        req.put("roles", "[0]");
        req.put("page", start);
        // A page holds at most 20 rows, so when paging only an empty page marks the end.
        req.put("limit", 20);
        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Only returncode 000000 counts as success. Any other code shows the server's
                    // returnmessage and leaves the list and NUM_COUNT unchanged.
                    if (response.getString("returncode").equals("000000")) {
                        List<CourseModel> tempData = JSON.parseArray(response.getJSONArray("record").toString(), CourseModel.class);
                        if (isUp) {
                            if (tempData.size()>0){
                                courseAdapter.addData(tempData);
                                // Example: after a reload NUM_COUNT is 1, so a pull-up asks for
                                // page 2, and 20 rows raise it to 2. A later empty page 3 leaves
                                // it at 2, so the next pull-up asks for page 3 again.
                                NUM_COUNT++;
                            }else{
                                Helper.showToast(mAppContext,
                                        "已加载全部数据");
                            }
                        } else {
                            // When a reload returns no rows the list is emptied and a toast is
                            // shown.
                            if (tempData.size()>0){
                                courseAdapter.setDataList(tempData);
                                // Resetting to 1 restarts paging, so the next pull-up asks for
                                // page 2 however many pages were loaded before.
                                NUM_COUNT=1;
                            }else{
                                courseAdapter.setDataList(tempData);
                                Helper.showToast(mAppContext,
                                        "暂无数据");
                            }
                        }
                        // The empty layout depends on what the adapter holds after this response,
                        // not on this page alone, so an empty page while paging keeps the list
                        // visible.
                        if (courseAdapter.getDataList()==null||courseAdapter.getDataList().size()==0){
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
                // Runs after a success, a server error code or a JSONException, so the pull
                // indicator stops in each of those cases; onFailure does the same.
                downloadChapterList.onRefreshComplete();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Helper.showToast(mAppContext,
                        "请求服务器失败，请检查网络或服务器！");
                downloadChapterList.onRefreshComplete();
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is one ahead of the adapter index, so position 1 reads the first
        // course at index 0.
        CourseModel course = (CourseModel) courseAdapter.getDataList().get(position - 1);
        Intent intent = new Intent(mAppContext,CourseDetailActivity.class);
        Bundle bundle = new Bundle();
        // The tapped course is passed to the detail screen as a Serializable extra under this key.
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
        // If NUM_COUNT is still 0 because no rows have loaded, this asks for page 1 and appends
        // it.
        getMyStoreData(NUM_COUNT+1,true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nil_goto_dosomeing:
                // Tapping the empty-state link only closes this screen.
                finish();
                break;
        }
    }
}
