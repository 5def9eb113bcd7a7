/*
 * Lets a user who arrives with third-party account data (a SinaDataModel passed as the "sina"
 * extra) either register a new account or link an existing one, switched from the title bar's
 * right action. Both buttons call bindLocal, which validates the three fields, checks the email
 * format and posts one of two bind requests depending on new_Or_Local, not on which button was
 * tapped. A verified reply carries a user_id that user_info uses to fetch the full profile.
 * successHandler then stores that profile in BaseApp and opens HomeActivity. A single
 * LoadingDialog is shown before the bind request and dismissed in the callbacks.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.cnzz.sdk.dplus.Dplus;
import com.loopj.android.http.JsonHttpResponseHandler;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the text watcher for all three inputs and as the title-bar
 * listener, so the single callbacks below serve every view.
 */
public class BindThridActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TitleView.TitleViewListener {

	private static final String TAG = BindThridActivity.class.getSimpleName();
	private UserModel curUser;
	private Context mContext;
	private ActionBar mActionBar;
	private EditText bind_thrid_email, bind_thrid_name, bind_thrid_password;
	private Button bind_thrid_new, bind_thrid_local;
	private ImageView showOrhidePassword;
	private LoadingDialog loadingDialog;
	/**
	 * Holds the returncode of the latest bind-existing reply for the login event; if reading it
	 * fails, it keeps its previous value, which is null before any reply.
	 */
	private String isBo;
	private SinaDataModel sinaData;
	/**
	 * true means register-new mode and false means bind-existing mode; it starts true, only
	 * onRight flips it, and it drives both the page layout and the request chosen in bindLocal.
	 */
	private boolean new_Or_Local = true;
	private TitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bind_thrid);
		mContext = this;
		// getExtras() must be non-null and hold "sina", because initView, called next, reaches
		// setMainView, which reads sinaData.getName().
		sinaData = (SinaDataModel) getIntent().getExtras()
				.getSerializable("sina");
		initView();
	}

	private void initView() {
		//加载导航栏
		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setBackEnabled(true);
		titleView.setRightText("绑定账号");
		// These title texts are replaced straight away by setMainView at the end of initView.
		titleView.setTitle("注册账号");
		titleView.setOnTitleViewListener(this);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);
		
		loadingDialog = new LoadingDialog(this);
		//输入框
		bind_thrid_email = (EditText) findViewById(R.id.bind_thrid_email);
		// All three fields share this activity as their watcher, so afterTextChanged refreshes
		// every icon whenever any one of them changes.
		bind_thrid_email.addTextChangedListener(this);
		bind_thrid_name = (EditText) findViewById(R.id.bind_thrid_name);
		bind_thrid_name.addTextChangedListener(this);
		bind_thrid_password = (EditText) findViewById(R.id.bind_thrid_password);
		bind_thrid_password.addTextChangedListener(this);
		
		//注册新账号（第一种）
		bind_thrid_new = (Button) findViewById(R.id.bind_thrid_new);
		bind_thrid_new.setOnClickListener(this);
		//使用已有账号（第二种）
		bind_thrid_local = (Button) findViewById(R.id.bind_thrid_local);
		bind_thrid_local.setOnClickListener(this);
		//是否显示密码
		showOrhidePassword = (ImageView) findViewById(R.id.show_password);
		showOrhidePassword.setOnClickListener(this);
		setMainView();
	}

	// 页面View
	private void setMainView() {
		// Clearing first means bind-existing mode starts with an empty name, while register mode
		// refills it from sinaData.
		bind_thrid_name.setText("");
		if (new_Or_Local) {
			titleView.setRightText("已有账号");
			titleView.setTitle("注册新账号");
			bind_thrid_name.setText(sinaData.getName());
			// Setting the text above has already fired afterTextChanged, so this empty-state icon
			// is applied after it and stays until the next edit.
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_name_nil);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_name.setCompoundDrawables(dwimage, null, null,
					null);
			// 注册新账号
			bind_thrid_new.setVisibility(View.VISIBLE);
			// 使用已有账号
			bind_thrid_local.setVisibility(View.GONE);
		} else {
			titleView.setRightText("注册新账号");
			titleView.setTitle("已有账号");
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_name_nil);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_name.setCompoundDrawables(dwimage, null, null,
					null);
			// 注册新账号
			bind_thrid_new.setVisibility(View.GONE);
			// 使用已有账号
			bind_thrid_local.setVisibility(View.VISIBLE);
		}

	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_password:
			// Only the exact TEXT|VISIBLE_PASSWORD combination counts as shown; any other input
			// type, including the one the layout starts with, switches to visible on the first
			// tap.
			int i = bind_thrid_password.getInputType();
			// 如果为明文
			if (i == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
				// 隐藏
				bind_thrid_password
						.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showOrhidePassword
						.setImageResource(R.drawable.ic_login_eye);
			} else {
				// 明文
				bind_thrid_password
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showOrhidePassword
						.setImageResource(R.drawable.icon_login_eye_has);
			}
			break;
		case R.id.bind_thrid_new:
			// The request sent depends on new_Or_Local, not on this button, and the register event
			// below is tracked on every tap even when validation inside bindLocal stops early.
			bindLocal(sinaData.getOpen_type());
			HashMap<String, Object> user_register = new HashMap<String, Object>();
			user_register.put("xb_name", "第三方注册");
			Dplus.track("用户注册", user_register);
			break;
		case R.id.bind_thrid_local:
			bindLocal(sinaData.getOpen_type());
			break;
		}
	}

	/**
	 * Trims the fields and checks name, then password, then email for emptiness, showing a toast
	 * for the first empty one, and then checks the email format. open_type is passed to the
	 * request unchanged and, in bind-existing mode, also picks the label for the login event.
	 */
	private void bindLocal(final int open_type) {
		String email = bind_thrid_email.getText().toString().trim();
		final String name = bind_thrid_name.getText().toString().trim();
		final String pwd = bind_thrid_password.getText().toString().trim();
		if (name.isEmpty()) {
			Helper.showToast(this, "登录名或邮箱不能为空！");
		} else if (pwd.isEmpty()) {
			Helper.showToast(this, "密码不能为空！");
		} else if (email.isEmpty()) {
			Helper.showToast(this, "邮箱不能为空！");
		} else {
			String check = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			if (!matcher.matches()) {
				Helper.showToast(mContext, "邮箱格式错误！");
				return;
			}
			loadingDialog.setMsg("登录中...");
			loadingDialog.show();
			if (new_Or_Local) {
				// 注册新账号
				ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
						ApiCodeEnum.USER_BIND_COUNT_NEW);
				req.put("login_name", name);
				// The request carries only the MD5.encryption result of the trimmed password.
				String md5_pwd = MD5.encryption(pwd);
				req.put("login_pwd", md5_pwd);
				req.put("unionid", sinaData.getId());
				System.out.println("1111111111111111111111111"+sinaData.getId());
				req.put("site_id", "54c9f19cd2302836d1a3a735");
				req.put("open_type", open_type);
				// Email is sent only in register mode, although both modes require it and check
				// its format.
				req.put("email", email);
				ApiUtil.post(req, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						loadingDialog.dismiss();
						Logger.i(TAG, response.toString());
						try {
							// A "000000" code alone is not enough: record.varify must also be true
							// before userinfo.user_id is read; otherwise the record.msg array is
							// shown as text.
							if (response.getString("returncode").equals(
									"000000")) {
								boolean varify = response
										.getJSONObject("record").getBoolean(
												"varify");
								JSONObject var_meg = response
										.getJSONObject("record");
								if (varify) {
									String user_id = var_meg.getJSONObject("userinfo").getString("user_id");
									HashMap<String, Object> user_register = new HashMap<String, Object>();
									user_register.put("xb_name", "第三方注册");
									Dplus.track("注册成功", user_register);
									// The loading dialog was dismissed on entry to this callback,
									// so the profile fetch runs without it.
									user_info(user_id);
								} else {
									JSONArray msg = var_meg.getJSONArray("msg");
									Helper.showToast(mContext, "here"
											+ msg.toString());
								}

							} else {
								Helper.showToast(BindThridActivity.this,
										"这里报错" + response.getString("returnmessage"));
							}
						} catch (JSONException e) {
							// A malformed reply is only printed; the dialog is already closed and
							// no toast appears.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						loadingDialog.dismiss();
						Logger.i("onFailure-->statusCode", "" + statusCode);
						if (errorResponse != null)
							Logger.i("autoLogin", errorResponse.toString());
						// A transport failure marks BaseApp as logged out before the toast is
						// shown.
						BaseApp.getInstance().setLogin(false);
						Helper.showToast(BindThridActivity.this,
								"登录失败！请求服务器失败，请检查网络或服务器！");
					}
				});
			} else {
				// 已有账号绑定第三方
				ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
						ApiCodeEnum.USER_BIND_COUNT_LOCAL);
				req.put("login_name", name);
				String md5_pwd = MD5.encryption(pwd);
				req.put("login_pwd", md5_pwd);
				req.put("unionid", sinaData.getId());
				req.put("open_type", open_type);
				ApiUtil.post(req, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// The code is read in its own try block so that the login event below
							// is still tracked when the rest of the reply cannot be parsed.
							isBo = response.getString("returncode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadingDialog.dismiss();
						Logger.i(TAG, response.toString());
						HashMap<String, Object> user_login = new HashMap<String, Object>();
						user_login.put("xb_way", "normal");
						user_login.put("xb_state", isBo);
						// open_type 0, 1 and 2 select a login label; any other value tracks the
						// event without xb_name.
						switch (open_type) {
						case 0:
							user_login.put("xb_name", "微信登录");
							break;
						case 1:
							user_login.put("xb_name", "QQ登录");
							break;
						case 2:
							user_login.put("xb_name", "微博登录");
							break;
						default:
							break;
						}
						Dplus.track("用户登录", user_login);
						try {
							if (response.getString("returncode").equals(
									"000000")) {
								boolean varify = response
										.getJSONObject("record").getBoolean(
												"varify");
								JSONObject var_meg = response
										.getJSONObject("record");
								if (varify) {
									String user_id = var_meg.getJSONObject("userinfo").getString("user_id");
									user_info(user_id);
								} else {
									JSONArray msg = var_meg.getJSONArray("msg");
									Helper.showToast(mContext, msg.toString());
								}

							} else {
								Helper.showToast(BindThridActivity.this,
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
						Logger.i("onFailure-->statusCode", "" + statusCode);
						if (errorResponse != null)
							Logger.i("autoLogin", errorResponse.toString());
						BaseApp.getInstance().setLogin(false);
						Helper.showToast(BindThridActivity.this,
								"登录失败！请求服务器失败，请检查网络或服务器！");
					}
				});
			}
		}
	}

	/**
	 * Fetches the full profile for userId, maps record into UserModel with fastjson and only then
	 * calls successHandler. successHandler depends on curUser being set first.
	 */
	private void user_info(final String userId) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_INFO);
		req.put("user_id", userId);
		req.put("site_id", "54c9f19cd2302836d1a3a735");
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loadingDialog.dismiss();
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						String user_str = response.getJSONObject("record")
								.toString();
						// curUser must be assigned before successHandler, which stores this object
						// in BaseApp and passes its JSON to saveUserInfoToSp.
						curUser = JSON.parseObject(user_str, UserModel.class);
						successHandler();
					} else {
						Helper.showToast(BindThridActivity.this,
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
				Logger.i("onFailure-->statusCode", "" + statusCode);
				if (errorResponse != null)
					Logger.i("autoLogin", errorResponse.toString());
				BaseApp.getInstance().setLogin(false);
				Helper.showToast(BindThridActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
			}
		});
	}

	/**
	 * Marks the session as logged in, stores curUser in BaseApp, saves it as JSON through
	 * saveUserInfoToSp, sets RESULT_OK for the caller and then starts HomeActivity.
	 */
	private void successHandler() {
		Helper.showToast(mContext, "登录成功！");
		BaseApp.getInstance().setLogin(true);
		BaseApp.getInstance().setUser(curUser);
		// 保存用户登录信息
		BaseApp.getInstance().saveUserInfoToSp(
				JSON.toJSONString(curUser).toString());

		/**
		 * <pre>
		 *   取消登陆界面.
		 */
		setResult(RESULT_OK);
		/**
		 *     转向首页
		 * </pre>
		 */
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Required by TextWatcher; only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each field shows its "_has" icon when it holds at least one character and its "_nil"
		// icon otherwise. Bounds come from the drawable's minimum size because
		// setCompoundDrawables draws nothing without them.
		if (bind_thrid_name.getText().length() > 0) {
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_name_has);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_name.setCompoundDrawables(dwimage, null, null,
					null);
		} else {
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_name_nil);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_name.setCompoundDrawables(dwimage, null, null,
					null);
		}

		if (bind_thrid_password.getText().length() > 0) {
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_password_has);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_password.setCompoundDrawables(dwimage, null, null,
					null);
		} else {
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_password_nil);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_password.setCompoundDrawables(dwimage, null, null,
					null);
		}

		if (bind_thrid_email.getText().length() > 0) {
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_mail_has);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_email.setCompoundDrawables(dwimage, null, null,
					null);
		} else {
			Drawable dwimage = getResources().getDrawable(
					R.drawable.register_mail_nil);
			dwimage.setBounds(0, 0, dwimage.getMinimumWidth(),
					dwimage.getMinimumHeight());
			bind_thrid_email.setCompoundDrawables(dwimage, null, null,
					null);
		}

	}

	// titleView右侧事件：切换注册新账号/已有账号
	@Override
	public void onRight() {
		// Each tap flips the mode and rebuilds the page; only the name is reset, while the typed
		// password and email stay.
		new_Or_Local = !new_Or_Local;
		setMainView();
	}

	/**
	 * Required by TitleViewListener; it does nothing here.
	 */
	@Override
	public void ondown() {
		
	}
}
