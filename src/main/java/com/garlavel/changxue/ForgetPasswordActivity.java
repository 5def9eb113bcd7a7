/*
 * Runs a three-page password reset inside a ScollViewPager. On page 0 the user enters an account
 * identifier and a locally drawn image code; getAccountInfo then looks up the account's phone,
 * email, login name and id. On page 1 the user picks phone or email from a popup: the phone path
 * requests an SMS code (getPhoneVarify, guarded by a 120-second countdown thread that reports to
 * handler) and checks it with sendPhoneVerify(false), while the email path calls sendMailVerify.
 * On page 2 the new password is typed twice and sent as an MD5 hash by sendPhoneVerify(true);
 * user_info then loads the profile, and successHandler stores it in BaseApp and opens
 * HomeActivity. Each request is signed by FormSortMD5Util over its API code, parameter string and
 * SIGN_KEY. The fields accountPhone, accountEmail, userId and phoneOrMail are set by earlier steps
 * and read by later ones, so the steps must run in this order.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.activity.HomeActivity;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.ui.ScollViewPager;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.FormSortMD5Util;
import com.garlavel.changxue.util.Helper;
import com.garlavel.changxue.util.Logger;
import com.garlavel.changxue.util.MD5;
import com.garlavel.changxue.util.VerifyCode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements
		TitleView.TitleViewListener, View.OnClickListener, TextWatcher {
	private static final String TAG = ForgetPasswordActivity.class
			.getSimpleName();
	/**
	 * Sent as site_id by the mail, user-info and SMS-code requests; the account lookup and the
	 * password update requests do not include it.
	 */
	private static final String SITE_ID = "YOUR_SITE_ID";
	/**
	 * Passed to FormSortMD5Util together with each request's code and parameters to compute the
	 * sign value; the key itself is never put into a request.
	 */
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
	private Context mContext;
	private ActionBar mActionBar;
	private ImageView forgetVerifyImg;
	private EditText forgetVerify;
	private TextView phoneTextview;
	private TextView forgetFirstButton;
	private TextView forgetSecondButton;
	private TitleView titleView;
	private View popView;
	private EditText forgetAccountVerify;
	private EditText forgetAccountInfo;
	private ImageView showPasswordOne;
	private ImageView showPasswordTwo;
	private TextView forgetThirdButton;
	private EditText newPasswordAgain;
	private EditText newPassword;
	private TextView passwordErrorShow;
	private TextView verifyPhoneMailButton;
	private TextView popPhoneChoice;
	private TextView popMailChoice;
	/**
	 * The three pager pages in order, so setCurrentItem(1) shows view2 and setCurrentItem(2) shows
	 * view3.
	 */
	private View view1, view2, view3;
	private TextView passwordSafeLevel;
	private LinearLayout verifyGetLinear;
	private RelativeLayout forgetVerifyRelative;
	private RelativeLayout phoneMailChange;
	private LinearLayout safeLevelLinear;
	private TextView verifyGetTimer;

	private PopupWindow popupWindow;
	/**
	 * Filled from the server's userinfo by getAccountInfo and null before that; the popup choices,
	 * getPhoneVarify, sendPhoneVerify and sendMailVerify all read it.
	 */
	private String accountPhone;
	private String accountEmail;
	private String loginNameText;
	/**
	 * True selects phone verification and false selects email. The popup choices switch it, and
	 * the second button uses it to pick its request.
	 */
	private boolean phoneOrMail = true;
	/**
	 * The account id taken from the lookup's "id" field; the password update and the user-info
	 * request both send it.
	 */
	private String userId;
	private TextView loginName;
	private ScollViewPager viewPager;
	private ForgetAdapter forgetAdapter;
	private List<View> views;
	/**
	 * The countdown now running, if any. changVerifyTime interrupts it before replacing it, and
	 * onDestroy stops it.
	 */
	private VerifyTimerThread thread;
	/**
	 * Set by user_info from the parsed record and then handed to BaseApp by successHandler.
	 */
	private UserModel curUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_layout);
		mContext = this;
		// initView calls addContentView, so it has to run after setContentView has put the base
		// layout in place.
		initView();
	}

	/**
	 * Replaces the action bar title with a TitleView, inflates the three pages up front, and binds
	 * every listener. The activity is the TextWatcher for four fields, so afterTextChanged runs
	 * whichever of them changes.
	 */
	private void initView() {
		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setBackEnabled(true);
		titleView.setRightText("关闭");
		titleView.setTitle("忘记密码");
		titleView.setOnTitleViewListener(this);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);

		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.forget_password_view1, null);
		view2 = inflater.inflate(R.layout.forget_password_view2, null);
		view3 = inflater.inflate(R.layout.forget_password_view3, null);
		views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		forgetAccountInfo = (EditText) view1
				.findViewById(R.id.forget_account_info);
		forgetAccountInfo.addTextChangedListener(this);
		forgetAccountVerify = (EditText) view1
				.findViewById(R.id.forget_account_verify);
		forgetFirstButton = (TextView) view1
				.findViewById(R.id.forget_first_button);
		forgetFirstButton.setOnClickListener(this);
		forgetVerifyImg = (ImageView) view1.findViewById(R.id.forget_verify_img);
		forgetVerifyImg.setOnClickListener(this);
		// The VerifyCode singleton keeps the code behind this bitmap, and onClick compares the
		// typed text against it. Each createBitmap call replaces both the image and the expected
		// code.
		forgetVerifyImg.setImageBitmap(VerifyCode.getInstance().createBitmap());

		loginName = (TextView) view2.findViewById(R.id.login_name);
		phoneTextview = (TextView) view2.findViewById(R.id.phone_textview);// 书写手机
		forgetSecondButton = (TextView) view2
				.findViewById(R.id.forget_second_button);
		forgetSecondButton.setOnClickListener(this);
		forgetVerify = (EditText) view2.findViewById(R.id.forget_phone_verify);
		verifyPhoneMailButton = (TextView) view2
				.findViewById(R.id.verify_phone_email_button);
		// The icon is scaled by 1/1.6 with int truncation. For example, a 48x48 minimum size gives
		// bounds of 30x30.
		Drawable drawableRight_icon = getResources().getDrawable(
				R.drawable.icon_down);
		// 必须设置图片大小，否则不显示
		drawableRight_icon.setBounds(0, 0,
				(int) (drawableRight_icon.getMinimumWidth() / 1.6),
				(int) (drawableRight_icon.getMinimumHeight() / 1.6));
		verifyPhoneMailButton.setCompoundDrawables(null, null,
				drawableRight_icon, null);// 设置图片
		verifyPhoneMailButton.setCompoundDrawablePadding(10);// 设置text与图片的间隔
		verifyPhoneMailButton.setOnClickListener(this);

		// 验证码输入变化时改变图标
		forgetVerify.addTextChangedListener(this);
		// The tap area that requests an SMS code. setVerifyClick removes and restores its listener
		// around the countdown.
		verifyGetLinear = (LinearLayout) view2
				.findViewById(R.id.verufy_get_linear);
		verifyGetLinear.setOnClickListener(this);
		forgetVerifyRelative = (RelativeLayout) view2
				.findViewById(R.id.forget_verify_relative);
		verifyGetTimer = (TextView) view2.findViewById(R.id.verify_get_timer);

		newPassword = (EditText) view3.findViewById(R.id.new_password);
		newPassword.addTextChangedListener(this);
		newPasswordAgain = (EditText) view3
				.findViewById(R.id.new_password_again);
		newPasswordAgain.addTextChangedListener(this);
		showPasswordOne = (ImageView) view3.findViewById(R.id.show_password_one);
		showPasswordOne.setOnClickListener(this);
		showPasswordTwo = (ImageView) view3.findViewById(R.id.show_password_two);
		showPasswordTwo.setOnClickListener(this);
		passwordSafeLevel = (TextView) view3
				.findViewById(R.id.password_safe_level);
		passwordErrorShow = (TextView) view3
				.findViewById(R.id.password_error_show);
		forgetThirdButton = (TextView) view3
				.findViewById(R.id.forget_third_button);
		forgetThirdButton.setOnClickListener(this);
		safeLevelLinear = (LinearLayout) view3.findViewById(R.id.safe_level_linear);

		// The pager is built in code and added over the content with MATCH_PARENT in both
		// directions; its adapter serves the three pages inflated above.
		viewPager = new ScollViewPager(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.addContentView(viewPager, lp);
		forgetAdapter = new ForgetAdapter();
		viewPager.setAdapter(forgetAdapter);
	}

	/**
	 * Serves the fixed views list. instantiateItem adds the same pre-inflated view each time and
	 * destroyItem removes it, so text typed on a page survives paging. isViewFromObject can
	 * compare by identity because instantiateItem returns the view itself.
	 */
	private class ForgetAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Inflates the phone/email popup on the first call only and reuses it afterwards, so the click
	 * listeners for both choices are bound once. It then shows the popup as a dropdown under
	 * parent.
	 */
	private void showWindow(View parent) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popView = layoutInflater.inflate(R.layout.pop_phone_mail, null);

			popPhoneChoice = (TextView) popView
					.findViewById(R.id.pop_phone_choice);
			popMailChoice = (TextView) popView.findViewById(R.id.pop_mail_choice);
			popPhoneChoice.setOnClickListener(this);
			popMailChoice.setOnClickListener(this);

			popupWindow = new PopupWindow(popView,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Focusable, outside-touchable and a non-null background drawable together let a touch
		// outside the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent);
	}

	@Override
	public void onRight() {
		finish();
	}

	@Override
	public void ondown() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_verify_img:
			forgetVerifyImg.setImageBitmap(VerifyCode.getInstance()
					.createBitmap());
			break;
		case R.id.forget_first_button:
			// The comparison ignores case, so typing "ab3d" matches a code of "AB3D". On a
			// mismatch a new image is drawn and the field is cleared, so each wrong guess needs a
			// fresh code.
			if (forgetAccountVerify.getText().toString().toLowerCase()
					.equals(VerifyCode.getInstance().getCode().toLowerCase())) {
				// The account field is checked for emptiness only after the image code has
				// matched.
				if (checkInputInfo(0))
					getAccountInfo(forgetAccountInfo.getText().toString().trim());
			} else {
				forgetVerifyImg.setImageBitmap(VerifyCode.getInstance()
						.createBitmap());
				forgetAccountVerify.setText("");
				Helper.showToast(mContext, "验证码错误");
			}
			break;
		case R.id.verify_phone_email_button:
			showWindow(verifyPhoneMailButton);
			break;
		case R.id.verufy_get_linear:
			getPhoneVarify();
			break;
		case R.id.forget_second_button:
			// The phone path requires a non-empty SMS code. The email path sends immediately,
			// because choosing email hides the code input.
			if (phoneOrMail) {
				if (checkInputInfo(1))
					sendPhoneVerify(false);
			} else {
				sendMailVerify();
			}
			break;
		case R.id.show_password_one:
			// If the field shows its text exactly as visible-password text, it is masked again;
			// any other input type, including the initial one, is made visible. The eye icon is
			// swapped to match.
			int n = newPassword.getInputType();
			if (n == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
				newPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPasswordOne.setImageResource(R.drawable.ic_login_eye);
			} else {
				newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPasswordOne.setImageResource(R.drawable.icon_login_eye_has);
			}
			break;
		case R.id.show_password_two:
			int m = newPasswordAgain.getInputType();
			if (m == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
				newPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showPasswordTwo.setImageResource(R.drawable.ic_login_eye);
			} else {
				newPasswordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				showPasswordTwo.setImageResource(R.drawable.icon_login_eye_has);
			}
			break;
		case R.id.forget_third_button:
			// Both fields must be non-empty, and they are compared after trimming. The same
			// trimmed text is later hashed in sendPhoneVerify.
			if (checkInputInfo(2)) {
				if (newPassword.getText().toString().trim()
						.equals(newPasswordAgain.getText().toString().trim())) {
					sendPhoneVerify(true);
				} else
					Helper.showToast(mContext, "密码不一致");
			}
			break;
		case R.id.pop_phone_choice:
			// The phone is masked as its first three characters, then "****", then everything from
			// index 7. For example, "12345678901" becomes "123****8901".
			if (!accountPhone.isEmpty()) {
				popupWindow.dismiss();
				verifyPhoneMailButton.setText(popPhoneChoice.getText());
				phoneOrMail = true;
				phoneTextview.setText(accountPhone.subSequence(0, 3) + "****"
						+ accountPhone.subSequence(7, accountPhone.length()));
				forgetVerifyRelative.setVisibility(View.VISIBLE);
			} else {
				Helper.showToast(mContext, "此账号未用手机绑定");
			}
			break;
		case R.id.pop_mail_choice:
			if (!accountEmail.isEmpty()) {
				popupWindow.dismiss();
				verifyPhoneMailButton.setText(popMailChoice.getText());
				phoneOrMail = false;
				phoneTextview.setText(accountEmail);
				// Email verification uses no SMS code, so the block holding the code input is
				// hidden.
				forgetVerifyRelative.setVisibility(View.GONE);
			} else {
				Helper.showToast(mContext, "此账号未用邮箱绑定");
			}
			break;
		}

	}

	/**
	 * viewNum selects the page: 0 checks the account field, 1 checks the SMS code, and 2 checks
	 * both password fields. The first empty trimmed field shows a toast and returns false. Any
	 * other viewNum returns true without checking anything.
	 */
	private boolean checkInputInfo(int viewNum) {
		boolean valid = false;
		if (viewNum == 0) {
			if (forgetAccountInfo.getText().toString().trim().length() == 0) {
				Helper.showToast(mContext, "请输入账号相关信息");
				return valid;
			}
		} else {
			if (viewNum == 1) {
				if (forgetVerify.getText().toString().trim().length() == 0) {
					Helper.showToast(mContext, "请输入验证码");
					return valid;
				}
			} else {
				if (viewNum == 2) {
					if (newPassword.getText().toString().trim().length() == 0) {
						Helper.showToast(mContext, "请输入密码");
						return valid;
					}
					if (newPasswordAgain.getText().toString().trim().length() == 0) {
						Helper.showToast(mContext, "请再次输入密码");
						return valid;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Posts the account email and site id to the mail reset endpoint. A returncode of "000000"
	 * with record true opens HomeActivity. Otherwise the record's msg, or the returnmessage, is
	 * shown.
	 */
	private void sendMailVerify() {

		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
				ApiCodeEnum.UPDATE_PASSWORD_MAIL);
		req.put("email", accountEmail);
		req.put("site_id", SITE_ID);
		// The sign is computed before "sign" is put, so it covers only the other parameters;
		// adding a parameter after this point leaves it out of the signature.
		String md5 = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
				req.toString(), SIGN_KEY);
		req.put("sign", md5);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				try {
					// Server text is cleaned of double quotes and square brackets before it is
					// shown; for example, ["code expired"] is displayed as code expired.
					if (response.getString("returncode").equals("000000")) {
						if (response.optBoolean("record")) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									HomeActivity.class);
							startActivity(intent);
							Helper.showToast(mContext, "邮箱验证已发送");
						} else {
							String msg = response.getJSONObject("record")
									.getString("msg");
							Helper.showToast(getApplicationContext(),
									msg.replace("\"", "").replace("[", "")
											.replace("]", ""));
						}
					} else
						Helper.showToast(getApplicationContext(),
								response.getString("returnmessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}// onSuccess

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}
				Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
			}// onFailure
		});
	}

	/**
	 * Both calls use the UPDATE_PASSWORD endpoint. With isUpdate false it sends the phone and the
	 * typed SMS code, and a verified reply moves to page 2. With isUpdate true it sends userId and
	 * the hashed new password, and a verified reply goes on to user_info.
	 */
	private void sendPhoneVerify(final boolean isUpdate) {
		// 验证逻辑
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.UPDATE_PASSWORD);
		if (isUpdate) {
			req.put("userid", userId);
			// Only the MD5 of the trimmed password is sent; the plain text never goes into the
			// request.
			String md5_pwd = MD5.encryption(newPassword.getText().toString()
					.trim());
			req.put("newpassword", md5_pwd);
		} else {
			req.put("mobile_phone", accountPhone);
			req.put("valid_number", forgetVerify.getText().toString().trim());
		}
		String md5 = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
				req.toString(), SIGN_KEY);
		req.put("sign", md5);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						// The reply's record.varify flag decides success, and the outer returncode
						// only says the request was processed. When the flag is false, record.msg
						// explains why.
						if (response.getJSONObject("record").getBoolean(
								"varify")) {
							if (isUpdate) {
								user_info(userId);
							} else {
								viewPager.setCurrentItem(2);
							}
						} else {
							String msg = response.getJSONObject("record")
									.getString("msg");
							Helper.showToast(getApplicationContext(),
									msg.replace("\"", "").replace("[", "")
											.replace("]", ""));
						}
					} else
						Helper.showToast(getApplicationContext(),
								response.getString("returnmessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}// onSuccess

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}

				Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
			}// onFailure
		});
	}

	/**
	 * Loads the profile for userId, parses record into a UserModel with fastjson, and passes it on
	 * through successHandler. If the request fails, BaseApp is set to logged out.
	 */
	private void user_info(String userId) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.USER_INFO);
		req.put("user_id", userId);
		req.put("site_id", SITE_ID);
		String md5 = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
				req.toString(), SIGN_KEY);
		req.put("sign", md5);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						String user_str = response.getJSONObject("record")
								.toString();
						curUser = JSON.parseObject(user_str, UserModel.class);
						successHandler();
					} else
						Helper.showToast(getApplicationContext(),
								response.getString("returnmessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}// onSuccess

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}
				BaseApp.getInstance().setLogin(false);
				Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
			}// onFailure
		});
	}

	/**
	 * Marks the app as logged in and keeps curUser both in BaseApp and, as JSON, in persisted
	 * storage. It then starts HomeActivity, so the user is logged in with the new password
	 * straight away.
	 */
	private void successHandler() {
		Helper.showToast(mContext, "修改成功！");
		BaseApp.getInstance().setLogin(true);
		BaseApp.getInstance().setUser(curUser);
		BaseApp.getInstance().saveUserInfoToSp(
				JSON.toJSONString(curUser).toString());
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Looks up an account by whatever the user typed on page 0. It fills accountPhone and
	 * accountEmail, and when at least one is set it also stores login_name and id, moves to page 1
	 * and greets the user.
	 */
	private void getAccountInfo(String account_info) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(
				ApiCodeEnum.USER_ACCOUNT_INFO);
		req.put("user_account", account_info);
		String md5 = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
				req.toString(), SIGN_KEY);
		req.put("sign", md5);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						if (response.getJSONObject("record").getBoolean(
								"varify")) {
							JSONObject jo = response.getJSONObject("record")
									.getJSONObject("userinfo");
							accountPhone = jo.getString("phone");
							accountEmail = jo.getString("email");
							// An account with neither a phone nor an email cannot be verified, so
							// the flow stays on page 0 and a new image code is drawn for the next
							// try.
							if (accountPhone.isEmpty() && accountEmail.isEmpty()) {	
								Helper.showToast(mContext, "此账号未绑定邮箱和手机号");
								forgetVerifyImg.setImageBitmap(VerifyCode
										.getInstance().createBitmap());
							} else {
								loginNameText = jo.getString("login_name");
								userId = jo.getString("id");
								viewPager.setCurrentItem(1);
								loginName.setText("hi," + loginNameText);
								// Phone is the default channel (phoneOrMail starts true), so a
								// bound phone is shown masked at once, in the same way as the
								// popup choice.
								if (!accountPhone.isEmpty()) {
									phoneTextview.setText(accountPhone
											.subSequence(0, 3)
											+ "****"
											+ accountPhone.subSequence(7,
													accountPhone.length()));
									Log.e("sss", accountPhone + "");
								}
							}
						} else {
							String msg = response.getJSONObject("record")
									.getString("msg");
							Helper.showToast(getApplicationContext(),
									msg.replace("\"", "").replace("[", "")
											.replace("]", ""));
							// A rejected lookup also redraws the image code, so the code already
							// used cannot be submitted again.
							forgetVerifyImg.setImageBitmap(VerifyCode
									.getInstance().createBitmap());
						}
					} else
						Helper.showToast(getApplicationContext(),
								response.getString("returnmessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}// onSuccess

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}
				Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
			}// onFailure
		});
	}

	/**
	 * Asks the server to text a reset code to accountPhone. Only a verified reply starts the
	 * countdown, so a failed request leaves the tap area usable.
	 */
	private void getPhoneVarify() {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.FORGET_PHONE_VERIFY);
		req.put("phone_number", accountPhone);
		req.put("site_id", SITE_ID);
		String md5 = FormSortMD5Util.MD5(req.getApiCodeEnum().getCode(),
				req.toString(), SIGN_KEY);
		req.put("sign", md5);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Logger.i(TAG, response.toString());
				try {
					if (response.getString("returncode").equals("000000")) {
						if (response.getJSONObject("record").getBoolean(
								"varify")) {
							changVerifyTime();
						} else {
							String msg = response.getJSONObject("record")
									.getString("msg");
							Helper.showToast(getApplicationContext(),
									msg.replace("\"", "").replace("[", "")
											.replace("]", ""));
						}
					} else
						Helper.showToast(getApplicationContext(),
								response.getString("returnmessage"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}// onSuccess

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Logger.i("onFailure-->statusCode", statusCode + "");
				if (errorResponse != null) {
					Logger.i("autoLogin", errorResponse.toString());
				}
				Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
			}// onFailure
		});
	}

	/**
	 * 改变验证码规定时间内
	 */
	private void changVerifyTime() {
		// 120秒不可点击
		setVerifyClick(false);
		// The old countdown is stopped before a new one starts; otherwise both would post second
		// counts to handler and the label would jump between them.
		if (thread != null)
			thread.interrupt();
		thread = new VerifyTimerThread();
		thread.start();
	}

	/**
	 * 验证码获取点击时间控制
	 * 
	 * @param flag 是否可点击
	 */
	private void setVerifyClick(boolean flag) {

		// Clearing the listener makes taps do nothing until the handler restores it when the count
		// reaches 0.
		if (flag)
			verifyGetLinear.setOnClickListener(this);
		else
			verifyGetLinear.setOnClickListener(null);

	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread and can
	 * update views. A message with what 1 carries the seconds left; at 0 it stops the thread,
	 * resets the label and restores the tap listener.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				int count = (Integer) msg.obj;

				verifyGetTimer.setText("剩余" + count + "秒");
				if (count == 0) {
					thread.interrupt();
					verifyGetTimer.setText("获取验证码");
					setVerifyClick(true);
				}
			}
		}
	};

	/**
	 * interrupt() is overridden to set a private flag before waking the sleeping thread. The loop
	 * tests that flag because Thread.sleep clears the thread's own interrupt status when it
	 * throws.
	 */
	public class VerifyTimerThread extends Thread {
		private boolean isInterrupted = false;
		int count = 120;

		@Override
		public void interrupt() {
			isInterrupted = true;
			super.interrupt();
		}

		@Override
		public void run() {
			while (!isInterrupted) {
				try {
					// The thread sleeps before decrementing, so the first message shows 119, one
					// second after the start, and the message carrying 0 arrives after 120
					// seconds.
					Thread.sleep(1000);
					count--;
					handler.obtainMessage(1, count).sendToTarget();
				} catch (InterruptedException e) {
					System.out.println("this.isInterrupted()="
							+ this.isInterrupted());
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
	 * Grades a password into three levels: only digits or only lowercase letters gives 低, a mix of
	 * just digits and lowercase gives 中, and anything else gives 高. For example, "123456" gives 低,
	 * "abc123" gives 中 and "Abc123" gives 高. An empty string matches the digit pattern and gives
	 * 低.
	 */
	private String checkPasswordLevel(String password) {
		Pattern pNumber = Pattern.compile("[0-9]*");// 任意数字
		Pattern pLower_letter = Pattern.compile("[a-z]*");// 任意小写字母
		Pattern p_private = Pattern.compile("[0-9a-z]*");// 任意小写字母与数字混合
		if (pNumber.matcher(password).matches()
				|| pLower_letter.matcher(password).matches())
			return "低";
		else if (p_private.matcher(password).matches())
			return "中";
		else
			return "高";
	}

	@Override
	public void afterTextChanged(Editable s) {

		Drawable drawable;
		if (forgetVerify.getText().length() > 0) {
			drawable = getResources().getDrawable(R.drawable.phone_verify_has);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			forgetVerify.setCompoundDrawables(drawable, null, null, null);// 设置edittext左边图标颜色改变
		} else {
			// 给EditText添加一个Left的drawable,先要获取到你的图片然后设置一下你的图片的大小。这样才能显示出来。
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.phone_verify_nil);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			forgetVerify.setCompoundDrawables(drawable1, null, null, null);// 设置edittext左边图标颜色改变
		}
		// The strength level is shown only when both passwords are non-empty and equal after
		// trimming. If both are empty, both indicators are hidden; any other case shows the error
		// text. For example, "abc" and "ab" show the error, while "abc" and "abc" show 低.
		if (newPassword.getText().toString().isEmpty()
				|| newPasswordAgain.getText().toString().isEmpty() || !newPassword
				.getText().toString().trim()
				.equals(newPasswordAgain.getText().toString().trim())) {
			safeLevelLinear.setVisibility(View.GONE);
			if (newPassword.getText().toString().isEmpty()
					&& newPasswordAgain.getText().toString().isEmpty())
				passwordErrorShow.setVisibility(View.GONE);
			else
				passwordErrorShow.setVisibility(View.VISIBLE);
		} else {
			String pwd_level = checkPasswordLevel(newPassword.getText()
					.toString().trim());
			passwordSafeLevel.setText(pwd_level);
			safeLevelLinear.setVisibility(View.VISIBLE);
			passwordErrorShow.setVisibility(View.GONE);
		}
		// 第一页
		if (forgetAccountInfo.getText().length() > 0) {
			drawable = getResources().getDrawable(
					R.drawable.register_name_has);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			forgetAccountInfo.setCompoundDrawables(drawable, null, null,
					null);// 设置edittext左边图标颜色改变
		} else {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.register_name_nil);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			forgetAccountInfo.setCompoundDrawables(drawable1, null, null,
					null);// 设置edittext左边图标颜色改变
		}
		// 第三页
		if (newPassword.getText().length() > 0) {
			drawable = getResources().getDrawable(
					R.drawable.register_password_has);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			newPassword.setCompoundDrawables(drawable, null, null, null);// 设置edittext左边图标颜色改变
		} else {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.register_password_nil);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			newPassword.setCompoundDrawables(drawable1, null, null, null);// 设置edittext左边图标颜色改变
		}
		if (newPasswordAgain.getText().length() > 0) {
			drawable = getResources().getDrawable(
					R.drawable.register_password_has);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			newPasswordAgain.setCompoundDrawables(drawable, null, null, null);// 设置edittext左边图标颜色改变
		} else {
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.register_password_nil);
			drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
					drawable1.getMinimumHeight());
			newPasswordAgain.setCompoundDrawables(drawable1, null, null, null);// 设置edittext左边图标颜色改变
		}

	}

	@Override
	protected void onDestroy() {
		if (thread != null)
			thread.interrupt();
		super.onDestroy();
	}

}
