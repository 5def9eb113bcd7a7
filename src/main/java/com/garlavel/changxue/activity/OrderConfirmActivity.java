/*
 * Shows a confirmation screen for buying one course and sends the resulting order to the server.
 * onCreate reads the course from a serialized intent extra and fills the views, converting prices
 * from integer cents to yuan strings. Pressing pay checks the phone number, posts a user update
 * and then posts the order. The returned order is kept in the order field, and the screen either
 * closes because the order is already paid or opens the payment screen. A coupon dialog with a
 * locally drawn verification image can redeem a coupon against that stored order and then rewrite
 * its prices. Each server call checks returncode "000000" and shows a toast on an error or a
 * failed request.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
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
import com.garlavel.changxue.util.VerifyCode;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmActivity extends BaseActivity {
    private final static String TAG = "OrderConfirmActivity";
    /**
     * The course being bought. It is set once from the intent in getParentData, and every later
     * step reads it, so it must be non-null before initView runs.
     */
    private CourseModel currentCourse = null;
    /**
     * Holds the order the server returns, first from addOrder and later from updateOrderByCoupon.
     * It stays null until an order has been created, and the coupon dialog refuses to redeem while
     * it is null.
     */
    private MyOrderModel order;
    private String orderAddTime;
    private String orderNum;


    private ImageView courseCover;
    private TextView courseTitle;
    private TextView courseLessons;
    private TextView courseValidity;
    private TextView coursePrice;
    private TextView accountName;
    private TextView telNum;
    private TextView payMoney;
    private TextView course_org_price;
    private TextView course_org_price_rmb_mark;
    private Button payBtn;

    private TextView order_couponinfo_cut;
    private TextView order_couponinfo_text;
    /**
     * Amount the coupon takes off, in yuan as text, taken from the server's voucher_count in
     * cents.
     */
    private String coupon_cut_price;
    private View order_couponinfo_ly;

    private String order_id;
    /**
     * Final amount to pay, in yuan as text. It is rewritten after the order is created and again
     * after a coupon is applied.
     */
    private String actualPriceStr;
    private String org_price;
    private Button couponBtn;
    private Dialog dialog;
    private Button coupon_add_confirm_btn;
    private ImageView coupon_close_img;
    private ImageView coupon_verify_img;
    private EditText coupon_num_et;
    private EditText coupon_verift_et;
    /**
     * Coupon number typed into the dialog. It is kept in a field because getCouponInfo sends it
     * and updateOrderByCoupon later shows it as the applied coupon.
     */
    private String coupon_num_str;
    private String coupon_verift_str;
    private ActionBar mActionBar;
    private TitleView titleView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before getParentData and initView, because initView looks up
        // views in it and initCourseData reads currentCourse.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_order_confirm);
        mContext = this;
        getParentData();
        initView();
        //dplus
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // The tracking event sends the user id as null when no user is logged in, so this call
        // never dereferences a missing user.
        hashMap.put("xb_name","进入“提交订单”页");
        hashMap.put("xb_site_id","54c9f19cd2302836d1a3a735");
        hashMap.put("xb_user_id",BaseApp.getInstance().getCurrentUser()==null?null:BaseApp.getInstance().getCurrentUser().getId());
        Dplus.track("进入“提交订单”页", hashMap);
    }
    public void getParentData() {
        Intent intent = getIntent();
        // Uses the fully qualified class name as the extra key. The sender must use the same key,
        // and getExtras() returns null if no extras were attached, which would throw here.
        currentCourse = (CourseModel) intent.getExtras().getSerializable("com.garlavel.changxue.activity.OrderConfirmActivity");
    }

    public void initView() {
        // The title bar is set up first because it shares the same click listener as the pay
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
        // Runs last, after every view reference is assigned, because it writes into those views.
        initCourseData();

    }
    public void initCourseData(){
        String imgUrl = Helper.getImageUrl(currentCourse.getImage());
        BaseApp.getInstance().getImageLoader().displayImage(imgUrl, courseCover, BaseApp.getInstance().getOptions_list());
        courseTitle.setText(currentCourse.getName());
        // Prices come in integer cents and are divided by 100.0 to give yuan text. For example,
        // 12900 becomes "129.0" and 1999 becomes "19.99". The amount to pay starts equal to this
        // price until the server returns the order.
        coursePrice.setText(currentCourse.getPrice() / 100.0 + "");
        course_org_price.setText(currentCourse.getOriginal_price() / 100.0 + "");
        // Replaces the paint flags with strike-through plus anti-aliasing, so the original price
        // shows crossed out next to the current price.
        course_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Assumes a logged-in user. Unlike the tracking code, the user is not checked for null
        // here.
        accountName.setText(BaseApp.getInstance().getCurrentUser().getReal_name());
        telNum.setText(BaseApp.getInstance().getCurrentUser().getMobile_phone());
        payMoney.setText(currentCourse.getPrice() / 100.0 + "");
    }
    public void initTitleView(){
        mActionBar = getActionBar();
        titleView=new TitleView(this);
        titleView.setTitle("提交订单");
        titleView.setBackEnabled(true);
        titleView.setShareBtnEnabled(false);
        titleView.setCollectBtnEnabled(false);
        titleView.setOnBackListener(listener);
        // The stock action bar title and home icon are turned off so that only the custom
        // TitleView is shown.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
    }

    /**
     * A single handler serves both the pay button and the title's back action and tells them apart
     * by view id.
     */
    View.OnClickListener listener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.order_pay_btn:
                    // Stops before any request if the trimmed phone text fails Helper.isMobileNum.
                    // No user update or order is sent.
                    if(!Helper.isMobileNum(telNum.getText().toString().trim())){
                        Helper.showToast(mContext,"手机号格式不正确");
                        return;
                    }
                    // The phone update and the order request go out one after the other without
                    // waiting for each other. The order does not depend on the update succeeding,
                    // and the two replies may arrive in either order.
                    updateUser(telNum.getText().toString().trim());//保存手机号码
                    addOrder();//提交订单
                    break;

                case R.id.back_btn: //返回按钮
                    finish();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Saves the given phone number to the current user's profile on the server. Success is only
     * logged. An error returncode shows the server's message, and a network failure shows a
     * generic toast.
     */
    private void updateUser(String userinfo_new){
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_UPDATE);
        req.put("user_id",BaseApp.getInstance().getCurrentUser().getId());
        req.put("mobile_phone",userinfo_new);
        ApiUtil.post(req, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Logger.i(TAG, response.toString());
                try {
                    String returnCodeStr = response.getString("returncode");
                    if (returnCodeStr.equals("000000")) {
                        // Reads the record flag but does not act on it. It can only throw if the
                        // record is missing or not a boolean.
                        response.getBoolean("record");
                    } else {
                        Helper.showToast(mContext, response.getString("returnmessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null)
                    Logger.i("autoLogin", errorResponse.toString());
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });
    }

    /**
     * Logs a tracking event, then starts the payment screen with the order attached as a
     * serializable extra under OrderPayActivity's class name.
     */
    public void jumpToOrderPayActivity(MyOrderModel order) {//第三方支付
        //dplus
        HashMap<String, Object>  hashMap = new HashMap<String, Object>();
        hashMap.put("xb_user_id",BaseApp.getInstance().getCurrentUser()==null?null:BaseApp.getInstance().getCurrentUser().getId());
        hashMap.put("xb_site_id", "54c9f19cd2302836d1a3a735");
        hashMap.put("xb_name","进入“立即支付”页");
        Dplus.track("进入“立即支付”页", hashMap);

        Intent intent = new Intent(mContext,OrderPayActivity.class);
        // With NO_HISTORY, the payment screen is not kept in the back stack once the user leaves
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Bundle data = new Bundle();
        data.putSerializable(OrderPayActivity.class.getName(),order);
        intent.putExtras(data);
        startActivity(intent);
    }
    public void showDialog() {
        // A one-element array, so the click listeners below can replace the expected code even
        // though the local variable itself is final.
        final String[] veCode = {null};
        dialog = new Dialog(mContext);
        // 去除自带标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置布局
        dialog.setContentView(R.layout.coupon_dialog);
        coupon_add_confirm_btn = (Button) dialog.getWindow().findViewById(R.id.coupon_add_confirm_btn);
        coupon_close_img = (ImageView) dialog.getWindow().findViewById(R.id.coupon_close_img);
        coupon_verify_img = (ImageView) dialog.getWindow().findViewById(R.id.coupon_verify_img);
        // Draws a new verification image and then reads its code. The code must be read after
        // createBitmap so the expected text matches the picture shown.
        coupon_verify_img.setImageBitmap(VerifyCode.getInstance().createBitmap());
        veCode[0] = VerifyCode.getInstance().getCode();
        coupon_verify_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon_verify_img.setImageBitmap(VerifyCode.getInstance().createBitmap());
                veCode[0] = VerifyCode.getInstance().getCode();
            }
        });

        coupon_num_et = (EditText)dialog.getWindow().findViewById(R.id.coupon_num_et);
        coupon_verift_et = (EditText)dialog.getWindow().findViewById(R.id.coupon_verift_et);
        dialog.show();

        coupon_add_confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed and copied into fields, because getCouponInfo and
                // updateOrderByCoupon read them after this listener returns.
                coupon_num_str = coupon_num_et.getText().toString().trim();
                coupon_verift_str = coupon_verift_et.getText().toString().trim();
                if(coupon_num_str.isEmpty()){
                    Helper.showToast(mContext,"请输入券号！");
                }else if(coupon_verift_str.isEmpty()){
                    Helper.showToast(mContext,"请输入验证码！");
                }else if(coupon_verift_str.toLowerCase().equals(veCode[0].toLowerCase()) && order != null) {
                    getCouponInfo();
                    // After each accepted attempt the image and expected code are replaced, so one
                    // code cannot be reused for a second coupon attempt.
                    coupon_verify_img.setImageBitmap(VerifyCode.getInstance().createBitmap());
                    veCode[0] = VerifyCode.getInstance().getCode();
                } else {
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
    /**
     * Creates the order on the server for currentCourse, paying with pay_way "0". The reply
     * decides whether the screen closes or moves on to payment.
     */
    public void addOrder() {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_ADD);
        req.put("resource_id", currentCourse.getResource_id());
        String resource_type = currentCourse.getResource_type();
        // Maps the course's resource type, given as either a name or a digit, to the numbers 0, 1
        // and 2. For example, "program" and "1" both send 1. Any other value sends no
        // resource_type, and a null type throws here.
        if(resource_type.equals("course") || resource_type.equals("0")){
            req.put("resource_type", 0);
        }else if(resource_type.equals("program") || resource_type.equals("1")){
            req.put("resource_type", 1);
        }else if(resource_type.equals("class") || resource_type.equals("2")) {
            req.put("resource_type", 2);
        }
        req.put("site_id", "54c9f19cd2302836d1a3a735");
        req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
        req.put("pay_way", "0");
        // The phone field is added only when the stored user already has a non-empty phone, but
        // the value sent is the one on screen, not the stored one.
        if(!BaseApp.getInstance().getCurrentUser().getMobile_phone().isEmpty()){
            req.put("mobile_phone",telNum.getText().toString().trim());
        }
        ApiUtil.post(req, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    String returnCodeStr = response.getString("returncode");
                    if (returnCodeStr.equals("000000")) {
                        JSONObject object = response.getJSONObject("record");
                        // Shows the server's actual_price, converted from cents to yuan, as the
                        // amount to pay before the payment step.
                        actualPriceStr = object.getInt("actual_price")/100.0+"";
                        payMoney.setText(actualPriceStr);
                        order = JSON.parseObject(response.getJSONObject("record").toString(), MyOrderModel.class); //json转对象

                        // A pay_state of 1 means the order came back already paid, for example at
                        // zero cost, so the screen shows a toast and closes instead of opening the
                        // payment screen.
                        if(order!=null&&order.getPay_state()==1){
                            Helper.showToast(mContext,"支付成功");

                            finish();
                        }else{
                            jumpToOrderPayActivity(order);//第三方支付
                        }

                    } else {
                        Helper.showToast(mContext, response.getString("returnmessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null)
                    Logger.i(TAG, errorResponse.toString());
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });

    }

    /**
     * Asks the server whether the typed coupon can be used on the current order. Only after a
     * positive answer does it call updateOrderByCoupon to attach the coupon.
     */
    public void getCouponInfo(){
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.COUPON_USE);
        req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
        req.put("key",coupon_num_str);
        req.put("order_id",order.getId());

        ApiUtil.post(req, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    String returnCodeStr = response.getString("returncode");
                    if (returnCodeStr.equals("000000")) {
                        // The record can be either a string or an object, so its runtime class is
                        // checked before it is read as one or the other.
                        Object object = response.get("record");
                        Class<?> clazz = object.getClass();
                        String className = clazz.toString();
                        Logger.i(TAG,clazz.toString());
                        // a string record carries the server's reason why the coupon can't be used
                        if (className.equalsIgnoreCase("class java.lang.String")){
                            String errorInfo = response.getString("record");
                            Helper.showToast(mContext, errorInfo);
                        }else {
                            JSONObject obj = response.getJSONObject("record");
                            // The coupon's price is read but not used here; only the id goes on to
                            // the order update.
                            int price = obj.getInt("price");
                            String voucher_id = obj.getString("id");
                            // Wraps the single coupon id as a JSON array string. For example, id
                            // abc becomes ["abc"], the form the voucher_ids parameter is given.
                            String voucher_ids = "[\""+voucher_id+"\"]";
                            updateOrderByCoupon(voucher_ids);
                            Helper.showToast(mContext,"优惠券可以使用");
                            // The dialog closes only when the coupon is accepted. On any rejection
                            // it stays open so the user can retry.
                            dialog.dismiss();
                        }
                    } else {
                        Helper.showToast(mContext, response.getString("returnmessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null)
                    Logger.i(TAG, errorResponse.toString());
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });
    }

    /**
     * Attaches the coupon ids to the current order. The server's updated order then replaces the
     * order field and refreshes the coupon row and the amount to pay.
     */
    public void updateOrderByCoupon(String voucher_id){
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_UPDATE_BYCOUPON);
        req.put("order_id",order.getId());
        req.put("voucher_ids",voucher_id);
        ApiUtil.post(req, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    String returnCodeStr = response.getString("returncode");
                    if (returnCodeStr.equals("000000")) {
                        // The stored order is replaced first, so a later payment step uses the
                        // discounted order.
                        order = JSON.parseObject(response.getJSONObject("record").toString(), MyOrderModel.class); //json转对象
                        JSONObject obj = response.getJSONObject("record");
                        order_couponinfo_text.setText(coupon_num_str);
                        order_couponinfo_ly.setVisibility(View.VISIBLE);
                        // Once a coupon is applied, the coupon row is shown and the coupon button
                        // is hidden, so only one coupon can be applied from this screen.
                        couponBtn.setVisibility(View.GONE);
                        org_price = obj.getInt("price")/100.0 + "";
                        // voucher_count is the discount in cents. For example, 2000 gives "20.0",
                        // and actual_price should then equal price minus this amount.
                        coupon_cut_price = obj.getInt("voucher_count")/100.0+"";//优惠券减免的额度
                        order_couponinfo_cut.setText(coupon_cut_price);

                        String actual_price = obj.getInt("actual_price") / 100.0 + "";
                        actualPriceStr = actual_price;
                        payMoney.setText(actual_price);
                        Helper.showToast(mContext,"更新订单优惠券信息成功");

                    } else {
                        Helper.showToast(mContext, response.getString("returnmessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null)
                    Logger.i(TAG, errorResponse.toString());
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 通过订单ID获取课程相关信息并跳转到课程详情页
     */
    private void jumpToCourseDetailActivity(String userId,String resource_id){

        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_INFO);
        // The resource_id argument is sent as the order_id parameter, and the userId argument is
        // not sent.
        req.put("order_id", resource_id);

        ApiUtil.post(req, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    String returnCodeStr = response.getString("returncode");
                    if (returnCodeStr.equals("000000")) {
                        // The course parsed from the reply overwrites currentCourse on this screen
                        // before being passed to the course detail screen under the CourseModel
                        // key.
                        currentCourse = JSON.parseObject(response.getJSONObject("record").toString(), CourseModel.class); //json转对象
                        Intent intent = new Intent(mContext, CourseDetailActivity.class);
                        Bundle data = new Bundle();
                        data.putSerializable("com.garlavel.changxue.CourseModel",currentCourse);
                        intent.putExtras(data);
                        startActivity(intent);

                    } else {
                        Helper.showToast(mContext, response.getString("returnmessage"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.i("onFailure-->statusCode", "" + statusCode);
                if (errorResponse != null)
                    Logger.i(TAG, errorResponse.toString());
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });

    }
}
