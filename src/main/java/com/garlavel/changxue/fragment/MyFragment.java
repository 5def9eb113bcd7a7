/*
 * Shows the personal tab. Four fixed entries are set up once in onCreateView, and a header is
 * swapped on every onResume between a login prompt and the user's name and avatar. All taps go to
 * one onClick. It sends a user who is not logged in to LoginActivity for my courses, stored
 * courses and orders, while the download list opens either way.
 */
package com.garlavel.changxue.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavel.changxue.MyCourseListActivity;
import com.garlavel.changxue.MyOrderActivity;

import com.garlavel.changxue.PersernalMessageActivity;
import com.garlavel.changxue.PersernalMessageSettingActivity;
import com.garlavel.changxue.R;
import com.garlavel.changxue.activity.DownloadListActivity;
import com.garlavel.changxue.activity.LoginActivity;
import com.garlavel.changxue.activity.MyStoreListActivity;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.model.UserModel;
import com.garlavel.changxue.util.Helper;

/**
 * 我的：头部未登录时是登录入口，登录后是头像和名字；下面是我的课程、收藏、订单和下载
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
	private View myLayout;
	private ViewGroup headLayout;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myLayout = inflater.inflate(R.layout.frg_my, null);
		mContext = getActivity();
		headLayout = (ViewGroup) myLayout.findViewById(R.id.frg_my_head);
		// Header views are not set up here because onResume replaces them.
		for (int id : new int[]{R.id.jump_my_course, R.id.jump_store_course, R.id.jump_my_order, R.id.jump_cache_download}) {
			myLayout.findViewById(id).setOnClickListener(this);
		}
		return myLayout;
	}

	/**
	 * 每次显示时按登录状态换头部
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Clearing first keeps headers from stacking, since each resume inflates into the same
		// container. Rebuilding on every resume also reflects a login or logout done on another
		// screen.
		headLayout.removeAllViews();
		UserModel user = BaseApp.getInstance().getCurrentUser();
		if (user == null) {
			LayoutInflater.from(mContext).inflate(R.layout.frg_my_header_one, headLayout, true);
			// Only this header contains the login text view, so its click case can fire only while
			// logged out.
			headLayout.findViewById(R.id.jump_to_login_textview).setOnClickListener(this);
		} else {
			LayoutInflater.from(mContext).inflate(R.layout.frg_my_header_two, headLayout, true);
			((TextView) headLayout.findViewById(R.id.persernal_name)).setText(user.getReal_name());
			// The avatar URL goes through Helper.getOriginalImageUrl and is loaded with the app's
			// head-picture display options.
			BaseApp.getInstance().getImageLoader().displayImage(Helper.getOriginalImageUrl(user.getImage()),
					(ImageView) headLayout.findViewById(R.id.persernal_header_pic), BaseApp.getInstance().getOptions_head_pic());
			headLayout.findViewById(R.id.jump_personal_message).setOnClickListener(this);
			headLayout.findViewById(R.id.jump_personal_message_setting).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// 我的课程、收藏和订单都要先登录
		boolean needsLogin = v.getId() == R.id.jump_my_course || v.getId() == R.id.jump_store_course
				|| v.getId() == R.id.jump_my_order;
		// The early return means a tap on these three while logged out never reaches the switch.
		if (needsLogin && !BaseApp.getInstance().isLogin()) {
			Helper.jump(mContext, LoginActivity.class);
			return;
		}
		switch (v.getId()) {
			case R.id.jump_to_login_textview:
				Helper.jump(mContext, LoginActivity.class);
				break;
			case R.id.jump_personal_message:
				Helper.jump(mContext, PersernalMessageActivity.class);
				break;
			case R.id.jump_personal_message_setting:
				Helper.jump(mContext, PersernalMessageSettingActivity.class);
				break;
			case R.id.jump_my_course:
				Helper.jump(mContext, MyCourseListActivity.class);
				break;
			case R.id.jump_store_course:
				Helper.jump(mContext, MyStoreListActivity.class);
				break;
			case R.id.jump_my_order:
				Helper.jump(mContext, MyOrderActivity.class);
				break;
			// The download list is outside the login check, so it opens for any user.
			case R.id.jump_cache_download:
				Helper.jump(mContext, DownloadListActivity.class);
				break;
			default:
				break;
		}
	}
}
