/*
 * Links a third-party account, passed in as a serialized SinaDataModel under "sina", to a local
 * account, either by registering a new one or by binding an existing one. The title's right button
 * flips new_Or_Local and setMainView redraws the form for that mode. Submitting validates both
 * fields, shows the loading dialog and posts a signed request to the new or local bind endpoint
 * with an MD5-hashed password. A reply with returncode "000000" and a true record.varify leads to
 * user_info, which fetches the profile; successHandler then stores the user in BaseApp, both in
 * memory and in preferences, and opens HomeActivity.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.activity.HomeActivity;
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

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindThridActivity extends Activity implements View.OnClickListener,
		TextWatcher, TitleView.TitleViewListener {
	private static final String TAG = BindThridActivity.class.getSimpleName();
	private Context mContext;
	private ActionBar mActionBar;
	private TitleView titleView;
	private LoadingDialog loadingDialog;
	private Button bind_thrid_new;
	private Button bind_thrid_local;
	private RegisterPhoneActivity.VerifyTimerThread thread;
	private LinearLayout verifyGetLinear;
	private EditText bind_thrid_name;
	private EditText bind_thrid_password;
	private UserModel curUser;
	private ImageView showOrhidePassword;
	private SinaDataModel sinaData;
	/**
	 * true shows the register-new-account form, false the bind-existing-account form; only onRight
	 * flips it.
	 */
	private boolean new_Or_Local = true;//默认注册新账号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_bind_thrid);
		mContext = this;
		Intent intent = getIntent();
		// getExtras() is used directly, so the activity must be started with extras holding a
		// SinaDataModel under "sina"; setMainView and both submit buttons read sinaData.
		sinaData = (SinaDataModel) intent.getExtras()
				.getSerializable("sina");
		initView();
	}

	/**
	 * Replaces the action bar's home, up and title with a custom TitleView; the action bar is used
	 * directly, so the theme must provide one.
	 */
	private void initView() {
		mActionBar = getActionBar();
		// TitleView标题
		titleView = new TitleView(this);
		titleView.setBackEnabled(true);
		titleView.setRightText("绑定账号");
		titleView.setTitle("注册账号");
		titleView.setOnTitleViewListener(this);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);

		loadingDialog = new LoadingDialog(this);

		bind_thrid_name = (EditText) findViewById(R.id.bind_thrid_name);
		// Both fields share this activity as TextWatcher, which is why afterTextChanged re-checks
		// both of them on every edit.
		bind_thrid_name.addTextChangedListener(this);
		bind_thrid_password = (EditText) findViewById(R.id.bind_thrid_password);
		bind_thrid_password.addTextChangedListener(this);

		bind_thrid_new = (Button) findViewById(R.id.bind_thrid_new);
		bind_thrid_new.setOnClickListener(this);
		bind_thrid_local = (Button) findViewById(R.id.bind_thrid_local);
		bind_thrid_local.setOnClickListener(this);
		showOrhidePassword = (ImageView) findViewById(R.id.show_password);
		showOrhidePassword.setOnClickListener(this);
		
		// Must follow the findViewById calls, since it writes to the name field, the title and
		// both buttons.
		setMainView();
	}

	/**
	 * Clears the name, and in new-account mode prefills it with the third-party name; the title
	 * names the current mode, the right label names the other one, and only the button for the
	 * current mode stays visible.
	 */
	private void setMainView() {
		bind_thrid_name.setText("");
		if (new_Or_Local) {
			titleView.setRightText("已有账号");
			titleView.setTitle("注册新账号");
			bind_thrid_name.setText(sinaData.getName());
			Drawable drawable = getResources().getDrawable(
					R.drawable.register_name_nil);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			// setCompoundDrawables draws using the drawable's own bounds, which are empty until
			// setBounds gives them the minimum size.
			bind_thrid_name.setCompoundDrawables(drawable, null, null, null);
			bind_thrid_new.setVisibility(View.VISIBLE);
			bind_thrid_local.setVisibility(View.GONE);
		}else {
			titleView.setRightText("注册新账号");
			titleView.setTitle("已有账号");
			
			Drawable drawable = getResources().getDrawable(
					R.drawable.register_name_nil);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bind_thrid_name.setCompoundDrawables(drawable, null, null, null);
			bind_thrid_new.setVisibility(View.GONE);
			bind_thrid_local.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the exact visible-password combination is switched to hidden; any other input type,
		// including the layout's starting one, becomes visible, so if the layout starts hidden,
		// the first tap reveals the password.
		case R.id.show_password: {
			int type = bind_thrid_password.getInputType();
			if (type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
				bind_thrid_password
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showOrhidePassword.setImageResource(R.drawable.ic_login_eye);
			} else {
				bind_thrid_password
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showOrhidePassword
						.setImageResource(R.drawable.icon_login_eye_has);
			}
		}
			break;
		// Both buttons call the same method; which endpoint is used is decided inside bindLocal by
		// new_Or_Local, not by the button pressed.
		case R.id.bind_thrid_new:
			bindLocal(sinaData.getOpen_type());
			break;
		case R.id.bind_thrid_local:
			bindLocal(sinaData.getOpen_type());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Validates, shows the dialog, then posts to the endpoint for the current mode; only the
	 * new-account request carries site_id. The signature is computed from the API code and the
	 * request's string form, taken after every other parameter is put and before sign itself is
	 * added.
	 */
	private void bindLocal(int open_type) {
		// Both inputs are trimmed, so a field holding only spaces counts as empty.
		final String name = bind_thrid_name.getText().toString().trim();
		final String pwd = bind_thrid_password.getText().toString().trim();
		if (name.isEmpty()) {
			Helper.showToast(this, "登录名或邮箱不能为空！");
			return;
		} else if (pwd.isEmpty()) {
			Helper.showToast(this, "密码不能为空！");
			return;
		}
		loadingDialog.setMsg("登录中...");
		// Each success and failure callback below dismisses this dialog.
		loadingDialog.show();
		if (new_Or_Local) {
			ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
					ApiCodeEnum.USER_BIND_COUNT_NEW);
			req.put("login_name", name);
			String md5_pwd = MD5.encryption(pwd);
			req.put("login_pwd", md5_pwd);
			String unionid=sinaData.getId();
			req.put("unionid", unionid);
			req.put("site_id", "54c9f19cd2302836d1a3a735");
			req.put("open_type", open_type);
			String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), "YOUR_SIGN_KEY");
			req.put("sign", sign);
			ApiUtil.post(req, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					loadingDialog.dismiss();
					Logger.i(TAG, response.toString());
					try {
						// Only returncode "000000" counts as success; any other code shows the
						// server's returnmessage.
						if (response.getString("returncode").equals("000000")) {
							// The key is spelled "varify" as the server sends it; a missing record
							// or key throws JSONException, which the catch below only prints.
							boolean verify = response.getJSONObject("record").getBoolean("varify");
							JSONObject object = response.getJSONObject("record");
							if (verify) {
								String user_id = object.getJSONObject("userinfo").getString("user_id");
								// A verified bind gives only the user id; the full profile comes
								// from a second request.
								user_info(user_id);
							}else {
								JSONArray array = object.getJSONArray("msg");
								// The msg array is shown as its raw JSON text, brackets and quotes
								// included.
								Helper.showToast(mContext, array.toString());
							}
						} else {
							Helper.showToast(BindThridActivity.this, response.getString("returnmessage"));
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
					// A network or HTTP failure marks the app as logged out before the toast is
					// shown.
					BaseApp.getInstance().setLogin(false);
					Helper.showToast(BindThridActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
				}
				});
		}else {
			ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
					ApiCodeEnum.USER_BIND_COUNT_LOCAL);
			req.put("login_name", name);
			String md5_pwd = MD5.encryption(pwd);
			req.put("login_pwd", md5_pwd);
			String unionid=sinaData.getId();
			req.put("unionid", unionid);
			req.put("open_type", open_type);
			// Same signing order as the new-account branch: sign is computed last from the other
			// parameters.
			String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), "YOUR_SIGN_KEY");
			req.put("sign", sign);
			ApiUtil.post(req, new JsonHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					loadingDialog.dismiss();
					Logger.i(TAG, response.toString());
					try {
						if (response.getString("returncode").equals("000000")) {
							boolean verify = response.getJSONObject("record").getBoolean("varify");
							JSONObject object = response.getJSONObject("record");
							if (verify) {
								String user_id = object.getJSONObject("userinfo").getString("user_id");
								user_info(user_id);
							}else {
								JSONArray array = object.getJSONArray("msg");
								Helper.showToast(mContext, array.toString());
							}
						} else {
							Helper.showToast(BindThridActivity.this, response.getString("returnmessage"));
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
					Helper.showToast(BindThridActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
				}
				});
		}
	}

	

	/**
	 * Fetches the profile for the id returned by the bind call; the dialog was already dismissed
	 * by the bind callback, so nothing is shown during this request.
	 */
	private void user_info(String user_id) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
				ApiCodeEnum.USER_INFO);
		req.put("user_id", user_id);
		req.put("site_id", "54c9f19cd2302836d1a3a735");
		String sign = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),req.toString(), "YOUR_SIGN_KEY");
		req.put("sign", sign);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loadingDialog.dismiss();
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						String user_str = response.getJSONObject("record").toString();
						// fastjson maps the record object onto UserModel by field name;
						// successHandler only runs after this parse succeeds.
						curUser = JSON.parseObject(user_str,
								UserModel.class);
						successHandler();
					} else {
						Helper.showToast(BindThridActivity.this, response.getString("returnmessage"));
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
				Helper.showToast(BindThridActivity.this, "登录失败！请求服务器失败，请检查网络或服务器！");
			}
		});
	}

	/**
	 * Sets the login flag and user in memory first, then writes the same user as JSON to
	 * preferences so both copies agree. setResult only reaches a caller that started this activity
	 * for a result, and HomeActivity starts without this activity being finished, so it stays on
	 * the back stack.
	 */
	private void successHandler() {
		Helper.showToast(mContext, "登录成功！");
		BaseApp.getInstance().setLogin(true);
		BaseApp.getInstance().setUser(curUser);
		BaseApp.getInstance().saveUserInfoToSp(
				JSON.toJSONString(curUser).toString());// 保存用户信息
		setResult(RESULT_OK);
		Intent intent = new Intent();
		intent.setClass(mContext, HomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Flips the mode and redraws; setMainView clears the name field, while the password field
	 * keeps its text.
	 */
	@Override
	public void onRight() {
		new_Or_Local = !new_Or_Local;
		setMainView();
	}

	@Override
	public void ondown() {

	}

	/**
	 * Runs after edits to either field, and also after the setText calls in setMainView, so it
	 * re-evaluates both: each field shows its has icon while non-empty and its nil icon while
	 * empty, e.g. typing one letter into an empty password swaps register_password_nil for
	 * register_password_has.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		Drawable drawable;
		if (bind_thrid_name.getText().length() > 0) {
			drawable = getResources().getDrawable(R.drawable.register_name_has);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bind_thrid_name.setCompoundDrawables(drawable, null, null, null);
		} else {
			drawable = getResources().getDrawable(R.drawable.register_name_nil);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bind_thrid_name.setCompoundDrawables(drawable, null, null, null);
		}
		if (bind_thrid_password.getText().length() > 0) {
			drawable = getResources().getDrawable(
					R.drawable.register_password_has);
			/// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bind_thrid_password.setCompoundDrawables(drawable, null, null, null);
		} else {
			drawable = getResources().getDrawable(
					R.drawable.register_password_nil);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			bind_thrid_password.setCompoundDrawables(drawable, null, null, null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
