/*
 * Shows content in a WebView with JavaScript and zoom enabled, and keeps link navigation inside
 * this view. Each finished page load marks the player as playing and posts message 2 to the report
 * handler.
 */
package com.garlavel.changxue.media;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

public class WebViewPlayer extends WebView{
	
	/**
	 * Must be set before the first page finishes loading, since onPageFinished dereferences it.
	 */
	private Handler reportHandler;
	
	public WebViewPlayer(Context context, AttributeSet arrts ,int defSty){
		super(context,arrts,defSty);
		init();
	}
	
	public WebViewPlayer(Context context, AttributeSet arrts){
		super(context,arrts);
		init();
	}
	
	public WebViewPlayer(Context context){
		super(context);
		init();
	}
	
	private boolean isPlay = false;
	private List<String> urls;
	
	public boolean isPlay(){
		return isPlay;
	}
	@SuppressWarnings("deprecation")
	private void init(){
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setSupportZoom(true);
		this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		this.getSettings().setBuiltInZoomControls(true);
		// onPageFinished can run once for each page loaded, so message 2 may be posted more than
		// once, and isPlay never goes back to false.
		this.setWebViewClient(new MyWebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url)
			{
				isPlay = true;
				reportHandler.obtainMessage(2).sendToTarget();
			}
		});
	}
	
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every clicked link loads in this same view; returning true tells the WebView the
			// navigation is already handled.
			view.loadUrl(url);
			return true;
		}
	}
	
	public void setReportHandler(Handler reportHandler){
		this.reportHandler = reportHandler;
	}
	
	public void setUrl(String url){
		this.loadUrl(url);
	}
}
