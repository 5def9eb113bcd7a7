/*
 * Started service that reports video playback progress. Each start intent carries a serialized
 * VideoModel under the "VideoModel" key. A new thread per start builds a REPORT_PROGRESS request
 * from it and posts it through ApiUtil. The shared jsonHandler logs the response's record flag
 * when returncode is "000000". onBind returns null, so the service is used only through
 * startService.
 */
package com.garlavel.changxue.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.model.VideoModel;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportService extends Service {
	boolean isFirst = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The base onStartCommand returns START_STICKY, so the system may restart the service with
		// a null intent. Such a start is skipped here.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			final VideoModel videoModel =(VideoModel) bundle.getSerializable("VideoModel");
			

			// The request is built off the main thread, with one thread per start command, so
			// overlapping starts each post their own report.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ReportProgress(videoModel);
				}
			}).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	

	@Override
	public void onCreate() {
		super.onCreate();
		isFirst = false;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void ReportProgress(VideoModel videoModel) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.REPORT_PROGRESS);
		req.put("chapter_id", videoModel.getChapter_id());
		req.put("chapter_parent_id", videoModel.getChapter_parent_id());
		req.put("org_id", videoModel.getOrg_id());
		req.put("site_id", videoModel.getSite_id());
		req.put("resource_id", videoModel.getResource_id());
		req.put("resource_type", videoModel.getResource_type());
		req.put("video_id", videoModel.getVideo_id());
		req.put("user_id", videoModel.getUser_id());
		// In the WebView case the watch time is sent as both play_time and watch_time.
		if (!videoModel.isWebView()) {
			req.put("play_time", videoModel.getPlay_time());
		} else {
			req.put("play_time", videoModel.getWatch_time());
		}
		req.put("watch_time", videoModel.getWatch_time());
		ApiUtil.post(req, jsonHandler);
	}

	JsonHttpResponseHandler jsonHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			try {
				// Any other returncode is ignored. A missing key throws JSONException, which is
				// printed.
				if (response.getString("returncode").equals("000000")) {
					Log.e("upload", "" + response.getBoolean("record"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
