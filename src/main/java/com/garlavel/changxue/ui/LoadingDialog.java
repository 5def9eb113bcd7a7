/*
 * A themed dialog shows a message beside an icon that plays a loading animation each time the
 * dialog is shown.
 */
package com.garlavel.changxue.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavel.changxue.R;

public class LoadingDialog extends Dialog {
	private Context mContext;
	private ImageView dialog_icon;
	private Animation animation;
	private TextView dialog_msg;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.ui_dialog_loading);
		mContext = context;
		initView();
	}

	public LoadingDialog(Context context, String msg) {
		this(context);
		setMsg(msg);
	}

	private void initView() {
		dialog_icon = (ImageView) findViewById(R.id.dialog_icon_iv);
		dialog_msg = (TextView) findViewById(R.id.dialog_msg_tv);
		// The animation is loaded once here and restarted on the icon by every show call.
		animation = AnimationUtils.loadAnimation(mContext,
				R.anim.loading_animation);
	}

	public void setMsg(String msg) {
		dialog_msg.setText(msg);
	}

	@Override
	public void show() {
		// The animation is started before super.show, so it is already running when the dialog
		// appears.
		dialog_icon.startAnimation(animation);
		super.show();
	}
}
