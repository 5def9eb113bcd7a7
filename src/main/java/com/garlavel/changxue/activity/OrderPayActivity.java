/*
 * Shows an order for payment and hands it to PaymentService with the chosen method. Amounts are
 * held in fen and shown in yuan. A coupon is applied in two server calls: useCoupon checks the
 * code and, if it is usable, updateOrderByCoupon attaches its id and replaces currentOrder with
 * the server's updated order before the screen is redrawn. The payment result opens the success or
 * failure screen with the current order under this class's name plus a suffix, and this activity
 * then finishes.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.MyOrderModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;
import com.garlavel.changxue.util.VerifyCode;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import payment.PaymentService;

/**
 * 立即支付：显示订单号、时间和金额，可使用优惠券，选择支付方式后交给支付服务；
 * 支付成功后进入支付成功页（由它更新订单），否则进入支付失败页
 */
public class OrderPayActivity extends BaseActivity {

    private static final String TAG = "OrderPayActivity";
    private Context mContext;
    /**
     * Starts as the order passed in and is replaced by the server copy once a coupon is applied,
     * so payment uses the discounted actual price.
     */
    private MyOrderModel currentOrder;
    private TextView orderNum, orderTime, orgPrice, nowPrice, couponCut, youPay;
    private CheckBox alipayCb, cardCb, weixinCb;
    private Button couponBtn;
    private View couponInfoLy;
    private TextView couponInfoText, couponInfoCut;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_pay_confirm);
        mContext = this;
        // The caller must put the order in extras under this class's fully qualified name.
        currentOrder = (MyOrderModel) getIntent().getExtras().getSerializable(OrderPayActivity.class.getName());
        initTitleView();
        initView();
        showOrder();
    }

    private void initTitleView() {
        ActionBar mActionBar = getActionBar();
        TitleView titleView = new TitleView(this);
        titleView.setTitle("立即支付");
        titleView.setBackEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
    }

    private void initView() {
        orderNum = (TextView) findViewById(R.id.order_pay_order_num);
        orderTime = (TextView) findViewById(R.id.order_pay_order_time);
        orgPrice = (TextView) findViewById(R.id.order_pay_org_price);
        nowPrice = (TextView) findViewById(R.id.order_pay_now_price);
        couponCut = (TextView) findViewById(R.id.order_pay_coupon_cut);
        youPay = (TextView) findViewById(R.id.order_pay_you_pay);
        alipayCb = (CheckBox) findViewById(R.id.order_pay_path_alipay_cb);
        cardCb = (CheckBox) findViewById(R.id.order_pay_path_card_cb);
        weixinCb = (CheckBox) findViewById(R.id.order_pay_path_weixin_cb);
        couponBtn = (Button) findViewById(R.id.order_add_coupon);
        couponInfoLy = findViewById(R.id.order_couponinfo_ly);
        couponInfoText = (TextView) findViewById(R.id.order_couponinfo_text);
        couponInfoCut = (TextView) findViewById(R.id.order_couponinfo_cut);
        alipayCb.setOnClickListener(listener);
        cardCb.setOnClickListener(listener);
        weixinCb.setOnClickListener(listener);
        couponBtn.setOnClickListener(listener);
        findViewById(R.id.order_pay_confirm_btn).setOnClickListener(listener);
        // Alipay is the default, so a method is chosen before any click.
        alipayCb.setChecked(true);
    }

    /**
     * 金额以分为单位，显示为元
     */
    private void showOrder() {
        orderNum.setText(currentOrder.getOrder_number());
        orderTime.setText(currentOrder.getAdd_time_str());
        // Dividing by 100.0 turns fen into yuan, e.g. 12900 shows as 129.0.
        orgPrice.setText(currentOrder.getPrice() / 100.0 + "");
        nowPrice.setText(currentOrder.getPrice() / 100.0 + "");
        couponCut.setText(currentOrder.getVoucher_count() / 100.0 + "");
        youPay.setText(currentOrder.getActual_price() / 100.0 + "");
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The three method boxes act as a radio group: each is set from identity with the
                // clicked view, so clicking an already checked box leaves it checked and exactly
                // one stays selected.
                case R.id.order_pay_path_alipay_cb:
                case R.id.order_pay_path_card_cb:
                case R.id.order_pay_path_weixin_cb:
                    // 只能选一种支付方式
                    alipayCb.setChecked(v == alipayCb);
                    cardCb.setChecked(v == cardCb);
                    weixinCb.setChecked(v == weixinCb);
                    break;
                case R.id.order_add_coupon:
                    showCouponDialog();
                    break;
                case R.id.order_pay_confirm_btn:
                    pay();
                    break;
                default:
                    break;
            }
        }
    };

    private void pay() {
        // Method codes: alipay sends 1, WeChat 2, and otherwise the card box, 4.
        final String payWay = alipayCb.isChecked() ? "1" : weixinCb.isChecked() ? "2" : "4";
        // The amount sent is the order's actual price in fen, after any coupon.
        PaymentService.pay(this, payWay, currentOrder.getOrder_number(), currentOrder.getActual_price(),
                new PaymentService.Callback() {
                    @Override
                    public void onResult(boolean paid) {
                        if (paid) {
                            jumpWithOrder(PaySuccessActivity.class, ".PAY_SUCCESS");
                        } else {
                            jumpWithOrder(PayFailureActivity.class, ".PAY_FAILURE");
                        }
                    }
                });
    }

    /**
     * Both result screens read the order under OrderPayActivity's name plus keySuffix, e.g. one
     * ending in .PAY_SUCCESS; finish removes this screen so back does not return to it.
     */
    private void jumpWithOrder(Class<?> cls, String keySuffix) {
        Intent intent = new Intent(mContext, cls);
        Bundle bundle = new Bundle();
        bundle.putSerializable(OrderPayActivity.class.getName() + keySuffix, currentOrder);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 优惠券对话框：券号和图形验证码，验证码正确才向服务器查券
     */
    private void showCouponDialog() {
        // A new dialog is built on each tap and kept in the field so the coupon request can
        // dismiss it after success.
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.coupon_dialog);
        final ImageView verifyImg = (ImageView) dialog.findViewById(R.id.coupon_verify_img);
        final EditText numEt = (EditText) dialog.findViewById(R.id.coupon_num_et);
        final EditText verifyEt = (EditText) dialog.findViewById(R.id.coupon_verift_et);
        // A fresh verification image is drawn when the dialog opens and again on each tap of the
        // image.
        verifyImg.setImageBitmap(VerifyCode.getInstance().createBitmap());
        verifyImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyImg.setImageBitmap(VerifyCode.getInstance().createBitmap());
            }
        });
        dialog.findViewById(R.id.coupon_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.coupon_add_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = numEt.getText().toString().trim();
                String verify = verifyEt.getText().toString().trim();
                // Checks run in order: empty coupon number, empty code, then a case-insensitive
                // match against the code drawn last.
                if (num.isEmpty()) {
                    Helper.showToast(mContext, "请输入券号！");
                } else if (verify.isEmpty()) {
                    Helper.showToast(mContext, "请输入验证码！");
                } else if (verify.equalsIgnoreCase(VerifyCode.getInstance().getCode())) {
                    useCoupon(num);
                    // After a correct entry the image is redrawn, so a later submit needs the new
                    // code.
                    verifyImg.setImageBitmap(VerifyCode.getInstance().createBitmap());
                } else {
                    Helper.showToast(mContext, "验证码错误！");
                }
            }
        });
        dialog.show();
    }

    /**
     * 查券：record为字符串时是不能使用的原因，为对象时是券的id和面额
     */
    private void useCoupon(final String couponNum) {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.COUPON_USE);
        // Requires a logged-in current user; the request names the user, the coupon key and this
        // order.
        req.put("user_id", BaseApp.getInstance().getCurrentUser().getId());
        req.put("key", couponNum);
        req.put("order_id", currentOrder.getId());
        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    // A returncode other than 000000 shows the server's message and stops there.
                    if (!response.getString("returncode").equals("000000")) {
                        Helper.showToast(mContext, response.getString("returnmessage"));
                    } else if (response.get("record") instanceof String) {
                        Helper.showToast(mContext, response.getString("record"));
                    } else {
                        // The id is wrapped as a one-element JSON array string, e.g. id 42 gives
                        // ["42"], the form voucher_ids takes.
                        updateOrderByCoupon(couponNum, "[\"" + response.getJSONObject("record").getString("id") + "\"]");
                        // The dialog closes as soon as the update is sent, before its result is
                        // known.
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field only logs the stack trace; the dialog stays open
                    // and the order is unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.i("onFailure-->statusCode", "" + statusCode);
                // An HTTP or network failure shows a generic toast and changes nothing else.
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });
    }

    private void updateOrderByCoupon(final String couponNum, String voucherIds) {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.ORDER_UPDATE_BYCOUPON);
        req.put("order_id", currentOrder.getId());
        req.put("voucher_ids", voucherIds);
        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, response.toString());
                try {
                    if (response.getString("returncode").equals("000000")) {
                        // The server's record replaces the local order, so the prices shown and
                        // paid come from it.
                        currentOrder = JSON.parseObject(response.getJSONObject("record").toString(), MyOrderModel.class);
                        couponInfoText.setText(couponNum);
                        couponInfoCut.setText(currentOrder.getVoucher_count() / 100.0 + "");
                        // Shows the applied coupon number and its cut in yuan.
                        couponInfoLy.setVisibility(View.VISIBLE);
                        // 一个订单只用一张券
                        couponBtn.setVisibility(View.GONE);
                        showOrder();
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
                Helper.showToast(mContext, "请求服务器失败，请检查网络或服务器！");
            }
        });
    }
}
