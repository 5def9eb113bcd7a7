/*
 * Signs a user in, either with a typed login name and password or through QQ, WeChat or Sina Weibo
 * authorization via ShareSDK. Password login posts a signed USER_LOGIN request, and its returned
 * user id goes to user_info, which fetches the full profile and passes it to successHandler to
 * store it globally and close the screen with RESULT_OK. Third-party login asks the platform for
 * user info; the SDK callbacks are posted through handler to handleMessage, which fills sinaData
 * and calls checkThirdBind. A bound account continues into user_info, while an unbound one opens
 * BindThridActivity for a result, and RESULT_OK from it also closes this screen.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.SinaDataModel;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.ui.LoadingDialog;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;
import com.garlavel.changxue.util.MD5;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private Context mContext;
	private EditText login_name_et;
	private EditText login_pwd_et;
	private Button login_btn;
	private LoadingDialog loadingDialog;
	private Button registerView;
	private UserModel curUser;
	private ActionBar mActionBar;
	private TitleView titleView;

	// 显示隐藏密码
	private ImageView showPwd_iv;
	// qq图标
	private ImageView qq_login_iv;
	// weixin图标
	private ImageView weixin_iv;
	// sina weibo图标
	private ImageView sina_weibo_iv;
	// 忘记密码
	private TextView forgetPwd;
	private Dialog dialog;
	/**
	 * Message codes sent by the PlatformActionListener callbacks and switched on in handleMessage.
	 */
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	// 为true时点击将显示密码
	private boolean pwd_show = true;
	/**
	 * Built in initView with no looper argument, so it runs handleMessage on the thread that
	 * called onCreate, where Toasts and requests are started.
	 */
	private Handler handler;
	/**
	 * One instance, shared by handleMessage, checkThirdBind and jumpToThridBindActivity; it holds
	 * the last authorized platform's open_type, id and name.
	 */
	private SinaDataModel sinaData;
	private TextView forgetPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		mContext = this;
		// The SDK is initialized before initView so the platform buttons can be used as soon as
		// they get listeners.
		ShareSDK.initSDK(mContext);
		initView();
	}

	private void initView() {
		// 初始化actionbar部分
		mActionBar = this.getActionBar();
		titleView = new TitleView(this);
		titleView.setBackEnabled(true);
		titleView.setShareBtnEnabled(false);
		titleView.setCollectBtnEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);

		// 初始化页面
		login_name_et = (EditText) findViewById(R.id.lg_name_et);
		login_pwd_et = (EditText) findViewById(R.id.lg_password_tv);
		login_btn = (Button) findViewById(R.id.lg_login_btn);
		login_btn.setOnClickListener(this);
		registerView = (Button) findViewById(R.id.freeregister);
		registerView.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		// 初始化第三方登录 UI
		qq_login_iv = (ImageView) findViewById(R.id.ac_login_qq);
		sina_weibo_iv = (ImageView) findViewById(R.id.ac_login_weibo);
		weixin_iv = (ImageView) findViewById(R.id.ac_login_weixin);

		showPwd_iv = (ImageView) findViewById(R.id.show_password);
		showPwd_iv.setOnClickListener(this);
		qq_login_iv.setOnClickListener(this);
		sina_weibo_iv.setOnClickListener(this);
		weixin_iv.setOnClickListener(this);
		forgetPassword = (TextView) findViewById(R.id.forget_pwd);
		forgetPassword.setOnClickListener(this);
		sinaData = new SinaDataModel();
		// Created before initData and before any authorization can start, so the SDK callbacks
		// never find it null.
		handler = new Handler(this);
		initData();
	}

	private void initData() {
		// 已有用户信息时填入账号密码
		if (curUser != null) {
			login_name_et.setText(curUser.getLogin_name());
			login_pwd_et.setText(curUser.getLogin_pwd());
		}
	}

	// 使用用户名密码登录
	private void login() {
		// Both inputs are trimmed, so "  abc " is validated and sent as "abc", and an input of
		// only spaces counts as empty.
		final String name = login_name_et.getText().toString().trim();
		final String pwd = login_pwd_et.getText().toString().trim();
		// The password is hashed twice: the MD5 of the trimmed text is appended to the form key
		// and that string is hashed again; only this result is sent, never the plain password.
		final String md5_pwd = MD5.encryption("YOUR_FORM_KEY"
				+ MD5.encryption(pwd));

		// The name is checked first, so with both fields empty only the name message is shown and
		// no request is sent.
		if (name.isEmpty()) {
			Helper.showToast(this, "登录名或邮箱不能为空！");
		} else if (pwd.isEmpty()) {
			Helper.showToast(this, "密码不能为空！");
		} else {
			loadingDialog.setMsg("登录中...");
			loadingDialog.show();
			ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
					ApiCodeEnum.USER_LOGIN);
			req.put("login_name", name);
			req.put("login_pwd", md5_pwd);
			// The signature covers the API code and the request's string form as built so far;
			// "sign" is added afterwards, so it is not part of its own input.
			String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
					req.toString(), "YOUR_FORM_KEY");
			req.put("sign", sign);
			ApiUtil.post(req, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					loadingDialog.dismiss();
					Logger.i(TAG, response.toString());
					try {
						// Only a returncode of "000000" takes the success path; any other code
						// shows the server's returnmessage, and a missing key throws
						// JSONException, which is only printed.
						if (response.getString("returncode").equals("000000")) {
							String user_str = response.getJSONObject("record")
									.toString();
							curUser = JSON.parseObject(user_str, UserModel.class);
							// Login gives only the user record's id; the profile kept by the app
							// comes from the second request in user_info.
							user_info(curUser.getId());
						} else {
							Helper.showToast(LoginActivity.this,
									response.getString("returnmessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					loadingDialog.dismiss();
					Logger.i("onFailure-->statusCode", statusCode + "");
					if (errorResponse != null) {
						Logger.i("autoLogin", errorResponse.toString());
					}
					Helper.showToast(LoginActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
				}
			});
		}
	}
	/**
	 * Fetches the full user record for userId and, on success, replaces curUser with it and calls
	 * successHandler; this is the final step for both password and third-party login.
	 */
	private void user_info(String userId) {
        ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_INFO);
        req.put("user_id", userId);
        req.put("site_id", "54c9f19cd2302836d1a3a735");
        String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(), req.toString(), "YOUR_FORM_KEY");
        req.put("sign", sign);
        ApiUtil.post(req, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loadingDialog.dismiss();
                Logger.i(TAG, response.toString());
                try {
                    if (response.getString("returncode").equals("000000")) {
                        String user_str = response.getJSONObject("record").toString();
                        curUser = JSON.parseObject(user_str, UserModel.class);
                        successHandler();	
                    } else {
                        Helper.showToast(LoginActivity.this, response.getString("returnmessage"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loadingDialog.dismiss();
                Logger.i("onFailure-->statusCode", statusCode + "");
                if (errorResponse != null) {
                    Logger.i("autoLogin", errorResponse.toString());
                }
                // A failed profile request clears the app-wide login flag, even if an earlier step
                // succeeded.
                BaseApp.getInstance().setLogin(false);
                Helper.showToast(LoginActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
            }
        });

    }

	/*
	 * 登陆成功后的处理
	 */
	private void successHandler() {
		Helper.showToast(mContext, "登录成功！");
		// 设置全局状态isLogin=true；
		BaseApp.getInstance().setLogin(true);
		// 保存用户信息到全局
		BaseApp.getInstance().setUser(curUser);
		// 保存用户信息到本地。
		BaseApp.getInstance().saveUserInfoToSp(JSON.toJSONString(curUser).toString());

		// The result is set before finish so the calling activity receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();

	}

	@Override
	public void onClick(View v) {
		// Created for every click but used only by the cases that open another screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 点击显示隐藏密码
		case R.id.show_password:
			// The first click shows the password in plain text and the second masks it again.
			if (pwd_show) {
				login_pwd_et
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				pwd_show = false;
			} else {
				login_pwd_et
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				pwd_show = true;
			}
			break;
		// 跳转找回密码
		case R.id.forget_pwd:
			intent.setClass(getApplicationContext(),
					ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		// 点击登录
		case R.id.lg_login_btn:
			login();
			break;
		// 点击注册
		case R.id.freeregister:
			intent.setClass(getApplicationContext(), RegisterPhoneActivity.class);
			startActivity(intent);
			break;
		// qq登录
		case R.id.ac_login_qq:
			Platform qq = ShareSDK.getPlatform(QZone.NAME);
			// removeAccount(true) drops any stored authorization for the platform, so each click
			// asks the user to authorize again.
			qq.removeAccount(true);
			qq.SSOSetting(false);
			authorize(qq);
			break;
		// weixin登录
		case R.id.ac_login_weixin:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.removeAccount(true);
			wechat.SSOSetting(false);
			authorize(wechat);
			break;
		// sina weibo登录
		case R.id.ac_login_weibo:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.removeAccount(true);
			// Weibo uses a different SSOSetting value than QQ and WeChat.
			sina.SSOSetting(true);
			authorize(sina);
			break;

		}

	}

	/**
	 * 尝试授权并获取用户信息
	 * 
	 * @param plat
	 *            请求授权验证的对象，为null时不做处理
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted, so RESULT_OK from the bind screen, or from any screen
		// started for a result, closes the login screen too.
		if (resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}

	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {

		// The platform's token and profile fields are read and logged; QQ login later reads its id
		// and name from this same db.
		PlatformDb platDB = platform.getDb(); // 获取数平台数据DB
		// 通过DB获取各种数据
		platDB.getToken();
		platDB.getUserGender();
		platDB.getUserIcon();
		platDB.getUserName();
		Logger.i(TAG, platDB.getUserGender());
		Logger.i(TAG, platDB.getUserIcon());
		Logger.i(TAG, platDB.getUserId());
		Logger.i(TAG, platDB.getUserName());

		// Only user-info results are forwarded; the array order platform name, res, db at indexes
		// 0, 1 and 2 is what handleMessage reads back.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { platform.getName(), res, platDB };
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The trace is printed for every action, even ones that send no message.
		t.printStackTrace();
	}
	
	/**
	 * Asks the server whether the third-party id is tied to an account; open_type is 0 for WeChat,
	 * 1 for QQ and 2 for Weibo, as chosen in handleMessage.
	 */
	private void checkThirdBind(String third_id,final int open_type){
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_OTHER_COUNT_CHECK);
		req.put("open_type",open_type);
		req.put("unionid", third_id);
		 String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(), req.toString(), "YOUR_FORM_KEY");
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loadingDialog.dismiss();
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						// The record's "varify" flag decides the path: true means the account is
						// bound and its userinfo.user_id is used to load the profile.
						boolean verify = response.getJSONObject("record").getBoolean("varify");
						if (verify) {
							String user_id = response.getJSONObject("record").getJSONObject("userinfo").getString("user_id");
							user_info(user_id);
						}else{
							Helper.showToast(mContext, "请先绑定账号");
							// sinaData was filled in handleMessage before this request, so the
							// bind screen receives the current platform's id and name.
							jumpToThridBindActivity();
						}
					} else {
						Helper.showToast(LoginActivity.this,
								response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				loadingDialog.dismiss();
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}
				BaseApp.getInstance().setLogin(false);
				Helper.showToast(LoginActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
			}
		});
	}
	
	private void jumpToThridBindActivity(){
		Intent intent = new Intent(mContext,BindThridActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("sina", sinaData);
		intent.putExtras(bundle);
		// Started for a result so onActivityResult can close this screen when binding succeeds.
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: {
			// 取消授权
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			// 授权失败
			Toast.makeText(
					this,
					"授权操作遇到错误，请阅读Logcat输出; \n 如微信登录，需要微信客户端",
					Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			// 授权成功
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			// Cast back from the array built in onComplete, which always sends three elements in a
			// fixed order.
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			PlatformDb platformDb = (PlatformDb) objs[2];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			Logger.i("RES", res.toString());
			// 账号信息
			if (SinaWeibo.NAME.equals(platform)) {
				sinaData.setOpen_type(2);
				sinaData.setId(res.get("id").toString());
				sinaData.setName(res.get("name").toString());
				checkThirdBind(sinaData.getId(), 2);
			}else if(Wechat.NAME.equals(platform)){
				sinaData.setOpen_type(0);
				sinaData.setId(res.get("unionid").toString());
				sinaData.setName(res.get("nickname").toString());
				checkThirdBind(sinaData.getId(), 0);
			}else if(QZone.NAME.equals(platform)){
				sinaData.setOpen_type(1);
				sinaData.setId(platformDb.getUserId());
				sinaData.setName(platformDb.getUserName());
				checkThirdBind(sinaData.getId(), 1);
			}
			
		}
			break;

		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well; it is created
		// without an override, so nothing more happens.
		return false;
	}

}
