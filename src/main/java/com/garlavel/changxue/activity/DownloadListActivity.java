/*
 * Lists the download manager's entries in two tabs: finished chapters grouped by course name, and
 * unfinished chapters with their progress. refresh() rebuilds the courses map and the loading list
 * from DownloadManager2 on every resume, tab click and finished download. The single adapter reads
 * whichever collection showDownloaded selects. For unfinished rows, getView hooks a
 * DownloadRequestCallBack into each chapter's ManagerCallBack and points its user tag at that
 * row's holder, so progress events redraw the row and a success regroups the whole list.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garlavel.changxue.R;
import com.garlavel.changxue.download.DownloadManager2;
import com.garlavel.changxue.download.DownloadService;
import com.garlavel.changxue.model.ChapChildModel;
import com.garlavel.changxue.ui.TitleView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的下载：“已下载”按课程列出下载完成的章节，点击课程进入它的章节列表；
 * “下载中”列出未完成的章节和进度
 */
public class DownloadListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String SUCCESS = HttpHandler.State.SUCCESS.name();

	private Context mContext;
	private DownloadManager2 downloadManager;
	private TextView downloadedTab, downloadingTab;
	private ListView downloadList;
	private boolean showDownloaded = true;
	/** 已下载：课程名 → 该课程下载完成的章节 */
	private Map<String, List<ChapChildModel>> courses = new LinkedHashMap<String, List<ChapChildModel>>();
	/** 下载中的章节 */
	private List<ChapChildModel> loading = new ArrayList<ChapChildModel>();
	/**
	 * One adapter serves both tabs, and its count, items and row type all switch on
	 * showDownloaded, so notifyDataSetChanged after the flag changes is enough to swap tabs.
	 */
	private final BaseAdapter adapter = new DownloadAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		mContext = this;
		initTitleView();
		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		downloadedTab = (TextView) findViewById(R.id.cache_downloaded);
		downloadingTab = (TextView) findViewById(R.id.cache_downloading);
		downloadList = (ListView) findViewById(R.id.download_list);
		downloadedTab.setOnClickListener(this);
		downloadingTab.setOnClickListener(this);
		downloadList.setAdapter(adapter);
		downloadList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Regrouping on every resume picks up downloads that finished or were added while another
		// screen was on top.
		refresh();
	}

	private void initTitleView() {
		ActionBar mActionBar = getActionBar();
		TitleView titleView = new TitleView(this);
		titleView.setTitle("我的下载");
		titleView.setBackEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setTitle("");
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);
	}

	/**
	 * 按下载状态重新分组
	 */
	private void refresh() {
		// Both collections are cleared first so no entry is counted twice; a chapter goes to
		// courses only when its state equals SUCCESS, and every other state, failed and paused
		// included, lands in loading.
		courses.clear();
		loading.clear();
		for (ChapChildModel info : downloadManager.getDownloadInfoList()) {
			if (SUCCESS.equals(info.getDownloadState())) {
				// LinkedHashMap keeps courses in the order their first finished chapter appears in
				// the manager's list.
				if (!courses.containsKey(info.getLec_name())) {
					courses.put(info.getLec_name(), new ArrayList<ChapChildModel>());
				}
				courses.get(info.getLec_name()).add(info);
			} else {
				loading.add(info);
			}
		}
		downloadedTab.setSelected(showDownloaded);
		downloadingTab.setSelected(!showDownloaded);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		showDownloaded = v.getId() == R.id.cache_downloaded;
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only course rows open a screen; tapping an unfinished chapter does nothing.
		if (showDownloaded) {
			Intent intent = new Intent(mContext, DownloadChapterListActivity.class);
			// In the finished tab getItem returns the course name, which is passed on as the key
			// for that course's chapters.
			intent.putExtra("lec_name", (String) adapter.getItem(position));
			startActivity(intent);
		}
	}

	private class DownloadAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showDownloaded ? courses.size() : loading.size();
		}

		@Override
		public Object getItem(int position) {
			// Course names are copied into a list to index the map in insertion order; position
			// must be below getCount for the current tab.
			return showDownloaded ? new ArrayList<String>(courses.keySet()).get(position) : loading.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return showDownloaded ? 0 : 1;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (showDownloaded) {
				if (view == null) {
					view = LayoutInflater.from(mContext).inflate(R.layout.downloaded_item, null);
				}
				String lecName = (String) getItem(position);
				long length = 0;
				// Sums the byte lengths of the course's finished chapters for the size label, e.g.
				// 5,500,000 bytes shows as 5M.
				for (ChapChildModel info : courses.get(lecName)) {
					length += info.getFileLength();
				}
				((TextView) view.findViewById(R.id.downloaded_course_name)).setText(lecName);
				// 整兆，向下取整
				((TextView) view.findViewById(R.id.downloaded_size)).setText(length / 1024 / 1024 + "M");
				((TextView) view.findViewById(R.id.downloaded_has_percent)).setText(courses.get(lecName).size() + "个视频");
				return view;
			}
			ChapChildModel info = loading.get(position);
			DownloadItemViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.download_item, null);
				holder = new DownloadItemViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (DownloadItemViewHolder) view.getTag();
			}
			// The holder is rebound to this chapter before the callback is retargeted, so a
			// progress event arriving now draws the right chapter.
			holder.update(info);
			HttpHandler<File> handler = info.getHandler();
			// Only a chapter whose handler runs the manager's callback can report progress; other
			// rows just show their stored state.
			if (handler != null && handler.getRequestCallBack() instanceof DownloadManager2.ManagerCallBack) {
				DownloadManager2.ManagerCallBack managerCallBack = (DownloadManager2.ManagerCallBack) handler.getRequestCallBack();
				// The base callback is installed once per handler; later getView calls only
				// retarget the user tag.
				if (managerCallBack.getBaseCallBack() == null) {
					managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
				}
				// A weak reference lets the holder be collected once its view is gone; the
				// callback then finds null and skips the redraw.
				managerCallBack.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
			}
			return view;
		}
	}

	/**
	 * 下载中的一行：章节名、进度条和状态
	 */
	public class DownloadItemViewHolder {

		private final TextView label, info;
		private final ProgressBar progressBar;
		private ChapChildModel downloadInfo;

		DownloadItemViewHolder(View view) {
			label = (TextView) view.findViewById(R.id.download_label);
			info = (TextView) view.findViewById(R.id.download_info);
			progressBar = (ProgressBar) view.findViewById(R.id.download_pb);
		}

		void update(ChapChildModel downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();
		}

		public void refresh() {
			label.setText(downloadInfo.getLec_name() + " " + downloadInfo.getChapterName());
			long length = downloadInfo.getFileLength();
			// Whole percent of the file length, e.g. 31,457,280 of 125,829,120 bytes gives 25; a
			// length of zero shows 0 and avoids dividing by zero.
			int percent = length > 0 ? (int) (downloadInfo.getProgress() * 100 / length) : 0;
			progressBar.setProgress(percent);
			String state = downloadInfo.getDownloadState();
			if (SUCCESS.equals(state)) {
				info.setText("已完成");
			} else if (HttpHandler.State.FAILURE.name().equals(state)) {
				info.setText("下载失败");
			} else if (HttpHandler.State.CANCELLED.name().equals(state)) {
				// A cancelled download is shown as paused together with the percent it reached.
				info.setText("已暂停 " + percent + "%");
			} else {
				info.setText(percent + "%");
			}
		}
	}

	/**
	 * 下载进度变化时刷新对应的行，下载完成时重新分组
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			// No user tag means getView has not yet bound a row to this download.
			if (userTag == null) {
				return;
			}
			DownloadItemViewHolder holder = ((WeakReference<DownloadItemViewHolder>) userTag).get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// On success the chapter's state changes, so the activity's refresh moves it from the
			// downloading tab into its course.
			refresh();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}
}
