package com.garlavel.changxue.listener;

/**
 * 视频播放器监听事件
 * */
public abstract class VideoPlayerListener {
	 // 开始播放
	 public void startPlay() {};
	  // 得到视频基本信息
	 public void onGetVideoInfo(){} ;
	  // 切换全屏和半屏
	 public void onOrientationScreen(int type){};
	  // 报告当前播放时间
	 public void onReportTime(int currTime){};
	  // 停止回调
	 public void onStop(){};
}
