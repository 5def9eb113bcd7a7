/*
 * Signs a user in either with a login name and password or through a QQ, WeChat or Sina Weibo
 * account, then stores the user in the BaseApp singleton and finishes with RESULT_OK. Password
 * login posts a hashed password to USER_LOGIN and, on success, fetches the full profile through
 * user_info, which records an analytics event and calls successHandler. Third-party login asks
 * ShareSDK for the platform's user; the listener callbacks post Messages that handleMessage turns
 * into sinaData before checkThirdBind asks the server whether that account is bound. A bound
 * account goes on to user_info, and an unbound one opens the bind screen, whose RESULT_OK also
 * closes this activity.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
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
import com.cnzz.sdk.dplus.Dplus;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.ForgetPasswordActivity;
import com.garlavel.changxue.RegisterPhoneActivity;
import com.garlavel.changxue.R;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.SinaDataModel;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.ui.LoadingDialog;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;
import com.garlavel.changxue.util.MD5;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, PlatformActionListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private Context mContext;
	private TitleView titleView;
	private ActionBar mActionBar;
	private String isBo;
	private Dialog dialog;
	private EditText login_pwd_et, login_name_et;
	private Button login_btn;
	private Button registerView;
	private TextView forgetPassword;
	private TextView forgetPwd;
	private LoadingDialog loadingDialog;
	/**
	 * Set from the server record by login() and replaced by the fuller record in user_info;
	 * successHandler stores whichever was assigned last.
	 */
	private UserModel curUser;
	private ImageView qq_login_iv;
	private ImageView sina_weibo_iv;
	private ImageView weixin_iv, showPwd_iv;
	/**
	 * Holds the open_type, id and name of whichever third-party platform completed last, not only
	 * Weibo, and is passed whole to the bind screen.
	 */
	private SinaDataModel sinaData;
	private static final int MSG_SMSSDK_CALLBACK = 1;
	/**
	 * Values for Message.what, posted by the PlatformActionListener callbacks and switched on in
	 * handleMessage.
	 */
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private Handler handler;
	/**
	 * True while the password is masked; each tap on the show_password icon flips it along with
	 * the field's transformation method.
	 */
	private boolean pwd_show = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		mContext = this;
		// Initialised before initView wires the click handlers, so ShareSDK.getPlatform in onClick
		// is only reached after this call.
		ShareSDK.initSDK(mContext);
		initView();
	}

	private void initView() {
		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setBackEnabled(true);
		titleView.setShareBtnEnabled(false);
		titleView.setCollectBtnEnabled(false);
		// Hides the default home icon and title so only the custom TitleView shows in the action
		// bar.
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);

		login_name_et = (EditText) findViewById(R.id.lg_name_et);
		login_pwd_et = (EditText) findViewById(R.id.lg_password_tv);

		login_btn = (Button) findViewById(R.id.lg_login_btn);
		login_btn.setOnClickListener(this);
		
		registerView = (Button) findViewById(R.id.freeregister);
		registerView.setOnClickListener(this);
		
		loadingDialog = new LoadingDialog(this);
		
		qq_login_iv = (ImageView) findViewById(R.id.ac_login_qq);
		sina_weibo_iv = (ImageView) findViewById(R.id.ac_login_weibo);
		weixin_iv = (ImageView) findViewById(R.id.ac_login_weixin);
		
		showPwd_iv = (ImageView) findViewById(R.id.show_password);
		showPwd_iv.setOnClickListener(this);
		
		qq_login_iv.setOnClickListener(this);
		sina_weibo_iv.setOnClickListener(this);
		weixin_iv.setOnClickListener(this);
		
		
		
		forgetPassword  =(TextView) findViewById(R.id.forget_pwd);
		forgetPassword.setOnClickListener(this);
		
		sinaData = new SinaDataModel();
		
		// Created on the UI thread with this activity as the Callback, so Toasts and requests
		// raised from SDK callbacks run in handleMessage on that thread.
		handler = new Handler(this);
		
		initData();
	}

	private void initData() {
		// Prefills only when a user object is already held; otherwise both fields keep their
		// layout contents.
		if (curUser != null) {
			login_name_et.setText(curUser.getLogin_name());
			login_pwd_et.setText(curUser.getLogin_pwd());
		}
	}

	private void login() {
		String name = login_name_et.getText().toString().trim();
		String pwd = login_pwd_et.getText().toString().trim();
		// The password is hashed, prefixed with a fixed string and hashed again; only this digest
		// is sent, never the plain text.
		String md5_pwd = MD5.encryption("PRIVATE_KEY_PLACEHOLDER" + MD5.encryption(pwd));

		// Checked after trim, so input of only spaces counts as empty and no request or dialog is
		// started.
		if (name.isEmpty()) {
			Helper.showToast(this, "登录名或邮箱不能为空！");
			return;
		}
		if (pwd.isEmpty()) {
			Helper.showToast(this, "密码不能为空！");
			return;
		}
		// Dismissed in both callbacks here, and again in user_info's callbacks when the chain
		// continues.
		loadingDialog.setMsg("登录中...");
		loadingDialog.show();
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_LOGIN);
		req.put("login_name", name);
		req.put("login_pwd", md5_pwd);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				loadingDialog.dismiss();
				Logger.i(TAG, response.toString());
				try {
					// Only returncode "000000" counts as success; any other code shows the
					// server's returnmessage. A missing key throws JSONException, which is printed
					// and leaves the user with no toast.
					if (response.getString("returncode").equals("000000")) {
						String user_str = response.getJSONObject("record").toString();
						curUser = JSON.parseObject(user_str, UserModel.class);
						// 3 is the open_type that user_info maps to the normal-login analytics
						// label.
						user_info(curUser.getId(),3);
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
				Logger.i("onFailure-->statusCode", "" + statusCode);
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}
				Helper.showToast(LoginActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
			}
		});
	}
	// 获取用户详细信息
			private void user_info(String userId,final int  open_type) {
				// Fetches the full profile for userId and completes the login. open_type picks the
				// analytics label: 0 WeChat, 1 QQ, 2 Weibo, 3 normal; any other value leaves
				// xb_name unset.
				ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_INFO);
				req.put("user_id", userId);
				req.put("site_id", "54c9f19cd2302836d1a3a735");
				ApiUtil.post(req, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
						loadingDialog.dismiss();
						Logger.i(TAG, response.toString());
						HashMap<String, Object> property = new HashMap<String, Object>();
						switch (open_type) {
						case 0:
							property.put("xb_name", "微信登录");
							break;
						case 1:
							property.put("xb_name", "QQ登录");
							break;
						case 2:
							property.put("xb_name", "微博登录");
							break;
						case 3:
							property.put("xb_name", "普通登录");
							break;
						default:
							break;
						}
						property.put("xb_way", "normal");
						try {
							// The event records the raw returncode, so failed lookups are tracked
							// too, and it is sent before success is checked.
							property.put("xb_state", response.getString("returncode"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Dplus.track("用户登录", property);
						try {
							// On success curUser is overwritten with this profile record, so the
							// one from login() or the bind check is not what gets saved.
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
					public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						loadingDialog.dismiss();
						Logger.i("onFailure-->statusCode", "" + statusCode);
						if (errorResponse != null) {
							Logger.i("autoLogin", errorResponse.toString());
						}
						// A network failure clears the application's login flag before telling the
						// user.
						BaseApp.getInstance().setLogin(false);
						Helper.showToast(LoginActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
					}
				});
			}

			/**
			 * Order matters: the login flag and user are set and persisted as JSON before
			 * setResult and finish, so a caller that started this screen for a result sees a
			 * logged-in application when RESULT_OK arrives.
			 */
			private void successHandler() {
				Helper.showToast(mContext, "登录成功！");
				BaseApp.getInstance().setLogin(true);
				BaseApp.getInstance().setUser(curUser);
				BaseApp.getInstance().saveUserInfoToSp(JSON.toJSONString(curUser).toString());
				setResult(RESULT_OK);
				finish();
			}

	public void onClick(View v) {
		// Created on every click but used only by the forget-password and register cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.show_password:
			if(pwd_show){
				// HideReturnsTransformationMethod shows the characters in plain text;
				// PasswordTransformationMethod masks them again.
				login_pwd_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				pwd_show = false;
			}else{
				login_pwd_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
				pwd_show = true;
			}
			break;
			
		case R.id.forget_pwd:
			intent.setClass(getApplicationContext(), ForgetPasswordActivity.class);
			startActivity(intent);
			break;
			
		case R.id.lg_login_btn:
			login();
			break;
		case R.id.freeregister:
			intent.setClass(getApplicationContext(), RegisterPhoneActivity.class);
			startActivity(intent);
			// Registration is tracked as soon as the register screen is started, whether or not
			// the user completes it.
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("xb_name", "普通注册");
			Dplus.track("用户注册", property);
			break;
		case R.id.ac_login_qq:
			Platform qq = ShareSDK.getPlatform(QZone.NAME);
			// removeAccount(true) drops any stored authorization so each tap authorizes afresh.
			// The SSO setting is false for QQ and WeChat but true for Weibo.
			qq.removeAccount(true);
			qq.SSOSetting(false);
			authorize(qq);
			break;
		case R.id.ac_login_weixin:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.removeAccount(true);
			wechat.SSOSetting(false);
			authorize(wechat);
			break;
		case R.id.ac_login_weibo:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			sina.removeAccount(true);
			sina.SSOSetting(true);
			authorize(sina);
			break;
		}
	}

	/**
	 * A null platform is ignored. showUser(null) requests the signed-in account's own profile, and
	 * the listener receives it under ACTION_USER_INFOR.
	 */
	private void authorize(Platform plat) {
		 if (plat != null) {
		 plat.setPlatformActionListener(this);
		// 都授权完成了,判断是否绑定,绑定成功直接登陆,绑定失败跳转绑定界面
		 plat.showUser(null);
		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Only cancellations of the user-info request are reported; other actions are dropped
		// silently.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		PlatformDb platDB = plat.getDb();// 获取数平台数据DB
		// 拿到信息以后抽取出我们想要的信息进行处理
		platDB.getToken();
		platDB.getUserGender();
		platDB.getUserIcon();
		platDB.getUserName();
		Logger.i(TAG, platDB.getUserGender());
		Logger.i(TAG, platDB.getUserIcon());
		Logger.i(TAG, platDB.getUserId());
		Logger.i(TAG, platDB.getUserName());
		// Packs platform name, raw result map and PlatformDb into indexes 0, 1 and 2;
		// handleMessage casts them back in that same order.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			msg.obj = new Object[] { plat.getName(), res, platDB };
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every action, while the toast is raised only for
		// user-info errors.
		t.printStackTrace();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL: // 取消授权
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_ERROR: // 授权失败
			Toast.makeText(this, "授权操作遇到错误，请阅读Logcat输出; \n" + " 如微信登录，需要微信客户端", Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_COMPLETE: // 授权完成
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
			// WeChat takes its id and name from the result map keys unionid and nickname, Weibo
			// from id and name, and QQ from the PlatformDb. The open_type values 2, 0 and 1 match
			// the labels in user_info.
			Object[] objs = (Object[]) msg.obj;
			String platform = (String) objs[0];
			PlatformDb platformDb = (PlatformDb) objs[2];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			Logger.i("RES", res.toString());
			// 请求是否绑定
			if (SinaWeibo.NAME.equals(platform)) {
				// 说明是使用新浪微博登录
				sinaData.setOpen_type(2);
				sinaData.setId(res.get("id").toString());
				sinaData.setName(res.get("name").toString());
				// 访问服务器,判断微博是否已经绑定
				checkThirdBind(sinaData.getId(), 2);

			} else if (Wechat.NAME.equals(platform)) {
				sinaData.setOpen_type(0);
				sinaData.setId(res.get("unionid").toString());
				sinaData.setName(res.get("nickname").toString());
				checkThirdBind(sinaData.getId(), 0);
			} else if (QZone.NAME.equals(platform)) {
				sinaData.setOpen_type(1);
				sinaData.setId(platformDb.getUserId());
				sinaData.setName(platformDb.getUserName());
				checkThirdBind(sinaData.getId(), 1);
			}

			break;
		default:
			break;
		}
		// Returning false passes the message on to Handler.handleMessage as well, which a plain
		// Handler leaves empty.
		return false;
	}

	/**
	 * 判断第三方是否绑定
	 * 
	 */
	private void checkThirdBind(String third_id, final int open_type) {
		// Every platform's id is sent under the key unionid, with open_type telling the server
		// which platform it came from.
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_OTHER_COUNT_CHECK);
		req.put("open_type", open_type);
		req.put("unionid", third_id);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				loadingDialog.dismiss();
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						// The server spells the flag "varify". When true, the bound account's
						// user_id is read from record.userinfo and the login continues through
						// user_info with the same open_type. When false, the bind screen opens.
						boolean verify = response.getJSONObject("record").getBoolean("varify");
						//已经绑定了 直接登陆
						if(verify){
							String user_id = response.getJSONObject("record").getJSONObject("userinfo").getString("user_id");
							//登陆
							user_info(user_id,open_type);
						}else {
							// 跳转到绑定页面
							Helper.showToast(mContext,"请先绑定账号");
							jumpToThridBindActivity();
						}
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
				Logger.i("onFailure-->statusCode", "" + statusCode);
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}
				// A failed request marks the application as logged out, as in user_info.
				BaseApp.getInstance().setLogin(false);
				Helper.showToast(LoginActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
			}
		});
	}

	/**
	 * Sends sinaData as a Serializable under the key "sina" and waits for the result with request
	 * code 1; onActivityResult finishes this screen on RESULT_OK.
	 */
	private void jumpToThridBindActivity() {
		
		Intent intent = new Intent(mContext,BindThridActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("sina", sinaData);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
}
