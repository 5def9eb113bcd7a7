/*
 * Drives the order-confirmation screen for one course, which the launching screen passes in as a
 * serialized CourseModel. onCreate reads that course, builds the views and shows its price, cover
 * and the current user's name and phone. Tapping pay checks the phone number, sends a user-update
 * request, and sends an order-add request whose reply either closes the screen or opens
 * OrderPayActivity with the parsed order. A coupon dialog can check a typed coupon number against
 * that order and rewrite the order's prices. Each request is signed the same way and handles its
 * reply on the shared fields order, coupon_num_str and actualPriceStr.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.activity.CourseDetailActivity;
import com.garlavel.changxue.activity.OrderPayActivity;
import com.garlavel.changxue.model.CourseModel;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.ApiUtil.ApiRequestParams;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;
import com.garlavel.changxue.util.VerifyCode;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends Activity {
	private static final String TAG = "OrderConfirmActivity";
	//接口签名密钥
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
	
	private Context mContext;
	private ActionBar mActionBar;
	private TitleView titleView;
	/**
	 * Filled from the launching Intent before any view is bound; initCourseData and addOrder read
	 * it without a null check.
	 */
	private CourseModel currentCourse = null;
	/**
	 * Stays null until an order-add reply has been parsed; the coupon dialog refuses to check a
	 * coupon while it is null, and getCouponInfo and updateOrderByCoupon both read its id.
	 */
	private MyOrderModel order;
	private String orderNum, orderAddTime;
	
	//Dialog
	private Dialog dialog;
	private Button coupon_add_confirm_btn;
	private ImageView coupon_verify_img, coupon_close_img;
	private EditText coupon_num_et, coupon_verift_et;
	/**
	 * coupon_num_str is kept after the dialog check so the order-update reply can show the same
	 * coupon number; the price strings hold yuan values already divided by 100.
	 */
	private String coupon_num_str, coupon_verift_str, actualPriceStr, org_price, coupon_cut_price;

	//对应xml文件控件
	private ImageView courseCover;
	private TextView courseTitle, courseLessons, courseValidity, coursePrice, course_org_price;
	private TextView accountName, telNum, payMoney, course_org_price_rmb_mark;
	private TextView order_couponinfo_text ,order_couponinfo_cut;
	private Button payBtn, couponBtn;
	private String order_id;
	private View order_couponinfo_ly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_order_confirm);
		mContext = this;
		// Must run before initView, because initView ends in initCourseData, which reads
		// currentCourse.
		getParentData();
		initView();
	}
	
	//获取传入的课程信息
	public void getParentData(){
		Intent intent = getIntent();
		// The extra must be stored under this exact key as a serializable CourseModel, or
		// currentCourse stays null.
		currentCourse = (CourseModel) intent.getExtras().getSerializable("com.garlavel.changxue.OrderConfirmActivity");
	}
	
	//对应xml文件控件
	public void initView(){
		// The title bar is installed first, and it shares the click listener below for its back
		// button.
		initTitleView();
		courseCover = (ImageView) findViewById(R.id.order_course_cover);
		courseTitle = (TextView) findViewById(R.id.order_course_title);
		courseLessons = (TextView) findViewById(R.id.order_course_quantity);
		courseValidity = (TextView) findViewById(R.id.order_course_validity);
		coursePrice = (TextView) findViewById(R.id.order_course_price);
		course_org_price = (TextView) findViewById(R.id.order_course_org_price);
		course_org_price_rmb_mark = (TextView) findViewById(R.id.order_course_org_price_rmb_mark);
		accountName = (TextView) findViewById(R.id.order_account_name);
		telNum = (TextView) findViewById(R.id.order_tel_num);
		payMoney = (TextView) findViewById(R.id.order_pay_info_txt);
		
		payBtn = (Button) findViewById(R.id.order_pay_btn);
		
		payBtn.setOnClickListener(listener);
		// Runs last because it writes into the views looked up above.
		initCourseData();
	}
	
	//绑定课程及用户数据
	public void initCourseData(){
		String imgUrl = Helper.getImageUrl(currentCourse.getImage());
		BaseApp.getInstance().getImageLoader().displayImage(imgUrl, courseCover, BaseApp.getInstance().getOptions_list());
		courseTitle.setText(currentCourse.getName());
		// Prices arrive as integers in fen and are shown in yuan, e.g. 2990 / 100.0 gives "29.9".
		coursePrice.setText(String.valueOf(currentCourse.getPrice()/100.0));
		course_org_price.setText(String.valueOf(currentCourse.getOriginal_price()/100.0));
		// Replaces the paint flags with strike-through plus anti-aliasing, so the original price
		// is drawn crossed out.
		course_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		accountName.setText(BaseApp.getInstance().getCurrentUser().getReal_name());
		telNum.setText(BaseApp.getInstance().getCurrentUser().getMobile_phone());
		// The payable amount starts as the list price; the order-add and coupon replies later
		// overwrite it with the server's actual_price.
		payMoney.setText(String.valueOf(currentCourse.getPrice()/100.0));
	}

	
	//初始化头部标题栏
	public void initTitleView(){
		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setTitle("提交订单");
		titleView.setBackEnabled(true);
		titleView.setShareBtnEnabled(false);
		titleView.setCollectBtnEnabled(false);
		titleView.setOnBackListener(listener);
		// The home icon and text title are hidden so that only the custom TitleView shows in the
		// action bar.
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);
	}
	
	/**
	 * One listener serves the pay button and the title view's back button, telling them apart by
	 * view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_pay_btn: //提交订单，跳转至支付页面
				// The number is read from the phone TextView, which initCourseData fills with the
				// stored user phone.
				if (!Helper.isMobileNum(telNum.getText().toString().trim())) {
					Helper.showToast(mContext, "手机号格式不正确");
				}else{
					// Both requests are sent back to back; addOrder does not wait for the
					// user-update reply.
					updateUser(telNum.getText().toString().trim());
					addOrder();
				}
				break;
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	//更新用户手机号码
	private void updateUser(String userinfo_new){
		ApiRequestParams req = new ApiRequestParams(ApiCodeEnum.USER_UPDATE);
		req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
		req.put("mobile_phone", userinfo_new);	
		// The signature covers the API code and the parameters as they stand at this point; "sign"
		// itself is added afterwards, so any parameter put after this line would not be signed.
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), SIGN_KEY);
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Logger.i(TAG, response.toString());
				try {
					// On the matching return code the record is only read, and nothing on screen
					// changes; otherwise the server's returnmessage is shown.
					if(response.getString("returncode").equals("000000")){
						response.getBoolean("record");
					}
					else{
						Helper.showToast(mContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				Logger.i("onFailure-->statusCode", statusCode+"");
				if(errorResponse != null){
					Logger.i("autoLogin", errorResponse.toString());
				}
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			};
		});
	}
	
	//跳转到支付页面
	public void jumpToOrderPayActivity(MyOrderModel order){
		Intent intent = new Intent(mContext, OrderPayActivity.class);
		// With FLAG_ACTIVITY_NO_HISTORY the pay screen is not kept in the back stack once the user
		// leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		Bundle bundle = new Bundle();
		bundle.putSerializable("com.garlavel.changxue.OrderPayActivity", order);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	//优惠券dialog
	public void showDialog(){//dialog,填写信息
		dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.coupon_dialog);
		coupon_add_confirm_btn= (Button) dialog.getWindow().findViewById(R.id.coupon_add_confirm_btn);
		coupon_close_img= (ImageView) dialog.getWindow().findViewById(R.id.coupon_close_img);
		coupon_verify_img = (ImageView) dialog.getWindow().findViewById(R.id.coupon_verify_img);
		coupon_verify_img.setImageBitmap(VerifyCode.getInstance().createBitmap());
		// A one-element array lets the anonymous listeners below replace the expected code, since
		// they can only capture final locals; tapping the image draws a new bitmap and stores its
		// code.
		final String veCode[] = {VerifyCode.getInstance().getCode()};
		coupon_verify_img.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			coupon_verify_img.setImageBitmap(VerifyCode.getInstance().createBitmap());
			veCode[0] = VerifyCode.getInstance().getCode();
		}
		});
		coupon_num_et = (EditText) dialog.getWindow().findViewById(R.id.coupon_num_et);
		coupon_verift_et = (EditText) dialog.getWindow().findViewById(R.id.coupon_verift_et);
		dialog.show();
		
		coupon_add_confirm_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			coupon_num_str = coupon_num_et.getText().toString().trim();
			coupon_verift_str = coupon_verift_et.getText().toString().trim();
			if(coupon_num_str.isEmpty()){
				Helper.showToast(mContext, "请输入券号！");
			}else if(coupon_verift_str.isEmpty()){
				Helper.showToast(mContext, "请输入验证码！");
			}else if(coupon_verift_str.toLowerCase().equals(veCode[0].toLowerCase()) && order != null){
				getCouponInfo();
				// A new code is drawn after each accepted check, so the same code cannot be
				// submitted twice.
				coupon_verify_img.setImageBitmap(VerifyCode.getInstance().createBitmap());
				veCode[0] = VerifyCode.getInstance().getCode();
			}else{
				Helper.showToast(mContext, "验证码错误！");
			}
		}
		});
		coupon_close_img.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
		});
	}

	//订单
	public void addOrder(){
		ApiRequestParams req = new ApiRequestParams(ApiCodeEnum.ORDER_ADD);
		req.put("resource_id", currentCourse.getResource_id());
		String resource_type = currentCourse.getResource_type();
		// resource_type is accepted as a word or a digit string and sent as 0, 1 or 2; any other
		// value leaves the parameter out of the request.
		if (resource_type.equals("course") || resource_type.equals("0")) {
			req.put("resource_type", 0);
		} else if (resource_type.equals("program") || resource_type.equals("1")) {
			req.put("resource_type", 1);
		} else if (resource_type.equals("class") || resource_type.equals("2")) {
			req.put("resource_type", 2);
		}
		req.put("site_id", "YOUR_SITE_ID");
		req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
		req.put("pay_way", "0");
		// The phone is sent only when the stored user already has a non-empty phone, and what is
		// sent is the value shown on screen.
		if(!BaseApp.getInstance().getCurrentUser().getMobile_phone().isEmpty()){
			req.put("mobile_phone", telNum.getText().toString().trim());
		}
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), SIGN_KEY);
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				try {
					// The record holds actual_price in fen and is also parsed in full into a
					// MyOrderModel, which updates the shared order field.
					if(response.getString("returncode").equals("000000")){
						
						//从json获取实际支付金额
						JSONObject object = response.getJSONObject("record");
						int actual_price = object.getInt("actual_price");	//实际支付金额
						actualPriceStr = String.valueOf(actual_price/100.0);
						payMoney.setText(actualPriceStr);
						
						//订单对象
						order = JSON.parseObject(response.getJSONObject("record").toString(), MyOrderModel.class);
						
						// When pay_state is 1 the screen shows a toast and closes without opening
						// the pay page; otherwise the parsed order is handed to OrderPayActivity.
						if(order!=null && order.getPay_state() == 1){
							Helper.showToast(mContext, "支付成功");
							finish();
						}else{
							jumpToOrderPayActivity(order);
						}
					}
					else{
						Helper.showToast(mContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			// All failure handlers log the status code and any error body, then show the same
			// network-error toast.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject response) {
				   
				super.onFailure(statusCode, headers, throwable, response);
				Logger.i("onFailure-->statusCode", statusCode+"");
				if(response != null){
					Logger.i(TAG, response.toString());
				}
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			}; 
		});
	}
	
	//根据输入的券号获取优惠券信息
	public void getCouponInfo(){
		ApiRequestParams req = new ApiRequestParams(ApiCodeEnum.COUPON_USE);
		req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
		req.put("key", coupon_num_str);
		// Reads order's id, so this must only run once the order-add reply has set order, which
		// the dialog's confirm check requires.
		req.put("order_id", order.getId());
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), SIGN_KEY);
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				try {
					if(response.getString("returncode").equals("000000")){
						// The record may come back as a plain string message or as a JSON object,
						// and the branch is picked by comparing the runtime class name.
						Class object_c = response.get("record").getClass();// record可能是String，也可能是json
						String class_name = object_c.toString();
						Logger.i(TAG, object_c.toString());
						// A string record is shown as a toast and the dialog stays open for
						// another try.
						if(class_name.equalsIgnoreCase("class java.lang.String")){//返回String
							String couponRecord = response.getString("record");
							Helper.showToast(mContext, couponRecord);
						}else{
							//返回json
							JSONObject object = response.getJSONObject("record");
							object.getInt("price");
							String voucher_id = object.getString("id");
							// The single coupon id is wrapped as a one-element JSON array string,
							// e.g. id 42 becomes ["42"], because the update call takes
							// voucher_ids.
							String voucher_ids = "[\"" + voucher_id + "\"]";//voucher_id转换为voucher_ids
							updateOrderByCoupon(voucher_ids); //调用updateOrder方法更新订单优惠券信息
							Helper.showToast(mContext, "优惠券可以使用");
							// The dialog closes as soon as the update request is sent; the order
							// fields change only when that reply arrives.
							dialog.dismiss();
						}
					}else{
						Helper.showToast(mContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				Logger.i("onFailure-->statusCode", statusCode+"");
				if(response != null){
					Logger.i(TAG, response.toString());
				}
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			}; 
		});
	}
	
	//添加优惠券信息+更新订单
	public void updateOrderByCoupon(String voucher_id){
		ApiRequestParams req = new ApiRequestParams(ApiCodeEnum.ORDER_UPDATE_BYCOUPON);
		// The parameter is named voucher_ids, and the value is the JSON array string built by
		// getCouponInfo.
		req.put("order_id", order.getId());
		req.put("voucher_ids", voucher_id);
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), SIGN_KEY);
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				try {
					if(response.getString("returncode").equals("000000")){

						// The reply replaces order with the coupon-adjusted order, so any later
						// request that uses order reads the updated record.
						order = JSON.parseObject(response.getJSONObject("record").toString(), MyOrderModel.class); //更新order
						JSONObject object = response.getJSONObject("record");
						order_couponinfo_text.setText(coupon_num_str);
						order_couponinfo_ly.setVisibility(View.VISIBLE);
						couponBtn.setVisibility(View.GONE);
						
						//原始价、优惠价、实际支付金额
						org_price = String.valueOf(object.getInt("price")/100.0);
						coupon_cut_price = String.valueOf(object.getInt("voucher_count")/100.0);
						order_couponinfo_cut.setText(coupon_cut_price);
						actualPriceStr = String.valueOf(object.getInt("actual_price")/100.0);
						payMoney.setText(actualPriceStr);
						
						Helper.showToast(mContext, "更新订单优惠券信息成功");
					}else{
						Helper.showToast(mContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONObject response) {
				super.onFailure(statusCode, headers, throwable, response);
				Logger.i("onFailure-->statusCode", statusCode+"");
				if(response != null){
					Logger.i(TAG, response.toString());
				}
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			}; 
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Sends resource_id as the order_id of an ORDER_INFO request, then parses the reply's record
	 * as a CourseModel. It replaces currentCourse with that model and opens CourseDetailActivity
	 * with it under the CourseModel key.
	 */
	private void jumpToCourseDetailActivity(String userId, String resource_id){
		ApiRequestParams req = new ApiRequestParams(ApiCodeEnum.ORDER_INFO);
		req.put("order_id", resource_id);
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), SIGN_KEY);
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Logger.i(TAG, response.toString());
				try {
					if(response.getString("returncode").equals("000000")){
						// Overwrites the course this screen was opened with, so any view bound
						// later would show the fetched course.
						currentCourse = JSON.parseObject(response.getJSONObject("record").toString(), CourseModel.class);
						Intent intent = new Intent(mContext, CourseDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("com.garlavel.changxue.CourseModel", currentCourse);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Helper.showToast(mContext, response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Logger.i("onFailure-->statusCode", statusCode+"");
				if(errorResponse != null){
					Logger.i(TAG, errorResponse.toString());
				}
				Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
			};
		});
	}
			
		
}
