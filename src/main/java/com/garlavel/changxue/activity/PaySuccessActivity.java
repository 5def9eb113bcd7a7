/*
 * Shows the screen that follows a payment. It reads the paid order from the launching intent,
 * reports that order to the server as paid, fills the cover, name and prices from it, and records
 * a tracking event. The purchase button, the title bar's back button and the device back key all
 * lead to one method. That method requests the order's info by id and opens the course detail
 * screen with the returned course. The steps in onCreate run in a fixed order, because both the
 * update request and the view filling read currentOrder.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cnzz.sdk.dplus.Dplus;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity{
    private final String TAG = "PaySuccessActivity";
    //视图控件
    private ImageView courseCover;
    private TextView courseTitle;
    private TextView courseLessons;
    private TextView courseValidity;
    private TextView coursePrice;
    /**
     * Shows the original price with a strike-through, next to the actual price.
     */
    private TextView course_org_price;
    private Button goToCourseDeBtn;

    //其他组件
    private Context mContext;
    private ActionBar mActionBar;
    private TitleView titleView;

    //数据
    private MyOrderModel currentOrder;
    /**
     * Filled from the order-info reply and handed to the detail screen; it stays null until that
     * reply succeeds.
     */
    private CourseModel currentCourse;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay_success);
        mContext = this;
        // Sets a payment flag on the application singleton before anything else on this screen
        // runs.
        BaseApp.getInstance().setPay_state(true);
        userId = BaseApp.getInstance().getCurrentUser().getId();

        initTitleView();
        // Must run before updateOrder and initView, since both dereference currentOrder.
        getParentData();
        updateOrder();
        initView();

        //统计
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("xb_user_id", BaseApp.getInstance().getCurrentUser() == null ? null :  BaseApp.getInstance().getCurrentUser().getId());
        properties.put("xb_site_id", "54c9f19cd2302836d1a3a735");
        properties.put("xb_name", "支付成功页");
        Dplus.track("支付成功页", properties);
    }

    /**
     * 获取从页面OrderPayActivity传来的数据
     *
     */
    public void getParentData(){
        Intent it = getIntent();
        // Expects the intent extras to hold a serializable MyOrderModel under this exact key;
        // without extras, getExtras returns null and this throws.
        currentOrder = (MyOrderModel) (it.getExtras().getSerializable("com.garlavel.changxue.activity.OrderPayActivity.PAY_SUCCESS"));
    }

    public void initCourseData(){
        // The path is the order's resource image id followed by the fixed size segments 120 and
        // 80.
        String imgUrl = "http://images.courses.example/image/upload_web/" + currentOrder.getResource_image() + "/120/80";
        BaseApp.getInstance().getImageLoader().displayImage(imgUrl, courseCover, BaseApp.getInstance().getOptions_list());
        courseTitle.setText(currentOrder.getResource_name());
        // Prices are stored in hundredths; an actual_price of 1990 becomes 19.9 and 2000 becomes
        // "20.0", with no currency formatting.
        String actual_price =  "" + (double)currentOrder.getActual_price()/100;
        coursePrice.setText(actual_price);
        String org_price = "" + (double)currentOrder.getPrice()/100;
        course_org_price.setText(org_price);
        // setFlags replaces the whole flag set, so any earlier paint flags are dropped in favour
        // of strike-through plus anti-aliasing.
        course_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }

    public void initTitleView(){
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setTitle("订单状态");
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

    private void initView(){
        courseCover = (ImageView) findViewById(R.id.pay_success_cover);
        courseTitle = (TextView) findViewById(R.id.pay_success_title);
        courseLessons = (TextView) findViewById(R.id.pay_success_quantity);
        courseValidity = (TextView) findViewById(R.id.pay_success_validity);
        coursePrice = (TextView) findViewById(R.id.pay_success_price);
        course_org_price = (TextView) findViewById(R.id.pay_success_org_price);
        goToCourseDeBtn = (Button) findViewById(R.id.pay_success_to_course_de_btn);
        goToCourseDeBtn.setOnClickListener(listener);

        // Called last, after every view is bound, because it writes into those views.
        initCourseData();
    }

    /**
     * Shared by the purchase button and the title view's back button; both ids lead to the same
     * navigation.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            switch (v.getId()){
                case R.id.pay_success_to_course_de_btn:
                    jumpToCourseDetailActivity(userId,currentOrder.getResource_id());
                    break;
                case R.id.back_btn:
                    jumpToCourseDetailActivity(userId,currentOrder.getResource_id());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 跳转到课程详情页
     * @param userId
     * @param resource_id
     */
    private void jumpToCourseDetailActivity(String userId,String resource_id){
        // The request body carries only the order id; neither method argument is read.
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_INFO);
        req.put("order_id",currentOrder.getId());
        ApiUtil.post(req, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());

                try{
                    // Only a return code equal to this fixed string opens the detail screen; any
                    // other code shows the server's returnmessage instead.
                    if(response.getString("returncode").equals("000000")){
                       currentCourse = JSON.parseObject(response.getJSONObject("record").toString(),CourseModel.class);
                       Intent intent = new Intent(mContext,CourseDetailActivity.class);
                       Bundle bundle = new Bundle();
                       // Tells the detail screen that it was opened after a payment.
                       bundle.putInt("PAY_STATE",1);
                       bundle.putSerializable("com.garlavel.changxue.CourseModel",currentCourse);
                       intent.putExtras(bundle);
                       startActivity(intent);
                    }else{
                        Helper.showToast(mContext,response.getString("returnmessage"));
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null) {
                    Logger.i(TAG, errorResponse.toString());
                }
                // Shown on any transport or HTTP failure, whether or not an error body arrived.
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });
    }

    /**
     * 更新订单状态
     */
    private void updateOrder(){
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_UPDATE);
        req.put("order_id",currentOrder.getId());
        // Marks the order as paid with fixed pay_state and pay_way values; the result is reported
        // only by toast, and the screen carries on either way.
        req.put("pay_state","1");
        req.put("pay_way","4");
        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG,response.toString());
                try{
                    if(response.getString("returncode").equals("000000")){
                        Helper.showToast(mContext,"更新订单成功");
                    }else{
                        Helper.showToast(mContext,response.getString("returnmessage"));
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse){
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null) {
                    Logger.i(TAG, errorResponse.toString());
                }
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });

    }

    /**
     * Does not call super, so the back key never closes this screen; it runs the same order-info
     * request and navigation as the buttons.
     */
    @Override
    public void onBackPressed(){
        //返回键连接课程详情页
        jumpToCourseDetailActivity(userId,currentOrder.getId());
    }

}
