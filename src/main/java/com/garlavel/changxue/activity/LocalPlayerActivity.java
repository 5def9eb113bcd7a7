/*
 * Plays a downloaded chapter from local storage: the chapter passed in the intent is copied into a
 * VideoModel with its file path and handed to the VideoPlayer view.
 */
package com.garlavel.changxue.activity;

import android.os.Bundle;

import com.garlavel.changxue.R;
import com.garlavel.changxue.media.VideoPlayer;
import com.garlavel.changxue.model.ChapChildModel;
import com.garlavel.changxue.model.VideoModel;

/**
 * 播放已下载到本地的章节视频，章节由"localPlayer"传入
 */
public class LocalPlayerActivity extends BaseActivity {

	private VideoPlayer videoPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_local_player);
		getActionBar().hide();
		// Requires extras holding a serialized ChapChildModel under localPlayer.
		ChapChildModel chapter = (ChapChildModel) getIntent().getExtras().getSerializable("localPlayer");
		VideoModel video = new VideoModel();
		video.setChapter_id(chapter.getChapter_id());
		video.setVideo_id(chapter.getId());
		video.setFileSavePath(chapter.getFileSavePath());
		videoPlayer = (VideoPlayer) findViewById(R.id.local_player);
		videoPlayer.setLocalVideoData(video);
	}

	@Override
	protected void onDestroy() {
		// The player is cleared before super.onDestroy tears down the activity.
		videoPlayer.clearDestroy();
		super.onDestroy();
	}
}
