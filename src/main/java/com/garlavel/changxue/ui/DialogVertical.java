/*
 * A themed dialog shows up to three tappable text rows under a title; tapping row one, two or
 * three sends empty message 0, 1 or 2 to the optional Handler and then closes the dialog.
 * setItemTitles fills the rows and reveals the third row and its divider only when given three
 * titles.
 */
package com.garlavel.changxue.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.garlavel.changxue.R;

public class DialogVertical extends Dialog {
	private Context mContext;
	private TextView dialog_title;
	private TextView ver_tv1;
	private TextView ver_tv2;
	private TextView ver_tv3;

	private View line3;
	private Handler handler;

	public DialogVertical(Context context) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.ui_dialog_vertical);
		mContext = context;
		initView();
	}

	public DialogVertical(Context context, Handler handler) {
		this(context);
		this.handler = handler;
	}

	/**
	 * A field initializer runs right after the Dialog super constructor and before initView, so
	 * this listener already exists when initView attaches it to the rows.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_ver_tv1:
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				break;
			case R.id.dialog_ver_tv2:
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
				break;
			case R.id.dialog_ver_tv3:
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
				break;
			default:
				break;
			}
			// Dismisses on every click, whether or not a handler is set.
			DialogVertical.this.dismiss();
		}
	};

	private void initView() {
		dialog_title = (TextView) findViewById(R.id.dialog_ver_title);
		ver_tv1 = (TextView) findViewById(R.id.dialog_ver_tv1);
		ver_tv2 = (TextView) findViewById(R.id.dialog_ver_tv2);
		ver_tv3 = (TextView) findViewById(R.id.dialog_ver_tv3);
		line3 = findViewById(R.id.dialog_ver_line3);
		ver_tv1.setOnClickListener(clickListener);
		ver_tv2.setOnClickListener(clickListener);
		ver_tv3.setOnClickListener(clickListener);
	}

	public void setTitle(String title) {
		dialog_title.setText(title);
	}

	public void setItemTitles(String... itemTitles) {
		// One or two titles only change text and leave the third row as the layout shows it; zero
		// or more than three titles change nothing.
		if (itemTitles.length == 1) {
			ver_tv1.setText(itemTitles[0]);
		} else if (itemTitles.length == 2) {
			ver_tv1.setText(itemTitles[0]);
			ver_tv2.setText(itemTitles[1]);
		} else if (itemTitles.length == 3) {
			ver_tv1.setText(itemTitles[0]);
			ver_tv2.setText(itemTitles[1]);
			ver_tv3.setText(itemTitles[2]);
			ver_tv3.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
		}
	}
}
