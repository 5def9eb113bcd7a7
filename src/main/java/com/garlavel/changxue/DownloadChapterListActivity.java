/*
 * Lists the downloaded chapters of one course, named by the intent extra "lec_name", and lets the
 * user play or delete them. The title bar's right button flips both the title text with the delete
 * button's visibility and the adapter's edit mode. In edit mode, row taps toggle check flags;
 * otherwise they open LocalPlayerActivity. The adapter holds a chapter list and a parallel list of
 * Boolean check flags, always rebuilt together, so one index names the same chapter in both.
 * Download callbacks reach rows through a weak reference to each row's view holder.
 */
package com.garlavel.changxue;

import android.app.ActionBar;
import android.app.Activity;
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
import com.garlavel.changxue.activity.LocalPlayerActivity;
import com.garlavel.changxue.download.DownloadManager2;
import com.garlavel.changxue.download.DownloadService;
import com.garlavel.changxue.model.ChapChildModel;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.Helper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadChapterListActivity extends Activity implements TitleView.TitleViewListener,AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mAppContext;
	private DownloadChapterListAdapter downloadChapterListAdapter;
	private ListView downloadChapterList;
	private DownloadManager2 downloadManager;
	private TextView deleteChapterButton;
	private String couseName = null;
	
	private TitleView titleView;
	private ActionBar mActionBar;
	/**
	 * True while not editing. The first toggle, made from initView, sets it, which shows the edit
	 * label and hides the delete button. Each later toggle flips it.
	 */
	private boolean editTitleRight = false;
	private boolean isItemClick = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_chapter_list);
		mAppContext = getApplicationContext();
		initView();
		ViewUtils.inject(this);
		// The manager must be set before the adapter is built, because the adapter constructor
		// reads it and also reads couseName, which initView has already filled.
		downloadManager = DownloadService.getDownloadManager(mAppContext);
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
		
		// Must run after deleteChapterButton is found, since the toggle changes its visibility.
		getTitleRightText();
	}

	// Toggles the title's right text; the delete button is shown only while editing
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
		getTitleRightText();
		// The adapter keeps its own edit flag. This call and the title toggle flip together, so
		// the two stay opposite: editTitleRight false means the adapter is editing.
		downloadChapterListAdapter.setEdit(!downloadChapterListAdapter.isEdit());
	}

	@Override
	public void ondown() {
		
	}

	private class DownloadChapterListAdapter extends BaseAdapter implements View.OnClickListener {

		private final Context mContext;
		private final LayoutInflater mInflater;

		private List<ChapChildModel> list;
		/**
		 * One flag per chapter, at the same index as in list. All start false.
		 */
		private List<Boolean> checkBool;

		private boolean isEdit = false;

		public List<ChapChildModel> getList() {
			return list;
		}

		public List<Boolean> getCheckBool() {
			return checkBool;
		}

		private DownloadChapterListAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
			list = downloadManager.getChapterList(couseName);
			checkBool = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
			checkBool.add(false);
			}
		}
		public void refresh() {
			list = downloadManager.getChapterList(couseName);
			checkBool = new ArrayList<Boolean>();
			for (int i = 0; i < list.size(); i++) {
			checkBool.add(false);
			}
			// After a reload every flag is false, so checkNum gives 0 and the label drops its
			// count.
			isEdit = false;
			int i = checkNum();
			String string = i == 0 ? "删除" : "删除(" + i + ")";
			deleteChapterButton.setText(string);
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
			// Gives 0 when no manager is set, even though list would still be read by getItem and
			// getView.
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
		public View getView(int i, View convertView, ViewGroup parent) {
			DownloadedItemViewHolder downloadChapterItem = null;
			ChapChildModel downloadInfo = list.get(i);

			// A new row gets a holder that is bound to its views and cached in the tag. A recycled
			// row rebinds its cached holder to this position's chapter.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.download_chapter_item, null);
				downloadChapterItem = new DownloadedItemViewHolder(downloadInfo);
				ViewUtils.inject(downloadChapterItem, convertView);
				convertView.setTag(downloadChapterItem);
				downloadChapterItem.refresh();
			} else {
				downloadChapterItem = (DownloadedItemViewHolder) convertView.getTag();
				downloadChapterItem.update(downloadInfo);
			}

			// The position is stored on the checkbox so that onClick can find the row's index from
			// the holder alone.
			downloadChapterItem.downloadedCheckBox.setTag(i);
			if (isEdit) {
				downloadChapterItem.downloadedCheckBox.setVisibility(View.VISIBLE);
				downloadChapterItem.downloadedCheckBox.setChecked(checkBool.get(i));
				convertView.setOnClickListener(this);
			} else {
				downloadChapterItem.downloadedCheckBox.setVisibility(View.GONE);
				convertView.setOnClickListener(this);
			}
			
			// Only chapters with a live download handler get a callback. The manager's callback
			// receives a DownloadRequestCallBack once. Its user tag is then repointed to whichever
			// holder now shows this chapter, since holders are recycled.
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				RequestCallBack<File> callBack = handler.getRequestCallBack();
				if (callBack instanceof DownloadManager2.ManagerCallBack) {
					DownloadManager2.ManagerCallBack managerCallBack = (DownloadManager2.ManagerCallBack) callBack;
					if (managerCallBack.getBaseCallBack() == null) {
						managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
					}
				}
				callBack.setUserTag(new WeakReference<DownloadChapterListActivity.DownloadedItemViewHolder>(downloadChapterItem));
			}

			return convertView;
		}

		private int checkNum() {
			int i = 0;
			Iterator<Boolean> iterator = checkBool.iterator();
			while (iterator.hasNext()) {
			if (iterator.next()) {
			i++;
			}
			}
			return i;
		}
		@Override
		public void onClick(View v) {
			DownloadedItemViewHolder holder = (DownloadedItemViewHolder) v.getTag();
			// The row view's tag is its holder, and the holder's checkbox tag is the position set
			// in getView.
			int i = (Integer) holder.downloadedCheckBox.getTag();
			if (isEdit) {
				// Flips this row's flag and shows the count on the button. For example, two
				// checked rows give the delete label followed by "(2)".
				checkBool.set(i, !checkBool.get(i));
				int j = checkNum();
				String string = j == 0 ? "删除" : "删除(" + j + ")";
				deleteChapterButton.setText(string);
				notifyDataSetChanged();
			} else {
				Intent intent = new Intent(mContext, LocalPlayerActivity.class);
				Bundle bundle = new Bundle();
				// The chapter model is passed whole as a Serializable extra under "localPlayer".
				bundle.putSerializable("localPlayer", list.get(i));

				intent.putExtras(bundle);
				startActivity(intent);
			}

		}
	}
	
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		/**
		 * userTag is the weak holder reference set in getView. If the holder has been collected,
		 * or no tag was set, the event is ignored.
		 */
		private void refreshListItem() {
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Helper.showToast(mAppContext, "test");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_chapter_button:
			List<Boolean> listCheckBool = downloadChapterListAdapter.getCheckBool();
			List<ChapChildModel> listFile = downloadChapterListAdapter.getList();
			// Deletes the database record of each checked chapter. It uses the adapter's current
			// lists, so this must happen before refresh replaces them. A DbException is printed
			// and the loop goes on to the remaining rows.
			for (int i = 0; i < listCheckBool.size(); i++) {
				if (listCheckBool.get(i)) {
					try {
						downloadManager.removeDownlaodDB(listFile.get(i));
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
			// The delete button is shown only in edit mode, so this toggle returns the title to
			// its non-editing state, while refresh clears the adapter's edit flag and reloads the
			// list.
			getTitleRightText();
			downloadChapterListAdapter.refresh();
			break;

		default:
			break;
		}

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
			// Integer division truncates to whole megabytes. For example, 5,242,880 bytes gives
			// "5M" and 1,500,000 bytes gives "1M".
			downloadedSize.setText(downloadInfo.getFileLength() / 1024L / 1024L + "M");
			HttpHandler.State state = downloadInfo.getState();
			
			switch (state) {
			default:
				break;
			}
		}
	}

}
