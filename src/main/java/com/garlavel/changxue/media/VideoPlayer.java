/*
 * Builds a video player view around one MediaPlayer that draws into a SurfaceView, with top and
 * bottom control panels, a seek bar, a loading indicator and progress reporting. A play request
 * goes through playVideo, which asks for confirmation when the network is not Wi-Fi. It then
 * reaches playVideoBegin, which resets the player, sets the URL or local file and prepares
 * asynchronously. The video-size callback lays out the surface, starts playback and seeks to the
 * saved position. A one-second Timer task feeds a Handler that updates progress and reports the
 * position every fifth tick. clearDestroy must be called when the host goes away, to release the
 * player, timer and worker thread.
 */
package com.garlavel.changxue.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.lidroid.xutils.util.LogUtils;
import com.garlavel.changxue.application.BaseApp;
import com.garlavel.changxue.R;
import com.garlavel.changxue.listener.VideoPlayerListener;
import com.garlavel.changxue.media.PlayerBottomView.PlayerBottomListener;
import com.garlavel.changxue.media.PlayerTopView.PlayerTopListener;
import com.garlavel.changxue.model.ChapChildModel;
import com.garlavel.changxue.model.VideoModel;
import com.garlavel.changxue.ui.ViewLoading;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 自定义视频播放器
 */
public class VideoPlayer extends RelativeLayout implements SurfaceHolder.Callback
{

	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	/**
	 * Schedules only the task that hides the control panels; clearDestroy shuts it down, and any
	 * later schedule call would throw RejectedExecutionException.
	 */
	private ScheduledExecutorService m_workThread; // 工作线程

	/**
	 * Stays -1 until the first surfaceChanged, which records that first height; the video-size
	 * callback centers the picture against it, not against later heights.
	 */
	private int m_originalSurfaceHeight = -1;

	private OnPositionListener positionListener;
	private Handler reportHandler;
	private Context mContext;
	private VideoModel currentVideo;//当前播放的视频
	/**
	 * playVideoBegin sets this only after sendReport, so the report sent there still carries the
	 * previous video.
	 */
	private VideoModel playingVideo;//数据源已设置、上报所描述的视频
	private ChapChildModel chapChildModel;
	private ViewLoading viewLoading;
	private VideoPlayerListener videoPlayerListener;//播放器监听

