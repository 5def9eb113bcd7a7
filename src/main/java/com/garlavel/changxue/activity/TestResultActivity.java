/*
 * Shows the exercise result layout with the system action bar hidden; its own back image closes it
 * with finish().
 */
package com.garlavel.changxue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.garlavel.changxue.R;

/**
 * 练习提交后的结果页，返回按钮关闭
 */
public class TestResultActivity extends Activity {

	private ImageView btn_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_result);
		// The layout's back image stands in for the hidden action bar.
		getActionBar().hide();
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
