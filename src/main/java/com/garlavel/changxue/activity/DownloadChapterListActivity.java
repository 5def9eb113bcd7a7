/*
 * Shows the downloaded chapters of one course, named by the "lec_name" intent extra, in a list
 * filled from the download manager's chapter list for that course. Tapping a row opens the local
 * player for that chapter. The title bar's right button toggles an edit mode in which taps flip
 * per-row check flags and the delete button shows how many are checked. Delete passes each checked
 * chapter to removeDownlaodDB, leaves edit mode and reloads the list. Rows whose chapter has an
 * HTTP handler get a callback that redraws the row on download events.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garlavel.changxue.R;
import com.garlavel.changxue.download.DownloadManager2;
import com.garlavel.changxue.download.DownloadService;
import com.garlavel.changxue.model.ChapChildModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.Helper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadChapterListActivity extends BaseActivity implements
		TitleView.TitleViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Read from the intent in initView; used both as the title text and as the key for
	 * getChapterList, so it must be set before the adapter is built.
	 */
	private String couseName = null;

	private Context mAppContext;
	private DownloadManager2 downloadManager;

	private ListView downloadChapterList;

	private DownloadChapterListAdapter downloadChapterListAdapter;

	private ActionBar mActionBar;

	private TitleView titleView;

	/**
	 * True means view mode, with right text "编辑" and the delete button hidden. It starts false
	 * only so the first getTitleRightText call in initView turns it true.
	 */
	private boolean editTitleRight = false;

	private TextView deleteChapterButton;

	// 点击状态
	private boolean isItemClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_chapter_list);
		mAppContext = getApplicationContext();
		// initView finds deleteChapterButton and the list view itself, so it does not depend on
		// the injection that follows.
		initView();
		ViewUtils.inject(this);

		downloadManager = DownloadService.getDownloadManager(mAppContext);
		// The adapter constructor reads downloadManager and couseName, so it must come after both
		// are set.
		downloadChapterListAdapter = new DownloadChapterListAdapter(mAppContext);
		downloadChapterList.setAdapter(downloadChapterListAdapter);
	}

	private void initView() {
		couseName = getIntent().getStringExtra("lec_name");

		mActionBar = getActionBar();
		titleView = new TitleView(this);
		titleView.setTitle(couseName);
		titleView.setBackEnabled(true);
		titleView.setRightEnabled(true);
		titleView.setOnTitleViewListener(this);

		mActionBar.setTitle("");
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(titleView);

		deleteChapterButton = (TextView) findViewById(R.id.delete_chapter_button);
		deleteChapterButton.setOnClickListener(this);

		downloadChapterList = (ListView) findViewById(R.id.download_chapter_list);

		getTitleRightText();
	}

	/**
	 * Each call flips the title state; every caller also changes the adapter's edit flag, so the
	 * title and the row checkboxes stay in step.
	 */
	private void getTitleRightText() {
		editTitleRight = !editTitleRight;
		if (editTitleRight) {
			titleView.setRightText("编辑");
			deleteChapterButton.setVisibility(View.GONE);
		} else {
			titleView.setRightText("取消");
			deleteChapterButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRight() {

		// Both flags start in view mode and are flipped together here, keeping the title text and
		// the adapter's mode matched.
		getTitleRightText();
		downloadChapterListAdapter
				.setEdit(!downloadChapterListAdapter.isEdit());
	}

	@Override
	public void ondown() {
	}

	private class DownloadChapterListAdapter extends BaseAdapter implements
			View.OnClickListener {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private List<ChapChildModel> list;

		/**
		 * Parallel to list: entry i is the check state of chapter i. It is rebuilt in full
		 * whenever list is reloaded, so the two sizes always match.
		 */
		private List<Boolean> checkBool;

		private boolean isEdit = false;

		private DownloadChapterListAdapter(Context context) {
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			list = downloadManager.getChapterList(couseName);
			checkBool = new ArrayList<Boolean>();

			for (int i = 0; i < list.size(); i++) {
				checkBool.add(false);
			}
		}

		public List<ChapChildModel> getList() {
			return list;
		}

		public List<Boolean> getCheckBool() {
			return checkBool;
		}

		/**
		 * Reloading clears every check and leaves edit mode, so checkNum is 0 here and the button
		 * label resets to "删除".
		 */
		public void refresh() {
			list = downloadManager.getChapterList(couseName);
			checkBool = new ArrayList<Boolean>();

			for (int i = 0; i < list.size(); i++) {
				checkBool.add(false);
			}
			isEdit = false;
			int checkCount = checkNum();
			
			String num = checkCount == 0 ? "删除" : "删除("  + checkCount + ")";
			deleteChapterButton.setText(num);
			notifyDataSetChanged();
		}

		public boolean isEdit() {
			return isEdit;
		}

		public void setEdit(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null manager yields an empty list view instead of reading list.
			return downloadManager == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			DownloadedItemViewHolder downloadedItemViewHolder = null;

			ChapChildModel downloadInfo = list.get(i);
			// A new row view gets a holder bound to this chapter and filled at once; a recycled
			// view's holder is rebound to the chapter now at this position through update.
			if (view == null) {
				view = mInflater.inflate(R.layout.download_chapter_item, null);
				downloadedItemViewHolder = new DownloadedItemViewHolder(
						downloadInfo);
				ViewUtils.inject(downloadedItemViewHolder, view);
				view.setTag(downloadedItemViewHolder);
				downloadedItemViewHolder.refresh();
			} else {
				downloadedItemViewHolder = (DownloadedItemViewHolder) view
						.getTag();
				downloadedItemViewHolder.update(downloadInfo);
			}

			// The row index rides on the checkbox tag so onClick can recover which chapter was
			// tapped from the row's holder.
			downloadedItemViewHolder.downloadedCheckBox.setTag(i);

			if (isEdit) {
				downloadedItemViewHolder.downloadedCheckBox
						.setVisibility(View.VISIBLE);
				downloadedItemViewHolder.downloadedCheckBox.setChecked(checkBool
						.get(i));
				// Both branches register the adapter for clicks; onClick checks isEdit at click
				// time to choose between toggling and playing.
				view.setOnClickListener(this);
			} else {
				downloadedItemViewHolder.downloadedCheckBox
						.setVisibility(View.GONE);
				view.setOnClickListener(this);
			}

			// The base callback is installed once per handler; the user tag is reset on every
			// bind, so download events always reach the holder currently showing this chapter. The
			// weak reference lets a discarded holder be collected.
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager2.ManagerCallBack) {
					DownloadManager2.ManagerCallBack managerCallBack = (DownloadManager2.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack
								.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				callBack.setUserTag(new WeakReference<DownloadedItemViewHolder>(
						downloadedItemViewHolder));
			}
			return view;
		}

		/**
		 * For checks [true, false, true] this returns 2, and the button reads "删除(2)".
		 */
		private int checkNum() {
			int counts = 0;
			for (Boolean checkBoolean : checkBool) {
				if (checkBoolean) {
					counts++;
				}
			}
			return counts;
		}

		@Override
		public void onClick(View v) {
			DownloadedItemViewHolder holder = (DownloadedItemViewHolder) v
					.getTag();
			int position = (Integer) holder.downloadedCheckBox.getTag();

			if (isEdit) {
				// Flips only this row's flag, then redraws so the checkbox reflects it.
				checkBool.set(position, !checkBool.get(position));
				int checkCount = checkNum();
				String num = checkCount == 0 ? "删除" : "删除("
						+ checkCount + ")";
				deleteChapterButton.setText(num);
				notifyDataSetChanged();
			} else {
				Intent intent = new Intent(mContext, LocalPlayerActivity.class);
				Bundle bundle = new Bundle();
				// The whole chapter model is passed to the player under the "localPlayer" key.
				bundle.putSerializable("localPlayer", list.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int posiotion,
			long id) {
		Helper.showToast(mAppContext, "test");

	}

	public class DownloadedItemViewHolder {

		@ViewInject(R.id.downloaded_course_name)
		TextView downloadedCourseName;

		@ViewInject(R.id.downloaded_size)
		TextView downloadedSize;

		@ViewInject(R.id.chapter_checkbox)
		CheckBox downloadedCheckBox;

		private ChapChildModel downloadInfo;

		private boolean isCheck = false;

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean isCheck) {
			this.isCheck = isCheck;
		}

		public DownloadedItemViewHolder(ChapChildModel downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		public void update(ChapChildModel downloadInfo) {
			this.downloadInfo = downloadInfo;
			refresh();
		}

		public void refresh() {
			downloadedCourseName.setText(downloadInfo.getChapterName());

			// Two integer divisions truncate to whole mebibytes: 5,767,168 bytes gives 5632, then
			// 5, shown as "5M"; anything under 1 MiB shows "0M".
			long downlaodLength = downloadInfo.getFileLength() / 1024 / 1024;
			downloadedSize.setText(downlaodLength + "M");

			HttpHandler.State state = downloadInfo.getState();

			switch (state) {
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_chapter_button:
			// checks and list are parallel, so index i names the same chapter in both. A
			// DbException on one chapter is printed and the loop goes on with the rest.
			List<Boolean> checks = downloadChapterListAdapter.getCheckBool();
			List<ChapChildModel> list = downloadChapterListAdapter.getList();
			for (int i = 0; i < checks.size(); i++) {
				if (checks.get(i)) {
					try {
						downloadManager.removeDownlaodDB(list.get(i));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			// Returns the title to view mode; refresh then clears the checks and the adapter's
			// edit flag, so both sides end in the same mode.
			getTitleRightText();
			downloadChapterListAdapter.refresh();
			break;
		}

	}

	/**
	 * Every download event does the same thing: it redraws the row bound through the user tag.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		@SuppressWarnings("unchecked")
		private void refreshListItem() {
			// The tag is null until getView binds a holder, and the referenced holder may already
			// be collected; either case does nothing.
			if (userTag == null) {
				return;
			}
			WeakReference<DownloadedItemViewHolder> tag = (WeakReference<DownloadedItemViewHolder>) userTag;
			DownloadedItemViewHolder holder = tag.get();
			if (holder != null) {
				holder.refresh();
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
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
