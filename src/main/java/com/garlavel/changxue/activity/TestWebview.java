/*
 * Activity that only inflates the test_webview layout and adds no behaviour of its own.
 */
package com.garlavel.changxue.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garlavel.changxue.R;

public class TestWebview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_webview);
		
		
	}

	
}
