/*
 * Shows the order that failed to pay, passed in through the Intent, with its cover, title and
 * prices, and offers a way to the order list. onCreate inflates the layout, sets up the title bar,
 * reads the order, then binds views and fills them, in that order because filling reads the order.
 * One listener serves both the order-list button and the title bar's back action, and both that
 * back action and the system back key open HomeActivity. updateOrder posts a pay-state change for
 * the order and reports the outcome in a toast.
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.MyOrderActivity;
import com.garlavel.changxue.R;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//支付失败页面
public class PayFailureActivity extends BaseActivity {

    private final String TAG = "PayFailureActivity";
    private Context mContext;
    private ActionBar mActionBar;
    private TitleView titleView;
    private ImageView courseCover;
    private TextView courseTitle, coursePrice;
    private TextView course_org_price, courseValidity, courseLessons;
    private TextView courseDescription;
    private CourseModel currentCourse;
    /**
     * Order read from the extras by getParentData; initCourseData reads it, so it must be set
     * before initView.
     */
    private MyOrderModel currentOrder;
    private String userId;
    private Button goToMyOrderBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        userId = BaseApp.getInstance().getCurrentUser().getId();
        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.ac_pay_failure);
        initTitleView();
        // getParentData runs before initView because initView calls initCourseData, which reads
        // currentOrder.
        getParentData();
        initView();
    }

    public void getParentData() {
        Intent intent = getIntent();
        // Key is the pay activity's class name plus a PAY_FAILURE suffix, so the launcher must use
        // that exact string.
        currentOrder = (MyOrderModel) intent.getExtras().getSerializable("com.garlavel.changxue.activity.OrderPayActivity.PAY_FAILURE");
    }

    public void initCourseData() {
        // Cover and prices come from the order's own fields; prices are hundredths, so a price of
        // 1999 displays as 19.99.
        String imgUrl = "http://img.example/image/upload_web/" + currentOrder.getResource_image() + "/120/80";
        BaseApp.getInstance().getImageLoader().displayImage(imgUrl, courseCover, BaseApp.getInstance().getOptions_list());//显示图片
        courseTitle.setText(currentOrder.getResource_name());
        String actual_price = "" + (double) currentOrder.getActual_price()/100;
        coursePrice.setText(actual_price);
        String org_price = "" + (double) currentOrder.getPrice()/100;
        course_org_price.setText(org_price);
    }

    public void initTitleView() {
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setTitle("订单状态");
        titleView.setBackEnabled(true);
        titleView.setShareBtnEnabled(false);
        titleView.setCollectBtnEnabled(false);
        // The title's back action shares listener, whose back_btn case sends the user home.
        titleView.setOnBackListener(listener);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowCustomEnabled(true);//显示自定义的样式
        mActionBar.setCustomView(titleView);
    }

    private void initView() {
        courseCover = (ImageView) findViewById(R.id.pay_failure_cover);
        courseTitle = (TextView) findViewById(R.id.pay_failure_title);
        courseLessons = (TextView) findViewById(R.id.pay_failure_quantity);
        courseValidity = (TextView) findViewById(R.id.pay_failure_validity);
        coursePrice = (TextView) findViewById(R.id.pay_failure_price);
        course_org_price = (TextView) findViewById(R.id.pay_failure_org_price);
        // setFlags replaces the paint flags with strike-through plus anti-aliasing, so the
        // original price is drawn struck out.
        course_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        goToMyOrderBtn = (Button) findViewById(R.id.pay_failure_to_ordercenter_btn);
        goToMyOrderBtn.setOnClickListener(listener);
        // Filling runs after the view lookups because initCourseData writes to courseCover,
        // courseTitle, coursePrice and course_org_price.
        initCourseData();
        new Bundle();
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pay_failure_to_ordercenter_btn:
                    jumpToMyOrderActivity();
                    break;
                case R.id.back_btn:
                    jumpHomeActivity();
                    break;				
                default:
                    break;
            }
        }
    };
    
    /**
     * Starts HomeActivity with no flags and without finishing this screen.
     */
    public void jumpHomeActivity() {
        Intent intent = new Intent(mContext, HomeActivity.class);
        startActivity(intent);
    }

    // 跳转到我的订单
    private void jumpToMyOrderActivity() {
        Intent intent = new Intent(mContext, MyOrderActivity.class);
        startActivity(intent);
    }
    
// 更新此订单的支付状态
    private void updateOrder() {
    	// Posts ORDER_UPDATE with pay_state 0 and pay_way 4 for this order; success is returncode
    	// 000000, otherwise the server's returnmessage is toasted, and a reply missing those keys
    	// is only printed.
    	ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_UPDATE);
    	req.put("order_id", currentOrder.getId());
    	req.put("pay_state", "0");
        req.put("pay_way", "4");
    	ApiUtil.post(req, new JsonHttpResponseHandler() {
   		 @Override
   			 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
   			 super.onSuccess(statusCode, headers, response);
   			 Logger.i(TAG, response.toString());
   			 try {
				 if (response.getString("returncode").equals("000000")) {
					 Helper.showToast(mContext, "更新订单成功");
				}else {
					Helper.showToast(mContext, response.getString("returnmessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
   			 }
   		 
   		 @Override
   		 public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
   			 super.onFailure(statusCode, headers, throwable, errorResponse);
   			 Logger.i("onFailure-->statusCode", statusCode+"");
   			 if(errorResponse!=null)
   				 Logger.i(TAG, errorResponse.toString());
   			 Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
   		 	}
    });
    }

    @Override
    public void onBackPressed() {
        jumpHomeActivity();
    }
}
