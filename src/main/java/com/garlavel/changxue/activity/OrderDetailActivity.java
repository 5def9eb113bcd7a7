/*
 * Shows one order passed in through the launching Intent and lets the user cancel it, pay it, or
 * reopen its course. onCreate binds the views, then getParentData reads the order, fills the
 * screen from it and fires an ORDER_INFO request whose reply later overwrites the two price texts
 * and adds validity and class hours from the course record. The order's state picks which bottom
 * panel is visible. Cancelling posts ORDER_UPDATE and, on success, switches to the cancelled panel
 * and sets RESULT_OK with the order. currentOrder and currentCourse are shared by the click
 * handler and both network callbacks.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.ui.ViewLoading;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//订单信息详情页
public class OrderDetailActivity extends BaseActivity {

    /**
     * Log tag passed to Logger in the network callbacks.
     */
    private final String TAG = "OrderDetailActivity";
    private Context mContext;
    private ActionBar mActionBar;
    private TitleView titleView;
    private ImageView order_detail_course_cover;
    private TextView order_detail_course_title, order_detail_course_price;
    private TextView order_detail_course_org_price, order_detail_course_validity, order_detail_course_quantity;
    private TextView order_coupon_count, order_num_text, order_time_text;
    private TextView you_pay_count;
    private TextView order_detail_order_state_mark;
    private Button order_detail_cancel_btn, order_detail_pay_btn, order_detail_buy_again_btn;
    /**
     * Order taken from the Intent extras in getParentData during onCreate; the cancel, pay and
     * course requests read it, so it is in place before any button can be clicked.
     */
    private MyOrderModel currentOrder;
    /**
     * Set only when the ORDER_INFO reply returns returncode 000000; this is the record the
     * buy-again button forwards to the course page.
     */
    private CourseModel currentCourse;
    private ViewLoading viewLoading;
    /**
     * Id of the logged-in user, read once in onCreate from BaseApp and passed along by the
     * buy-again click.
     */
    private String userId;
    /**
     * Price row and unpaid panel show for any state but 3; the cancel panel shows only for state
     * 3, and the three are always toggled together.
     */
    private RelativeLayout actual_pricerll;
    private LinearLayout not_pay_ll, cancel_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, since every findViewById there looks inside
        // it.
        setContentView(R.layout.ac_order_detail);
        mContext = this;
        userId = BaseApp.getInstance().getCurrentUser().getId();
        // initTitleView runs before initView because initView ends in judgeTheOrderState, which
        // may retitle titleView.
        initTitleView();
        initView();
    }

    /**
     * Replaces the action bar's own title and home icon with a TitleView showing the unpaid-order
     * title; judgeTheOrderState or a successful cancel changes that text later.
     */
    public void initTitleView() {
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setTitle("待支付订单");
        titleView.setBackEnabled(true);
        titleView.setShareBtnEnabled(false);
        titleView.setCollectBtnEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowCustomEnabled(true);//显示自定义的样式
        mActionBar.setCustomView(titleView);
    }

    /**
     * Binds the views, routes the three buttons to one shared listener, then fills them through
     * getParentData; binding comes first because getParentData writes to these fields.
     */
    public void initView() {
    	order_detail_course_cover = (ImageView) findViewById(R.id.order_detail_course_cover);
        order_detail_course_title = (TextView) findViewById(R.id.order_detail_course_title);
        order_detail_course_price = (TextView) findViewById(R.id.order_detail_course_price);
        order_detail_course_org_price = (TextView) findViewById(R.id.order_detail_course_org_price);
        order_detail_course_validity = (TextView) findViewById(R.id.order_detail_course_validity);
        order_detail_course_quantity = (TextView) findViewById(R.id.order_detail_course_quantity);
        order_coupon_count = (TextView) findViewById(R.id.order_detail_coupon_studycard_count);
        order_num_text = (TextView) findViewById(R.id.order_detail_order_num);
        order_time_text = (TextView) findViewById(R.id.order_detail_order_time);
        you_pay_count = (TextView) findViewById(R.id.order_detail_you_pay_count);
        order_detail_order_state_mark = (TextView) findViewById(R.id.order_detail_order_state_mark);
        order_detail_cancel_btn = (Button) findViewById(R.id.order_detail_cancel_btn);
        order_detail_pay_btn = (Button) findViewById(R.id.order_detail_pay_btn);
        order_detail_buy_again_btn = (Button) findViewById(R.id.order_detail_buy_again_btn);
        actual_pricerll = (RelativeLayout) findViewById(R.id.order_detail_ly5_inner);
    	not_pay_ll = (LinearLayout) findViewById(R.id.order_detail_ly5_inner2);
    	cancel_ll = (LinearLayout) findViewById(R.id.order_detail_ly5_inner3);
        order_detail_cancel_btn.setOnClickListener(listener);
        order_detail_pay_btn.setOnClickListener(listener);
        order_detail_buy_again_btn.setOnClickListener(listener);
        getParentData();
    }

    /**
     * Shared by the three bottom buttons and dispatched by view id; unknown ids fall through to
     * default and do nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_detail_cancel_btn:
				cancelOrder();
				break;
			case R.id.order_detail_pay_btn:
				jumpToOrderPayActivity(currentOrder);
				break;
			case R.id.order_detail_buy_again_btn:
				// Buy again opens the course page with the course record from the ORDER_INFO
				// reply.
				jumpToCourseDetailActivity(userId, currentOrder.getResource_id());
				 break;		
			default:
				break;
			}
		}
	};
    
    /**
     * Reads the order, starts the course request, and fills the order fields synchronously; the
     * request's reply arrives later and can replace the two price texts set here.
     */
    public void getParentData() {
        Intent intent = getIntent();
        // The launcher must put the order under exactly this key, the activity's full class name,
        // or there is no order to read.
        currentOrder = (MyOrderModel) intent.getExtras().getSerializable("com.garlavel.changxue.activity.OrderDetailActivity");
        get_course_info();
        // Cover address is the order's image name placed between a fixed upload prefix and a fixed
        // suffix.
        String imgUrl = "http://img.example/image/upload_web/" + currentOrder.getResource_image() + "/120/80";
        BaseApp.getInstance().getImageLoader().displayImage(imgUrl, order_detail_course_cover, BaseApp.getInstance().getOptions_list());//显示图片
        order_detail_course_title.setText(currentOrder.getResource_name());
        // Amounts are integers in hundredths shown in the default double-to-string form: an
        // actual_price of 1999 shows as 19.99 and 2000 as 20.0.
        String actual_price = "" + (double) currentOrder.getActual_price() / 100;
        order_detail_course_price.setText(actual_price);
        String org_price = "" + (double) currentOrder.getPrice() / 100;
        order_detail_course_org_price.setText(org_price);
        // Voucher count goes through the same divide-by-100 conversion as the prices.
        String coupon_count = "" + (double) currentOrder.getVoucher_count() / 100;
        order_coupon_count.setText(coupon_count);
        order_num_text.setText(currentOrder.getOrder_number());
        order_time_text.setText(currentOrder.getAdd_time_str());
        // The pay total repeats actual_price, so it matches the course price line until the
        // ORDER_INFO reply changes that line.
        String actual_pay = "" + (double) currentOrder.getActual_price() / 100;
        you_pay_count.setText(actual_pay);
        judgeTheOrderState();
    }

    
    /**
     * State 3 retitles the screen and shows only the cancel panel; every other state keeps the
     * unpaid title from initTitleView and shows the price row and pay panel.
     */
    private void judgeTheOrderState() {
    	//state 3 表示已取消
    	if (currentOrder.getState()==3) {
		    titleView.setTitle("已取消订单");
		    actual_pricerll.setVisibility(View.GONE);
	    	not_pay_ll.setVisibility(View.GONE);
	    	cancel_ll.setVisibility(View.VISIBLE);
		}else {
	    	actual_pricerll.setVisibility(View.VISIBLE);
	    	not_pay_ll.setVisibility(View.VISIBLE);
	    	cancel_ll.setVisibility(View.GONE);
		}
	}
    
    //取消订单
    private void cancelOrder() {
    	// Sends ORDER_UPDATE for this order with state 3, pay_state 0, pay_way 0 and resource_type
    	// 0, plus the user's phone number, all values as strings.
    	ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_UPDATE);
    	req.put("order_id", currentOrder.getId());
    	req.put("resource_type", "0");
    	req.put("state", "3");
    	req.put("pay_state", "0");
        req.put("pay_way", "0");
    	req.put("mobile_phone", BaseApp.getInstance().getCurrentUser().getMobile_phone());
    	ApiUtil.post(req, new JsonHttpResponseHandler() {
   		 @Override
   			 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
   			 super.onSuccess(statusCode, headers, response);
   			 Logger.i(TAG, response.toString());
   			 try {
				 // Only returncode 000000 counts as success; any other code shows the server's
				 // returnmessage, and a reply missing either key lands in the JSONException catch
				 // and is only printed.
				 if (response.getString("returncode").equals("000000")) {
					 Helper.showToast(mContext, "订单取消成功");
					 titleView.setTitle("已取消订单");
					 // Same panel switch as the state-3 branch of judgeTheOrderState, applied
					 // without reloading the order.
					 actual_pricerll.setVisibility(View.GONE);
	     		    	not_pay_ll.setVisibility(View.GONE);
	     		    	cancel_ll.setVisibility(View.VISIBLE);
					 // Only sets the result Intent; the activity stays open, and the caller
					 // receives RESULT_OK when the user leaves it.
					 backMyToOrderActivity();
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
    
 // 跳转到支付页面
    private void jumpToOrderPayActivity(MyOrderModel currentOrder) {
        Intent intent = new Intent(mContext, OrderPayActivity.class);
        // NO_HISTORY keeps the payment screen off the back stack once the user navigates away from
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Bundle bundle = new Bundle();
        // The extra key is the pay activity's full class name, the same key backMyToOrderActivity
        // uses.
        bundle.putSerializable("com.garlavel.changxue.activity.OrderPayActivity", currentOrder);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    /**
     * Fetches the course record by order_id; on success it replaces the price and original price
     * texts with the course's own values and fills validity and class hours, which nothing else
     * sets.
     */
    private void get_course_info() {
    	ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_INFO);
    	req.put("order_id", currentOrder.getId());
    	ApiUtil.post(req, new JsonHttpResponseHandler() {
   		 @Override
   			 public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
   			 super.onSuccess(statusCode, headers, response);
   			 Logger.i(TAG, response.toString());
   			 try {
				 if (response.getString("returncode").equals("000000")) {
					 // The record object is turned back into a string so fastjson can map it onto
					 // CourseModel.
					 currentCourse = JSON.parseObject(response.getJSONObject("record").toString(), CourseModel.class);
					 order_detail_course_price.setText(""+(double)currentCourse.getPrice()/100);
					 order_detail_course_org_price.setText(""+(double)currentCourse.getOriginal_price()/100);
					 // Validity is in days and class hours in hours, as on the course page.
					 order_detail_course_validity.setText(""+currentCourse.getValid_data()+"天");
					 order_detail_course_quantity.setText(""+currentCourse.getClass_hour()+"小时");
					 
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
   
    private void jumpToCourseDetailActivity(String userId, String resource_id) {
        Intent intent = new Intent(mContext, CourseDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.garlavel.changxue.CourseModel", currentCourse);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    //设置返回结果, 带回当前订单
    private void backMyToOrderActivity() {
        // This Intent only carries the order back through setResult; its target class is never
        // started from here.
        Intent intent = new Intent(mContext, OrderPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.garlavel.changxue.activity.OrderPayActivity", currentOrder);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
    }
}
