/*
 * Shows a web-based customer service chat page inside a WebView under a custom title bar with a
 * fixed title and a back button.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavel.changxue.R;
import com.garlavel.changxue.ui.TitleView;

public class CustomActivity extends BaseActivity {

	private WebView webView;
	private TitleView titleView;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_service);
		initView();
		webView = (WebView) findViewById(R.id.custom_service_xml);
		// JavaScript is turned on so the chat page can run its scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("http://www.365webcall.com/chat/ChatWin3.aspx?settings=YOUR_WEBCALL_SETTINGS&LL=0");
		// Loading the URL and returning true keeps every followed link inside this WebView instead
		// of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
	        }
		});
	}

	private void initView() {
		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setTitle("畅学网校");
		titleView.setBackEnabled(true);
		mActionBar.setTitle("");
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);
	}
}
