/*
 * Registration screen that signs a user up with either a phone number plus SMS code or an email
 * address, switched by the title's right-hand text. onClick validates the input with checkInput
 * and then calls one of two signed API requests. A successful code request starts
 * VerifyTimerThread, which posts a countdown to the handler each second until the get-code row is
 * clickable again. The text watcher redraws each field's icon as it fills or empties. phoneOrmail
 * is the shared mode flag read by the view setup, validation, request building and icon logic.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.ui.LoadingDialog;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;
import com.garlavel.changxue.util.MD5;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneActivity extends Activity implements
        View.OnClickListener, TextWatcher, TitleView.TitleViewListener {
    private static final String TAG = RegisterPhoneActivity.class
            .getSimpleName();
    private Context mContext;
    private ActionBar mActionBar;
    private TitleView titleView;
    private EditText registerName;
    private EditText registerPassword;
    private EditText registerVerify;
    private EditText registerPhone;
    private ImageView showOrhidePassword;
    private LoadingDialog loadingDialog;
    private TextView registerRightnow;
    private LinearLayout verifyGetLinear;
    private TextView verifyGetTimer;
    /**
     * At most one countdown runs at a time: changVerifyTime interrupts any earlier thread before
     * replacing it, and onDestroy stops the last one.
     */
    private VerifyTimerThread thread;
    private RelativeLayout phoneMailChange;
    /**
     * True means phone mode and false means email mode. registerPhone holds either the phone
     * number or the email, depending on this flag.
     */
    private boolean phoneOrmail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_phone_layout);
        this.mContext = this;
        initView();
    }

    /**
     * Called at start-up and on every mode switch. It clears the shared phone/email field, sets
     * its input type, hint and empty-state icon, and shows the phone_mail_change layout only in
     * phone mode.
     */
    private void setMainView() {
        // The field is cleared first so that a phone number is not carried into email mode or the
        // reverse. The icon set below is then the empty-state one.
        registerPhone.setText("");
        if (phoneOrmail) {
            registerPhone.setInputType(InputType.TYPE_CLASS_PHONE);
            registerPhone.setHint(R.string.register_phone);
            titleView.setRightText("邮箱注册");
            titleView.setTitle("手机注册");
            Drawable drawable = getResources().getDrawable(
                    R.drawable.register_phone_nil);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerPhone.setCompoundDrawables(drawable, null, null, null);
            phoneMailChange.setVisibility(View.VISIBLE);
        } else {
            registerPhone.setHint(R.string.register_mail);
            registerPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            titleView.setRightText("手机注册");
            titleView.setTitle("邮箱注册");
            Drawable drawable = getResources().getDrawable(
                    R.drawable.register_mail_nil);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerPhone.setCompoundDrawables(drawable, null, null, null);
            phoneMailChange.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mActionBar = getActionBar();
        titleView = new TitleView(this);
        titleView.setBackEnabled(true);
        titleView.setRightText("邮箱注册");
        titleView.setTitle("手机注册");
        titleView.setOnTitleViewListener(this);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(titleView);
        registerPhone = (EditText) findViewById(R.id.register_phone);
        registerPhone.addTextChangedListener(this);
        registerVerify = (EditText) findViewById(R.id.phone_verify);
        registerVerify.addTextChangedListener(this);
        registerName = (EditText) findViewById(R.id.register_name);
        registerName.addTextChangedListener(this);
        registerPassword = (EditText) findViewById(R.id.register_password);
        registerPassword.addTextChangedListener(this);
        showOrhidePassword = (ImageView) findViewById(R.id.show_password);
        showOrhidePassword.setOnClickListener(this);
        registerRightnow = (TextView) findViewById(R.id.register_rightnow);
        registerRightnow.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        verifyGetLinear = (LinearLayout) findViewById(R.id.verufy_get_linear);
        verifyGetLinear.setOnClickListener(this);
        verifyGetTimer = (TextView) findViewById(R.id.verify_get_timer);
        phoneMailChange = (RelativeLayout) findViewById(R.id.phone_mail_change);
        // This must come after every field is looked up, because setMainView's setText on a
        // watched field notifies afterTextChanged, which reads all four EditTexts.
        setMainView();
    }

    /**
     * Builds the USER_REGISTER request. The phone and SMS code are sent in phone mode and the
     * email in email mode, and the password is sent as an MD5 hash, not as plain text.
     */
    private void registerAccount(boolean phoneOrMail) {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_REGISTER);
        req.put("login_name", registerName.getText().toString().trim());
        if (phoneOrMail) {
            req.put("mobile_phone", registerPhone.getText().toString().trim());
            req.put("valid_number", registerVerify.getText().toString().trim());

        } else {
            req.put("email", registerPhone.getText().toString().trim());
        }
        req.put("site_id", "YOUR_SITE_ID");
        String md5_pwd = MD5.encryption(registerPassword.getText().toString()
                .trim());
        req.put("login_pwd", md5_pwd);
        // The signature covers the API code and the parameters added so far. It is computed before
        // "sign" is put, so the sign field is never part of its own input, and any parameter added
        // after this line would not be covered.
        String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
                req.toString(), "YOUR_API_SIGN_KEY");
        req.put("sign", sign);
        ApiUtil.post(req, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                loadingDialog.dismiss();
                Logger.i(TAG, response.toString());
                try {
                    // Success needs both the returncode "000000" and record.varify true. A missing
                    // key throws a JSONException that is only logged, so the user sees no message
                    // in that case.
                    if (response.getString("returncode").equals("000000")) {
                        boolean verify = response.getJSONObject("record")
                                .getBoolean("varify");
                        if (verify) {
                            Intent intent = new Intent();
                            intent.setClass(getApplicationContext(),
                                    HomeActivity.class);
                            startActivity(intent);
                            Helper.showToast(getApplicationContext(), "注册成功");
                        } else {
                            String msg = response.getJSONObject("record")
                                    .getString("msg");
                            // Quotes and square brackets are stripped from the server message, so
                            // ["name taken","bad phone"] is shown as name taken,bad phone.
                            Helper.showToast(
                                    getApplicationContext(),
                                    msg.replace("\"", "").replace("[", "")
                                            .replace("]", ""));
                        }

                    }
                    else {
                        Helper.showToast(getApplicationContext(),
                                response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                // Any failure callback dismisses the loading dialog and shows a generic
                // network-error toast. The error body, if present, is only logged.
                loadingDialog.dismiss();
                Logger.i("onFailure-->statusCode", statusCode + "");
                if (errorResponse != null) {
                    Logger.i("autoLogin", errorResponse.toString());
                }
                Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
            }
        });
    }

    /**
     * Requests an SMS code for the number in registerPhone. Only a response with returncode
     * "000000" and record.varify true starts the countdown, so the button stays clickable after
     * any rejection or failure.
     */
    private void getPhoneVarify() {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.PHONE_VERIFY);
        req.put("phone_number", registerPhone.getText().toString().trim());
        req.put("site_id", "YOUR_SITE_ID");
        // The same signing rule as in registerAccount applies: the signature is taken over the
        // parameters before "sign" is added.
        String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
                req.toString(), "YOUR_API_SIGN_KEY");
        req.put("sign", sign);
        ApiUtil.post(req, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                Logger.i(TAG, response.toString());
                try {
                    if (response.getString("returncode").equals("000000")) {
                        boolean verify = response.getJSONObject("record")
                                .getBoolean("varify");
                        if (verify) {
                            changVerifyTime();
                        } else {
                            String msg = response.getJSONObject("record")
                                    .getString("msg");
                            Helper.showToast(
                                    getApplicationContext(),
                                    msg.replace("\"", "").replace("[", "")
                                            .replace("]", ""));
                        }
                    }
                    else {
                        Helper.showToast(getApplicationContext(),
                                response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                Logger.i("onFailure-->statusCode", statusCode + "");
                if (errorResponse != null) {
                    Logger.i("autoLogin", errorResponse.toString());
                }
                Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
            }
        });
    }

    private void changVerifyTime() {
        // The listener is removed before the thread starts, so repeated taps cannot fire more code
        // requests during the countdown.
        setVerifyClick(false);
        if (thread != null) {
            thread.interrupt();
        }
        thread = new VerifyTimerThread();
        thread.start();
    }

    /**
     * The handler is built on the main thread, so handleMessage runs there and can touch the
     * views. The timer thread only sends messages with what = 1 and the remaining seconds in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int data = (Integer) msg.obj;
                verifyGetTimer.setText("剩余" + data + "秒");
                // At zero the thread is stopped and the row is restored. With a count of 120, the
                // labels read 119 after about one second and 0 after about 120 seconds, and then
                // the row becomes clickable again.
                if (data == 0) {
                    thread.interrupt();
                    verifyGetTimer.setText("获取验证码");
                    setVerifyClick(true);
                }
            }
        }
    };

    /**
     * Clicks are enabled or disabled by swapping the listener in and out, so a disabled row stays
     * visible but does nothing when tapped.
     */
    private void setVerifyClick(boolean set) {
        if (set) {
            verifyGetLinear.setOnClickListener(this);
        } else {
            verifyGetLinear.setOnClickListener(null);
        }
    }

    /**
     * Returns false at the first failing check, after showing a toast for it. All length checks
     * use trimmed text. With isVerify true only the phone is checked, whatever the mode. Otherwise
     * the name and password are checked first, then the mode-specific fields.
     */
    private boolean checkInput(boolean phoneOrmail, boolean isVerify) {
        boolean canRegister = false;
        if (isVerify) {
            if (registerPhone.getText().toString().trim().length() == 0) {
                Helper.showToast(mContext, "请输入手机号");
                return canRegister;
            } else if (registerPhone.getText().toString().trim().length() != 11) {
                Helper.showToast(mContext, "手机号位数错误");
                return canRegister;
            }
        } else {
            if (registerName.getText().toString().trim().length() == 0) {
                Helper.showToast(mContext, "请输入用户名");
                return canRegister;
            } else if (registerPassword.getText().toString().trim().length() == 0) {
                Helper.showToast(mContext, "请输入密码");
                return canRegister;
            }
            if (phoneOrmail) {
                if (registerPhone.getText().toString().trim().length() == 0) {
                    Helper.showToast(mContext, "请输入手机号");
                    return canRegister;
                } else if (registerPhone.getText().toString().trim().length() != 11) {
                    Helper.showToast(mContext, "手机号位数错误");
                    return canRegister;
                } else if (registerVerify.getText().toString().trim().length() == 0) {
                    Helper.showToast(mContext, "请输入验证码");
                    return canRegister;
                }
            } else {
                if (registerPhone.getText().toString().trim().length() == 0) {
                    Helper.showToast(mContext, "请输入邮箱号");
                    return canRegister;
                } else if (!registerPhone.getText()
                        .toString()
                        .contains("@")
                        || !registerPhone.getText().toString()
                                .contains(".")) {
                    Helper.showToast(mContext, "邮箱格式错误");
                    return canRegister;
                }
            }
        }
        canRegister = true;
        return canRegister;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_password:// 显示密码或隐藏密码
                // Any input type other than the exact visible-password combination, including the
                // type set by the layout, is switched to visible. Tapping again switches it back
                // to hidden.
                int status = registerPassword.getInputType();
                if (status == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                    registerPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showOrhidePassword
                            .setImageResource(R.drawable.ic_login_eye);
                } else {
                    registerPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showOrhidePassword
                            .setImageResource(R.drawable.icon_login_eye_has);
                }
                break;
            case R.id.verufy_get_linear:
                boolean canGetVerify = checkInput(phoneOrmail, true);
                if (canGetVerify) {
                    getPhoneVarify();
                }
                break;
            case R.id.register_rightnow:
                boolean canRegister = checkInput(phoneOrmail, false);
                if (canRegister) {
                    registerAccount(phoneOrmail);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Counts down from 120, decrementing once per second before each post, so the first value sent
     * is 119 and the last is 0.
     */
    public class VerifyTimerThread extends Thread {
        int count = 120;
        /**
         * This flag is what ends the loop. super.interrupt alone would only wake the thread from
         * sleep, and the catch below would let the loop continue.
         */
        private boolean isInterrupted = false;

        @Override
        public void interrupt() {
            isInterrupted = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!isInterrupted) {
                try {
                    Thread.sleep(1000);
                    count--;
                    // The countdown value is passed to the handler instead of touching the view
                    // here, because view updates must happen on the main thread.
                    handler.obtainMessage(1, count).sendToTarget();
                } catch (InterruptedException e) {
                    System.out
                            .println("this.isInterrupted()=" + isInterrupted());
                }
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit in any of the four watched fields redraws all four icons, choosing the filled or
     * empty variant by each field's current length. The icon for the shared phone/email field also
     * depends on the mode.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (phoneOrmail) {
            if (registerPhone.getText().length() > 0) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.register_phone_has);
                // A Drawable given to setCompoundDrawables needs bounds set first, so each icon is
                // sized to its minimum width and height before use.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                registerPhone.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.register_phone_nil);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                registerPhone.setCompoundDrawables(drawable, null, null, null);
            }
        } else {
            if (registerPhone.getText().length() > 0) {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.register_mail_has);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                registerPhone.setCompoundDrawables(drawable, null, null, null);
            } else {
                Drawable drawable = getResources().getDrawable(
                        R.drawable.register_mail_nil);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                registerPhone.setCompoundDrawables(drawable, null, null, null);
            }
        }
        if (registerVerify.getText().length() > 0) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.phone_verify_has);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerVerify.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.phone_verify_nil);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerVerify.setCompoundDrawables(drawable, null, null, null);
        }
        if (registerName.getText().length() > 0) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.register_name_has);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerName.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.register_name_nil);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerName.setCompoundDrawables(drawable, null, null, null);
        }
        if (registerPassword.getText().length() > 0) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.register_password_has);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerPassword.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.register_password_nil);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            registerPassword.setCompoundDrawables(drawable, null, null, null);
        }

    }

    @Override
    public void onRight() {
        phoneOrmail = !phoneOrmail;
        setMainView();
    }

    @Override
    public void ondown() {

    }

    @Override
    protected void onDestroy() {
        // The countdown is stopped here so that it does not keep posting to the handler after the
        // screen is gone.
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }
}