	/**
	 * Each constructor calls initView, which casts the context to Activity, so the view must be
	 * created with an Activity context.
	 */
	public VideoPlayer(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public VideoPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public boolean isPause() {
		return isPause;
	}

	public boolean isPreview() {
		return isPreview;
	}

	/**
	 * While true, sendReport posts nothing to the report handler.
	 */
	public void setPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}
	
	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * A position set here is picked up by surfaceCreated, which resumes from it when it is above
	 * zero.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * 布局初始化
	 */
	@SuppressWarnings("deprecation")
	private void initView()
	{
		 ((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The layout is attached to this view, so the findViewById calls below find its children.
		LayoutInflater.from(mContext).inflate(R.layout.ui_player,this, true);
		surfaceView = (SurfaceView) findViewById(R.id.video_player_view);
		playerBottomView = (PlayerBottomView) findViewById(R.id.player_bottom_control_ly);
		playerTopView = (PlayerTopView) findViewById(R.id.player_top_ly);
		player_scan_img = (ImageView) findViewById(R.id.player_scan_img);
		playerStartImg = (ImageView) findViewById(R.id.pl_center_start_img);
		playerStartImg.setOnClickListener(clickListener);
		surfaceView.setOnTouchListener(touchListener);
		playerBottomView.setOnSeekBarChangeListener(seekBarChangeListener);
		playerBottomView.setPlayerBottomListener(playerBottomListener);
		playerTopView.setPlayerTopListener(playerTopListener);
		// 绑定到SurfaceView上
		surfaceHolder = surfaceView.getHolder();
		// The callback ties the surface lifecycle to the player: creation binds the display and
		// resumes, destruction saves the position and stops.
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置维护自己的缓冲
		// 设置Video影片以SurfaceView播放
		mediaPlayer = new MediaPlayer();
		// Playback starts in the video-size listener rather than in onPrepared, which only starts
		// the progress timer; errors show the failure view.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
		mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
		mediaPlayer.setOnPreparedListener(preparedListener);
		mediaPlayer.setOnCompletionListener(completionListener);
		mediaPlayer.setOnErrorListener(errorListener);
		m_workThread = Executors.newScheduledThreadPool(1);
		// Runs on the worker thread, so hidePlayerControl moves the view changes to the UI thread.
		hidePlayControlTask = new Runnable() {
			@Override
			public void run() {
				hidePlayerControl();
			}
		};
		viewLoading = (ViewLoading) findViewById(R.id.player_loading);
	}
	
	/**
	 * Plays from zero through the same Wi-Fi check as the other entry points.
	 */
	public void setHidePreImage(){
		playerStartImg.setVisibility(View.GONE);
		player_scan_img.setVisibility(View.GONE);
		playVideo(0);
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}
	
	public void setOnVideoPlayerListener(VideoPlayerListener videoPlayerListener){
		this.videoPlayerListener = videoPlayerListener;
	}
	
	public void showLoading(){
		viewLoading.showLoading();
	}
	
	public void hideLoading(){
		viewLoading.hideLoading();
	}

	private void setOrientationScreen() {
	}

	/**
	 * 播放
	 */
	public void setVideoData(VideoModel current) {
		isLocalVideo = false;
		this.currentVideo = current;
		// With autoPlay off, the video is only stored and nothing starts until another call plays
		// it.
		if (autoPlay) {
			String curTime = current.getCurTime();
			currentPosition = 0;
			if (!TextUtils.isEmpty(curTime)) {
				// curTime holds seconds as a decimal string, so "12.5" becomes 12500 ms; a
				// non-numeric string makes parseFloat throw NumberFormatException.
				currentPosition = (int) (Float.parseFloat(curTime) * 1000);
			}
			playVideo(currentPosition);
		}
	}

	/**
	 * 播放设置,本地视频地址
	 * @param current
	 */
	public void setLocalVideoData(VideoModel current) {
		isLocalVideo = true;
		this.currentVideo = current;
		// Local playback always starts at zero from the saved file path, and it still passes the
		// Wi-Fi check.
		playerBottomView.setFullScreenEnabled(false);
		playVideo(0);
	}
	
	/**
	 * 设置预览图片
	 */
	public void setPreScanImage(String url)
	{
		BaseApp.getInstance().getImageLoader().displayImage(url,player_scan_img , BaseApp.getInstance().getOptions_one());
	}

	/**
	 * 上报回调函数
	 */
	public void setReportHandler(Handler reportHandler) {
		// Must be set before any non-preview, non-local playback, since sendReport and setReport
		// dereference it.
		this.reportHandler = reportHandler;
	}

	private static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as not Wi-Fi, so the confirmation dialog is shown.
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
	public boolean isPlaying(){
		// Dereferences mediaPlayer, so it must not be called after clearDestroy has set it to
		// null.
		return mediaPlayer.isPlaying();
	}
	
	/**
	 * 上报当前播放时间
	 */
	public void setReport() {
		// Message 3 carries the current position in milliseconds (arg1) and the video it was
		// measured on (obj). Sending it clears the pause and stop flags, so the next report only
		// counts a fresh pause or stop.
		reportHandler.obtainMessage(3, mediaPlayer.getCurrentPosition(), 0, playingVideo).sendToTarget();
		isPause = false;
		isStop = false;
	}
	
	/**
	 * 发送播放上报
	 */
	private void sendReport() {
		// A player that is neither playing nor paused posts only message 2. Otherwise message 3
		// with the position goes first and message 2 follows, so the position is read before any
		// reset.
		if (!isPreview && !isLocalVideo) {
			if (!isPlaying() && !isPause) {
				reportHandler.obtainMessage(2).sendToTarget();
			} else {
				setReport();
				reportHandler.obtainMessage(2).sendToTarget();
			}
		}
	}
	
	public void stop_playing(){
		// Unlike stop, this sends no report and leaves isStop unchanged.
		mediaPlayer.stop();
	}

	/**
	 * 播放接口
	 */
	private void playVideoBegin(final int currentPosition) {
		// The report runs before the reset below, while the outgoing playback still has a readable
		// position.
		sendReport();
		isStop = false;
		playingVideo = currentVideo;
		// Stored here and applied by the video-size callback's seekTo once the new source is
		// ready.
		this.currentPosition = currentPosition;
		// With no current video, only the report and the flag updates happen.
		if (currentVideo != null) {
			playerStartImg.setVisibility(View.GONE);
			player_scan_img.setVisibility(View.GONE);
			// The indicator stays until the video-size callback hides it or a failure replaces it.
			viewLoading.showLoading();
			try {
				if (mediaPlayer != null) {
					// reset returns the player to the idle state, which setDataSource requires
					// when a source was set before.
					mediaPlayer.reset();
					if (isLocalVideo) {
						mediaPlayer.setDataSource(currentVideo.getFileSavePath());
					} else {
						mediaPlayer.setDataSource(currentVideo.getVideoUrl());
					}
					// prepareAsync returns at once. Playback itself starts in the video size
					// callback, not here.
					mediaPlayer.prepareAsync();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				viewLoading.showFailure();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				viewLoading.showFailure();
			}
		}
	}

	/**
	 * 非Wifi环境下先询问用户，再从指定位置开始播放
	 */
	private void playVideo(final int currentPosition) {
		// The position is final so the dialog's click handler can use it later.
		if (!isWifi(mContext)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("现在不是Wifi环境，是否继续？");
			builder.setTitle("提示");
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					playVideoBegin(currentPosition);
				}
			});
			builder.setNegativeButton("不继续",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Declining only hides the indicator; the player and its current source are
					// left as they are.
					viewLoading.hideLoading();
				}
			});
			builder.create().show();
		} else {
			playVideoBegin(currentPosition);
		}
	}
	
	private void setPlayPause() {
		if (mediaPlayer != null) {
			// While isFirst is true, the toggle goes through playVideo from zero instead of
			// pausing or resuming.
			if (isFirst) {
				playVideo(0);
			} else {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				} else {
					mediaPlayer.start();
				}
			}
		}
	}

	/**
	 * 播放
	 */
	private void play() {
		if (mediaPlayer != null) {
			if(!mediaPlayer.isPlaying()){
				// After stop, the player must be prepared again, so playback restarts from zero;
				// otherwise a paused player resumes in place.
				if (isStop) {
					playVideoBegin(0);
				} else {
					mediaPlayer.start();
				}
			}
		}
	}

	/**
	 * 暂停播放
	 */
	private void pause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				// Marks the pause so the next sendReport still posts the position although the
				// player is not playing.
				isPause = true;
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * 停止播放
	 */
	private void stop() {
		if (mediaPlayer != null) {
			// The report is sent while the position can still be read, and isStop makes the next
			// play() re-prepare.
			if (mediaPlayer.isPlaying() || isPause) {
				sendReport();
				isStop = true;
				mediaPlayer.stop();
			}
		}
	}

	/**
	 * 拖动进度条操作
	 */
	private void seekTo(int time) {
		// Seeks are ignored unless the player is playing.
		if(mediaPlayer.isPlaying()){
			mediaPlayer.seekTo(time);
		}
	}

	/**
	 * 页面销毁时需要释放相应的资源
	 */
	public void clearDestroy() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			// Reset and release free the native player; the timer task and progress handler check
			// for null before using the field.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Cancelling the task and the timer stops the one-second progress ticks after the player
		// is released, and the worker thread is shut down with them.
		if (timer != null && mTimerTask != null) {
			mTimerTask.cancel();
			timer.cancel();
		}
		m_workThread.shutdown();
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setOnPostionInterface(OnPositionListener positionListener) {
		this.positionListener = positionListener;
	}

	/** 底部控制面板的视图UI */
	private PlayerBottomView playerBottomView;
	/** 头部控制面板视图UI */
	private PlayerTopView playerTopView;
	/** 视频宽度 */
	private int videoWidth;
	/** 视频高度 */
	private int videoHeight;
	/** 中间播放按钮 */
	private ImageView playerStartImg,player_scan_img;
	/** 当前播放位置 */
	private int currentPosition;
	/** 播放画面的宽度 */
	private int playerWidth;
	/** 播放画面的高度 */
	private int playerHeight;
	/** Timer定时控制器 */
	private Timer timer;
	/** 播放控制面板隐藏定时 */
	private Runnable hidePlayControlTask;
	/** 是否自动播放，默认自动播放 */
	private boolean autoPlay = true;
	/** 是否首次播放 */
	private boolean isFirst = true;
	/** 控制面板隐藏任务 */
	private ScheduledFuture<?> m_scheduledFuture = null;
	/** 进度条的状态 */
	private boolean controlState = false;
	private boolean isLocalVideo = false; // 是否播放本地的视频
	/** 是否全屏 */
	private boolean isFullScreen = false;
	/** 上报间隔时间 */
	private int INTERVAL_SENCONDS = 5;

	/**
	 * Counts progress ticks that saw a positive duration; it is compared modulo INTERVAL_SENCONDS
	 * to space the time reports.
	 */
	private int playing_time = 0;
	/** 是否预览 */
	private boolean isPreview = false;
	// 是否暂停  
    private boolean isPause = false;
    /**
     * Set by stop and cleared by setReport and playVideoBegin; it makes play() re-prepare instead
     * of calling start.
     */
    private boolean isStop = false; 

	/**
	 * 监听surface创建与关闭的事件
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is bound again each time a new surface is created.
		mediaPlayer.setDisplay(surfaceHolder);
		if (currentPosition > 0) {
			// 创建SurfaceView时，如果currentPosition > 0,则重新让它播放剩余的视频
			if(currentPosition>5000){
				playVideo(currentPosition-5000);
			}else{
				playVideo(currentPosition);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		playerWidth = width;
		playerHeight = height;
		// Only the first height is kept, so later size changes do not move the centering
		// reference.
		if (m_originalSurfaceHeight == -1) {
			m_originalSurfaceHeight = height;
		}
	}

	/**
	 * SurfaceView销毁时执行此函数
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// Saved before stop so that surfaceCreated can resume from here.
			currentPosition = mediaPlayer.getCurrentPosition();
		}
		if (videoPlayerListener != null) {
			videoPlayerListener.onStop();
		}
		stop();
	}

	/**
	 * 定义播放进度条时间更新
	 */
	private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 拖动停止时，查询播放到了什么位置
			// 并调整视频播放点位置
			if (mediaPlayer.isPlaying()) {
				// progress holds the last value from onProgressChanged, including values the timer
				// sets, and the seek applies only while playing.
				mediaPlayer.seekTo(progress);
			}

		}

		// 开始拖动时执行此事件
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		int progress;

		// 进度条改变后触发的事件
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			this.progress = progress;
		}
	};

	/**
	 * 视频缓冲时间监听事件
	 */
	private OnBufferingUpdateListener bufferingUpdateListener = new OnBufferingUpdateListener() {
		// 通过onBufferingUpdate返回的装载完成百分比，调整第二层进度条
		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingProgress) {
			// The player reports a buffered percentage, which is passed to the bar as its
			// secondary progress.
			playerBottomView.setSecondaryProgress(bufferingProgress);
		}
	};

	/**
	 * 视频尺寸变化监听事件
	 */
	private OnVideoSizeChangedListener videoSizeChangedListener = new OnVideoSizeChangedListener() {
		// 通过onVideoSizeChanged回调函数得到视频的长宽，然后根据视频的长宽修改surfaceView显示图片的大小
		@Override
		public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth,
				int videoHeight) {
			if (videoWidth > 0 && videoHeight > 0) {
				VideoPlayer.this.videoWidth = videoWidth;
				VideoPlayer.this.videoHeight = videoHeight;
				// 根据缩放后图片大小，设定surfaceView的边距,让内容居中
				int tempHeight = VideoPlayer.this.videoHeight * playerWidth / VideoPlayer.this.videoWidth;
				int margin = (m_originalSurfaceHeight - tempHeight) / 2;
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.setMargins(0, margin, 0, margin);
				playerHeight = tempHeight;
				surfaceView.setLayoutParams(lp);
			} else {
				LogUtils.i("视频画面加载不出来，只有声音可以播放。");
			}
			// Runs even for a zero size, so audio-only media still starts; the seek after start
			// applies the position stored by playVideoBegin.
			playerBottomView.setMax(mediaPlayer.getDuration());
			mediaPlayer.start();
			mediaPlayer.seekTo(currentPosition);
			viewLoading.hideLoading();
			if(videoPlayerListener!=null){
				videoPlayerListener.startPlay();
			}
		}
	};

	/**
	 * 视频文件装载事件
	 */
	private OnPreparedListener preparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			if (timer == null) {
				// A TimerTask can be scheduled only once, so the timer is created on the first
				// prepare and reused for every later video.
				timer = new Timer();
				// 每秒更新一次播放进度
				timer.schedule(mTimerTask, 0, 1000);
			}
		}
	};

	/**
	 * 视频播放结束事件
	 */
	private OnCompletionListener completionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};
	
	OnErrorListener errorListener = new OnErrorListener()
	{
		@Override
		public boolean onError(MediaPlayer mp, int arg1, int arg2)
		{
			System.err.println("arg1=" + arg1 + ",arg2=" + arg2);
			viewLoading.showFailure();
			// Returning false makes MediaPlayer call the completion listener as well, which does
			// nothing here.
			return false;
		}
	};

	/**
	 * 点击事件管理 1.播放图标
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pl_center_start_img:
				// positionListener must be set before the start image is tapped.
				positionListener.play();
				break;
			case R.id.player_back_img:
				((Activity) mContext).finish();
				break;
			}
		}
	};

	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null) return;
			try {
				// Runs on the Timer thread and skips ticks while the bottom panel is pressed;
				// isPlaying can throw IllegalStateException in some player states, which is caught
				// here.
				if (mediaPlayer.isPlaying() && !playerBottomView.isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	};

	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A tick that arrives after playback stopped, as while a new video prepares, is
			// skipped: a preparing player has no position to read.
			if(mediaPlayer!=null && mediaPlayer.isPlaying()){
				((Activity) mContext).runOnUiThread(new Runnable() {
					// Position and duration are read when the runnable is built in handleMessage,
					// before run executes.
					final int position = mediaPlayer.getCurrentPosition();
					final int duration = mediaPlayer.getDuration();

					@Override
					public void run() {
						if (duration > 0) {
							playerBottomView.setTimeView(position);
							playerBottomView.setProgress(position);
							playing_time++;
							// Reports fire on every fifth counted tick, so ticks 5, 10 and 15 call
							// onReportTime.
							if (playing_time % INTERVAL_SENCONDS == 0 && videoPlayerListener != null) {
								videoPlayerListener.onReportTime(position);
							}
							// Reaching the duration hands over to the next item through
							// positionListener, which must be set.
							if(position>=duration){
								positionListener.GoNextPlay();
							}
						}
					}
				});
			}
		}
	};

	private void showPlayerControl() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playerBottomView.setVisibility(VISIBLE);
				// The top panel appears for local videos or in full screen; a non-full-screen
				// online video shows only the bottom panel.
				if (isFullScreen&&!isLocalVideo) {
					playerTopView.setVisibility(VISIBLE);
				}
				if(isLocalVideo){
					playerTopView.setVisibility(VISIBLE);
				}
			}
		});
	}

	private void hidePlayerControl() {
		// 隐藏控制页面
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playerBottomView.setVisibility(GONE);
				if (isFullScreen&&!isLocalVideo) {
					playerTopView.setVisibility(GONE);
				}
				// Hides exactly the panels that showPlayerControl shows, under the same
				// conditions.
				if(isLocalVideo){
					playerTopView.setVisibility(GONE);
				}
			}
		});
	}

	PlayerBottomListener playerBottomListener = new PlayerBottomListener() {

		@Override
		public void switchScreen() {
			// videoPlayerListener must be set before the screen-switch button is used.
			videoPlayerListener.onOrientationScreen(0);
		}

		@Override
		public void stopClick() {
			// flag 1 makes controlShowHide show the panels and restart the hide countdown instead
			// of toggling them.
			flag = 1;
			// The seek to zero applies only if the player is still playing; the bar and time are
			// reset regardless, and then stop reports and sets isStop.
			seekTo(0);
			playerBottomView.setProgress(0);
			playerBottomView.setTimeView(0);
			playerBottomView.pauseClick();
			stop();
			controlShowHide();
		}

		@Override
		public void playClick() {
			flag = 1;
			play();
			controlShowHide();
		}

		@Override
		public void pauseClick() {
			flag = 1;
			pause();
			controlShowHide();
		}
	};

	PlayerTopListener playerTopListener = new PlayerTopListener() {
		@Override
		public void backClick() {
			((Activity) mContext).finish();
		}
	};
	/**
	 * 0 after a surface touch, so the panels toggle; 1 after a button, so they stay shown.
	 */
	private int flag = 0;

	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				flag = 0;
				LogUtils.i("touch整个view");
				controlShowHide();
			}
			// Returning false leaves the touch unconsumed, so other handlers still receive it.
			return false;
		}
	};

	private void controlShowHide() {
		if (flag == 0) {
			// A touch while the panel is visible hides it at once; otherwise it behaves like a
			// button press.
			if (playerBottomView.isShown()) {
				hidePlayerControl();
			} else {
				if (m_scheduledFuture != null) {
					// Cancelling the pending hide restarts the five-second countdown, so the
					// panels stay visible for five seconds after the last interaction.
					m_scheduledFuture.cancel(true);
				}
				showPlayerControl();
				m_scheduledFuture = m_workThread.schedule(hidePlayControlTask,5000, TimeUnit.MILLISECONDS);
			}
		} else {
			if (m_scheduledFuture != null) {
				m_scheduledFuture.cancel(true);
			}
			showPlayerControl();
			m_scheduledFuture = m_workThread.schedule(hidePlayControlTask,5000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * 处理返回键事件
	 */
	public boolean setBackFullScreen() {
		// Returns true for full-screen online playback, telling the caller the back key is handled
		// here.
		if (isFullScreen&&!isLocalVideo) {
			setOrientationScreen();
			return true;
		}
		return false;
	}

	/**
	 * play is called from the center start image; GoNextPlay is called from the progress handler
	 * when the position reaches the duration.
	 */
	public interface OnPositionListener {
		public void play();

		public void GoNextPlay();
	}

	public ChapChildModel getChapChildModel() {
		return chapChildModel;
	}

	public void setChapChildModel(ChapChildModel chapChildModel) {
		this.chapChildModel = chapChildModel;
	}

}
