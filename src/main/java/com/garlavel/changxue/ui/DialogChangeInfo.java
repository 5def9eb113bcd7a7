/*
 * A themed dialog lets the user change one profile field, either as free text or by picking one
 * sex or one education option, and reports the outcome to a Handler as an empty message. The
 * caller passes a Handler and a field flag, chooses which controls show with setIsSexLayout, and
 * may set a title. Row taps keep one checkbox of a group ticked, confirm turns the ticked box or
 * the flag into a message code, and cancel sends 100. Each click dismisses the dialog unless a
 * handler is set and the click was a row tap or a confirm with empty text.
 */
package com.garlavel.changxue.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavel.changxue.R;
import com.garlavel.changxue.util.Helper;

public class DialogChangeInfo extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView dialog_title;
	private EditText change_info_et;
	private Button cancelButton;
	private Button confirmButton;
	/**
	 * Receives the result codes; it stays null with the one-argument constructor, and then no
	 * click sends anything.
	 */
	private Handler handler;
	/**
	 * Field code from the caller: 12 and 15 make confirm read the checkboxes, and any other value
	 * is itself sent back on confirm when the text box is not empty.
	 */
	private int infoFlag;

	/**
	 * Confirm reads the checkboxes for both of these flags in one shared branch, so the codes it
	 * sends must tell sex and education apart.
	 */
	private static final int CHANGE_SEX = 12;
	private static final int CHANGE_EDU = 15;

	private LinearLayout boyLy;
	private LinearLayout girlLy;
	private LinearLayout secretLy;
	private CheckBox sex_boy_cb;
	private CheckBox sex_girl_cb;
	private CheckBox sex_secret_cb;

	private LinearLayout collegeLy;
	private LinearLayout dazhuanLy;
	private LinearLayout gaozhongLy;
	private LinearLayout elseLy;

	private CheckBox college_cb;
	private CheckBox dazhuan_cb;
	private CheckBox gaozhong_cb;
	private CheckBox else_cb;

	public DialogChangeInfo(Context context) {
		super(context, R.style.dialog_style);
		// setContentView must come before initView, because every findViewById there searches the
		// inflated layout.
		setContentView(R.layout.ui_dialog_change_info);
		mContext = context;
		initView();
	}

	public DialogChangeInfo(Context context, Handler handler, int infoFlag) {
		this(context);
		this.handler = handler;
		this.infoFlag = infoFlag;
	}

	private void initView() {
		dialog_title = (TextView) findViewById(R.id.dialog_change_Info_title);
		change_info_et = (EditText) findViewById(R.id.dialog_change_Info_tv1);
		sex_boy_cb = (CheckBox) findViewById(R.id.dialog_change_Info_sex_boy_cb);
		sex_girl_cb = (CheckBox) findViewById(R.id.dialog_change_Info_sex_girl_cb);
		sex_secret_cb = (CheckBox) findViewById(R.id.dialog_change_Info_sex_secret_cb);

		// 性别
		boyLy = (LinearLayout) findViewById(R.id.dialog_change_Info_sex_boyly);
		girlLy = (LinearLayout) findViewById(R.id.dialog_change_Info_sex_girlly);
		secretLy = (LinearLayout) findViewById(R.id.dialog_change_Info_sex_secretly);
		boyLy.setOnClickListener(this);
		girlLy.setOnClickListener(this);
		secretLy.setOnClickListener(this);
		// 学历
		collegeLy = (LinearLayout) findViewById(R.id.dialog_change_Info_edu_college_ly);
		dazhuanLy = (LinearLayout) findViewById(R.id.dialog_change_Info_edu_dazhuan_ly);
		gaozhongLy = (LinearLayout) findViewById(R.id.dialog_change_Info_edu_gaozhong_ly);
		elseLy = (LinearLayout) findViewById(R.id.dialog_change_Info_edu_else_ly);

		college_cb = (CheckBox) findViewById(R.id.dialog_change_Info_edu_college_cb);
		dazhuan_cb = (CheckBox) findViewById(R.id.dialog_change_Info_edu_dazhuan_cb);
		gaozhong_cb = (CheckBox) findViewById(R.id.dialog_change_Info_edu_gaozhong_cb);
		else_cb = (CheckBox) findViewById(R.id.dialog_change_Info_edu_else_cb);
		collegeLy.setOnClickListener(this);
		dazhuanLy.setOnClickListener(this);
		gaozhongLy.setOnClickListener(this);
		elseLy.setOnClickListener(this);
		// 取消、确定按钮
		cancelButton = (Button) findViewById(R.id.dialog_change_Info_button_cancel);
		confirmButton = (Button) findViewById(R.id.dialog_change_Info_button_confrim);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void setTitle(String title) {
		dialog_title.setText(title);
	}

	/**
	 * Returns the text box content with surrounding whitespace removed, the same value confirm
	 * tests for emptiness.
	 */
	public String getUserInfo() {
		return change_info_et.getText().toString().trim();
	}

	/**
	 * @param temp
	 *            1 显示输入框，2 显示性别选项，3 显示学历选项
	 */
	public void setIsSexLayout(int temp) {
		// Mode 1 only shows the text box and leaves the option rows as the layout has them; modes
		// 2 and 3 hide the text box, and mode 3 also hides the sex rows. Any other value changes
		// nothing.
		if (temp == 1) {
			change_info_et.setVisibility(View.VISIBLE);
		} else if (temp == 2) {
			change_info_et.setVisibility(View.GONE);
			boyLy.setVisibility(View.VISIBLE);
			girlLy.setVisibility(View.VISIBLE);
			secretLy.setVisibility(View.VISIBLE);
		} else if (temp == 3) {
			change_info_et.setVisibility(View.GONE);
			boyLy.setVisibility(View.GONE);
			girlLy.setVisibility(View.GONE);
			secretLy.setVisibility(View.GONE);
			collegeLy.setVisibility(View.VISIBLE);
			dazhuanLy.setVisibility(View.VISIBLE);
			gaozhongLy.setVisibility(View.VISIBLE);
			elseLy.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A row tap ticks its own checkbox and clears the rest of its group, so at most one box
		// per group is ticked; it returns before the dismiss at the end so the user can still
		// confirm.
		switch (v.getId()) {
		case R.id.dialog_change_Info_sex_boyly:
			if (this.handler != null) {
				sex_boy_cb.setChecked(true);
				sex_girl_cb.setChecked(false);
				sex_secret_cb.setChecked(false);
				return;
			}
			break;
		case R.id.dialog_change_Info_sex_girlly:
			if (this.handler != null) {
				sex_boy_cb.setChecked(false);
				sex_girl_cb.setChecked(true);
				sex_secret_cb.setChecked(false);
				return;
			}
			break;
		case R.id.dialog_change_Info_sex_secretly:
			if (this.handler != null) {
				sex_boy_cb.setChecked(false);
				sex_girl_cb.setChecked(false);
				sex_secret_cb.setChecked(true);
				return;
			}
			break;
		case R.id.dialog_change_Info_edu_college_ly:
			if (this.handler != null) {
				college_cb.setChecked(true);
				dazhuan_cb.setChecked(false);
				gaozhong_cb.setChecked(false);
				else_cb.setChecked(false);
				return;
			}
			break;
		case R.id.dialog_change_Info_edu_dazhuan_ly:
			if (this.handler != null) {
				college_cb.setChecked(false);
				dazhuan_cb.setChecked(true);
				gaozhong_cb.setChecked(false);
				else_cb.setChecked(false);
				return;
			}
			break;
		case R.id.dialog_change_Info_edu_gaozhong_ly:
			if (this.handler != null) {
				college_cb.setChecked(false);
				dazhuan_cb.setChecked(false);
				gaozhong_cb.setChecked(true);
				else_cb.setChecked(false);
				return;
			}
			break;
		case R.id.dialog_change_Info_edu_else_ly:
			if (this.handler != null) {
				college_cb.setChecked(false);
				dazhuan_cb.setChecked(false);
				gaozhong_cb.setChecked(false);
				else_cb.setChecked(true);
				return;
			}
			break;
		case R.id.dialog_change_Info_button_cancel:
			if (this.handler != null) {
				// Code 100 marks a cancel; the dialog is then dismissed below.
				this.handler.sendEmptyMessage(100);
			}
			break;
		case R.id.dialog_change_Info_button_confrim:
			if (this.handler != null) {
				if (this.infoFlag == CHANGE_SEX
						|| this.infoFlag == CHANGE_EDU) {
					// Boxes are tested in a fixed order and only the first ticked one is reported:
					// sex gives 0, 1 or -1, education 21 to 24. For example, with flag 15 and the
					// third education row tapped, message 23 is sent. If no box is ticked nothing
					// is sent, yet the dialog still closes.
					if (sex_boy_cb.isChecked()) {
						this.handler.sendEmptyMessage(0);
					} else if (sex_girl_cb.isChecked()) {
						this.handler.sendEmptyMessage(1);
					} else if (sex_secret_cb.isChecked()) {
						this.handler.sendEmptyMessage(-1);
					} else if (college_cb.isChecked()) {
						this.handler.sendEmptyMessage(21);
					} else if (dazhuan_cb.isChecked()) {
						this.handler.sendEmptyMessage(22);
					} else if (gaozhong_cb.isChecked()) {
						this.handler.sendEmptyMessage(23);
					} else if (else_cb.isChecked()) {
						this.handler.sendEmptyMessage(24);
					}
				} else {
					// The message carries only infoFlag, not the text; getUserInfo returns the
					// same trimmed text.
					String edit = change_info_et.getText().toString().trim();
					if (edit.isEmpty()) {
						Helper.showToast(mContext, "不能为空！");
						// Returning skips the dismiss, so after the toast the dialog stays open
						// for another try.
						return;
					} else {
						this.handler.sendEmptyMessage(this.infoFlag);
					}
				}
			}
			break;
		default:
			break;
		}
		// Reached by cancel, by a confirm that is not stopped by empty text, and by any tap when
		// no handler is set.
		this.dismiss();
	}
}
