/*
 * Shows the courses under one category handed in by the caller, with a drop-down of its
 * sub-categories and two sort toggles above a pull-to-refresh list. onCreate builds the views,
 * reads the category from the intent and fires two server requests: one fills the sub-category
 * list used by the popup, the other loads page 1 of courses. Picking a sub-category, tapping a
 * sort toggle or pulling down re-requests page 1 and replaces the list. Pulling up asks for the
 * next page and appends it. The chosen sub-category index, the page counter and the sort toggles'
 * selected state and tag are shared state that every course request reads.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cnzz.sdk.dplus.Dplus;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.adapter.CourseAdapter;
import com.garlavel.changxue.adapter.CourseCategoryListViewAdapter;
import com.garlavel.changxue.adapter.MyAdapter;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.ClassficationModel;
import com.garlavel.changxue.model.ClassficationSecModel;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.PullBean;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.ui.ViewLoading;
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
 * Implementing OnRefreshListener2 lets both pull directions arrive at this activity once it
 * registers itself in initPullRefreshHeader.
 */
public class CourseCategoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private static final String TAG = "CourseCategoryActivity";
    private ActionBar mActionBar;
    private LinearLayout priceSortLy, popularSortLy, courseNameLy;
    private CourseCategoryListViewAdapter courseCategoryListViewAdapter;
    private ImageButton priceBtn, popularBtn, couresSecButton;
    private MyAdapter adapter;
    private List<PullBean> mdataList = new ArrayList<PullBean>();
    private PullToRefreshListView mPullRefreshListView;
    private TextView courseSecCategory;
    private ListView category_lv;
    private View popView;
    private PopupWindow popupWindow;
    private int flag = 0;
    private Context mContext;
    private CourseAdapter courseAdapter;
    private TitleView titleView;
    private ViewLoading viewLoading;
    /**
     * Parent category taken from the intent; its node id is the target of the sub-category request
     * and of course requests while choiceState is 0.
     */
    private ClassficationModel classInfo;
    /**
     * Title of the currently chosen entry, passed to the popup adapter so it can mark that row.
     */
    private String defaultItem;
    /**
     * After the sub-category response, index 0 holds a synthetic "全部" entry, so popup positions
     * and choiceState index this list directly.
     */
    private List<ClassficationSecModel> classSecData;
    private View firstView;
    /**
     * Number of course pages loaded so far; pull-up requests page NUM_COUNT + 1.
     */
    private int NUM_COUNT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_course_category);

        mContext = this;
        initView();
    }

    public void initView() {
        initTitleView();
        viewLoading = (ViewLoading) findViewById(R.id.categroy_viewloading);
        firstView = findViewById(R.id.first_line);
        courseNameLy = (LinearLayout) findViewById(R.id.category_sec_coursenamelv);
        popularSortLy = (LinearLayout) findViewById(R.id.category_sec_popularitylv);
        priceSortLy = (LinearLayout) findViewById(R.id.category_sec_pricelv);

        courseSecCategory = (TextView) findViewById(R.id.category_sec_coursename);
        couresSecButton = (ImageButton) findViewById(R.id.category_sec_button);
        popularBtn = (ImageButton) findViewById(R.id.category_sec_popularity_btn);
        priceBtn = (ImageButton) findViewById(R.id.category_sec_price_btn);

        classSecData = new ArrayList<ClassficationSecModel>();

        // Must run before setActionBar and the popup adapter are set up, because both read
        // classInfo and defaultItem.
        getDataFromParentActivity();

        courseAdapter = new CourseAdapter(mContext, new ArrayList<CourseModel>());

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down (reload page 1) and pull-up (next page).
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setAdapter(courseAdapter);
        mPullRefreshListView.setOnItemClickListener(itemListener);

        // 初始化下拉刷新标签
        initPullRefreshHeader();
        courseNameLy.setOnClickListener(clickListener);
        popularSortLy.setOnClickListener(clickListener);
        // A tag of true means the next tap on this toggle sorts ascending; not selected means the
        // server's default order is used.
        popularSortLy.setSelected(false);
        popularSortLy.setTag(true);
        priceSortLy.setOnClickListener(clickListener);
        priceSortLy.setSelected(false);
        priceSortLy.setTag(true);
        setActionBar(classInfo.getTitle());

        // The adapter starts with the still-empty list, so a popup opened before the sub-category
        // response shows no rows.
        courseCategoryListViewAdapter = new CourseCategoryListViewAdapter(mContext, classSecData, defaultItem);

        // 获取服务器上课程类别的数据
        getCategorySecData();
        // 获取课程类别下课程信息
        getFirstNodeCourseData(1, false, 0);
    }

    private void initTitleView() {
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setBackEnabled(true);
        titleView.setOnTitleViewListener(titleViewListener);

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
    }

    public void getDataFromParentActivity() {
        Intent intent = getIntent();
        // Expects the caller to put a ClassficationModel extra under "category_child".
        classInfo = (ClassficationModel) intent.getExtras().get("category_child");
        defaultItem = classInfo.getTitle();
    }

    /**
     * Actionbar的设置
     *
     * @param tag 用于判断当前位点
     */
    public void setActionBar(String tag) {
        if (null == mActionBar) {
            return;
        }
        titleView.setSearchEnabled(true);
        titleView.setTitle(tag);
        // The title is cleared and search hidden only when the tag equals the fg_my string.
        if (TextUtils.equals(tag, getString(R.string.fg_my))) {
            titleView.setTitle("");
            titleView.setSearchEnabled(false);
        }
    }

    /**
     * 初始化下拉，上拉刷新标签
     */
    private void initPullRefreshHeader() {
        // 设置下拉标签
        ILoadingLayout startLabels = mPullRefreshListView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        // 设置上拉标签
        ILoadingLayout endLabels = mPullRefreshListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

        mPullRefreshListView.setOnRefreshListener(this);
    }

    // 云端获取课程类别下分类数据
    public void getCategorySecData() {
        courseSecCategory.setText(classInfo.getTitle() + "全部");
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
                ApiCodeEnum.COURSE_SEC_LIST);
        req.put("node_id", classInfo.getNode_id());
        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    // "000000" is treated as success; any other code shows the server's
                    // returnmessage instead.
                    if (response.getString("returncode").equals("000000")) {
                        List<ClassficationSecModel> tempData = JSON.parseArray(response.getJSONArray("record")
                                .toString(), ClassficationSecModel.class);
                        classSecData = tempData;
                        ClassficationSecModel classSecDataOne = new ClassficationSecModel();
                        classSecDataOne.setTitle(classInfo.getTitle() + "全部");
                        defaultItem = classSecDataOne.getTitle();
                        // Inserting the synthetic entry at 0 shifts the server's entries by one,
                        // so popup position n maps to classSecData.get(n) and position 0 stands
                        // for the parent category itself.
                        classSecData.add(0, classSecDataOne);
                        // The adapter is handed the same list object that the item-click handler
                        // indexes, keeping rows and classSecData in step.
                        courseCategoryListViewAdapter.dataList = classSecData;
                        courseCategoryListViewAdapter.setDefaultItem(defaultItem);
                        courseCategoryListViewAdapter.notifyDataSetChanged();
                    } else {
                        Helper.showToast(mContext,
                                response.getString("returnmessage"));
                    }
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

    // 云端获取课程列表
    public void getFirstNodeCourseData(final int start, final boolean isUp, final int choice) {

        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
                ApiCodeEnum.COURSE_RESOURCE_LIST);
        req.put("target_type", "node");
        req.put("resource_type", "any");
        // Choice 0 targets the parent node; any other choice targets that sub-category, e.g.
        // choice 2 is the second entry returned by the server.
        if (choice == 0) {
            req.put("target_id", classInfo.getNode_id());
        } else {
            req.put("target_id", classSecData.get(choice).getNode_id());
        }

        // Pages are requested 1-based, 20 courses at a time.
        req.put("page", start);
        req.put("limit", 20);

        // Only the selected toggle decides the sort; its tag has already been flipped by the click
        // handler, so an "ascending" tap leaves the tag false and sends sort_way 1, while the next
        // "descending" tap leaves it true and sends sort_way 2.
        if (popularSortLy.isSelected()) {
            req.put("sort_item", "top");
            if (!(Boolean) popularSortLy.getTag()) {
                req.put("sort_way", 1);
            } else {
                req.put("sort_way", 2);
            }
        } else if (priceSortLy.isSelected()) {
            req.put("sort_item", "price");
            if (!(Boolean) priceSortLy.getTag()) {
                req.put("sort_way", 1);
            } else {
                req.put("sort_way", 2);
            }
        } else {
            // 如果都没选中，回到初始状态
            priceBtn.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_down_up_ori));
            popularBtn.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_down_up_ori));
            req.put("sort_item", "default");
        }

        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    if (response.getString("returncode").equals("000000")) {
                        List<CourseModel> tempData = JSON.parseArray(
                                response.getJSONArray("record").toString(),
                                CourseModel.class);

                        // Each successful list response logs an analytics event carrying the
                        // current user id, or null when nobody is signed in.
                        HashMap<String, Object> property = new HashMap<>();
                        property.put("xb_user_id", BaseApp.getInstance().getCurrentUser() == null ? null : BaseApp.getInstance().getCurrentUser().getId());
                        Dplus.track("课程列表", property);

                        // On an empty next page NUM_COUNT is left unchanged, so a later pull-up
                        // asks for the same page again; e.g. with 2 pages loaded, an empty page 3
                        // keeps the count at 2.
                        if (isUp) {
                            if (tempData.size() > 0) {
                                courseAdapter.addData(tempData);
                                NUM_COUNT++;
                            } else {
                                Helper.showToast(mContext, "已加载全部数据");
                            }
                        } else {
                            if (tempData.size() > 0) {
                                courseAdapter.setDataList(tempData);
                                // A replacing load resets the counter so the next pull-up requests
                                // page 2.
                                NUM_COUNT = 1;
                            } else {
                                Helper.showToast(mContext, "暂无数据");
                            }
                        }
                    } else {
                        Helper.showToast(mContext,
                                response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, error codes and JSON exceptions alike, so the refresh
                // indicator always stops; the failure path calls it too.
                mPullRefreshListView.onRefreshComplete();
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
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * The popup is built on the first call and reused afterwards; it spans the full screen width
     * and half its height.
     */
    private void showWindow(View parent) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (popupWindow == null) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            popView = layoutInflater.inflate(R.layout.pop_category, null);
            category_lv = (ListView) popView.findViewById(R.id.category_lv);
            category_lv.setAdapter(courseCategoryListViewAdapter);
            category_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position indexes classSecData directly, which holds because the adapter
                    // shows that same list.
                    defaultItem = classSecData.get(position).getTitle();
                    courseSecCategory.setText(defaultItem);
                    courseCategoryListViewAdapter.setDefaultItem(defaultItem);
                    courseCategoryListViewAdapter.notifyDataSetChanged();

                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // Saving the position makes later sort taps and pulls stay on this
                    // sub-category; the list is cleared so old courses are not shown while page 1
                    // loads.
                    choiceState = position;
                    courseAdapter.clear();
                    getFirstNodeCourseData(1, false, choiceState);
                }
            });

            popupWindow = new PopupWindow(popView, dm.widthPixels, dm.heightPixels / 2);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the arrow icon on every dismissal, whether by a row tap or a touch
                    // outside.
                    couresSecButton.setImageResource(R.drawable.icon_down);
                }
            });
        }
        // Focusable, outside-touchable and a background drawable together let a touch outside the
        // popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        popupWindow.showAsDropDown(parent, 0, 0);
    }

    /**
     * Index into classSecData of the chosen sub-category; 0 means the parent category.
     */
    private int choiceState = 0;

    // View点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.category_sec_coursenamelv:
                    // Opens the popup below firstView and flips the arrow up; the dismiss listener
                    // flips it back.
                    showWindow(firstView);
                    couresSecButton.setImageResource(R.drawable.icon_up);
                    break;
                case R.id.category_sec_popularitylv:
                    // Resets the other toggle's icon, since only one sort can be active at a time.
                    priceBtn.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_down_up_ori));
                    boolean sort = (Boolean) popularSortLy.getTag();
                    if (sort) {
                        Helper.showToast(mContext, "按人气升排序");
                        popularBtn.setImageDrawable(getResources().getDrawable(
                                R.drawable.icon_up_down));
                        courseAdapter.notifyDataSetChanged();
                    } else {
                        Helper.showToast(mContext, "按人气降排序");
                        popularBtn.setImageDrawable(getResources().getDrawable(
                                R.drawable.icon_down_up));
                        courseAdapter.notifyDataSetChanged();
                    }
                    // Flip the tag and update both selected states before the request, because
                    // getFirstNodeCourseData reads them to build the sort parameters.
                    popularSortLy.setTag(!sort);
                    popularSortLy.setSelected(true);
                    priceSortLy.setSelected(false);
                    getFirstNodeCourseData(1, false, choiceState);
                    break;
                case R.id.category_sec_pricelv:
                    popularBtn.setImageDrawable(getResources().getDrawable(
                            R.drawable.icon_down_up_ori));
                    // Same flow as the popularity toggle, applied to price.
                    boolean price = (Boolean) priceSortLy.getTag();
                    if (price) {
                        Helper.showToast(mContext, "按价格升排序");
                        priceBtn.setImageDrawable(getResources().getDrawable(
                                R.drawable.icon_up_down));
                        courseAdapter.notifyDataSetChanged();
                    } else {
                        Helper.showToast(mContext, "按价格降排序");
                        priceBtn.setImageDrawable(getResources().getDrawable(
                                R.drawable.icon_down_up));
                        courseAdapter.notifyDataSetChanged();
                    }
                    priceSortLy.setTag(!price);

                    popularSortLy.setSelected(false);
                    priceSortLy.setSelected(true);
                    getFirstNodeCourseData(1, false, choiceState);
                    break;

                default:
                    break;
            }
        }
    };
    TitleView.TitleViewListener titleViewListener = new TitleView.TitleViewListener() {
        @Override
        public void onRight() {
            // 进入搜索页面
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), SearchActivity.class);
            startActivity(intent);
        }

        @Override
        public void ondown() {

        }
    };
    /**
     * 课程列表点击，列表首项为下拉刷新头部
     */
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The list's header row takes position 0, so tapping the first course gives position
            // 1, which maps to index 0 of the adapter's data.
            CourseModel currentCourse = (CourseModel) courseAdapter.getDataList().get(position - 1);
            jumpCourseDetail(currentCourse);
        }

    };

    /**
     * 页面跳转
     */
    private void jumpCourseDetail(CourseModel course) {
        Intent intent = new Intent(mContext, CourseDetailActivity.class);
        Bundle mbundle = new Bundle();
        // Passes the course as a Serializable under this key for the detail screen.
        mbundle.putSerializable("com.garlavel.changxue.CourseModel", course);
        intent.putExtras(mbundle);
        startActivity(intent);
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads page 1 of the current sub-category with the current sort.
        getFirstNodeCourseData(1, false, choiceState);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up appends the page after the last one loaded, e.g. page 3 when NUM_COUNT is 2.
        getFirstNodeCourseData(NUM_COUNT + 1, true, choiceState);
    }
}
