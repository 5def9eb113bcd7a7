/*
 * Builds the player's bottom control bar by inflating a layout into this FrameLayout: a seek bar
 * with current and total time labels, plus pause, play, stop and full-screen buttons. The owner
 * drives the seek bar and the labels through the setters. A single PlayerBottomListener receives
 * every button tap. m_isPlaying records what the pause button will do next and which icon it
 * shows, and the play button and the public pauseClick update that flag too.
 */
package com.garlavel.changxue.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavel.changxue.R;

/**
 * 播放器底部控制栏
 * 
 */
public class PlayerBottomView extends FrameLayout {
	private SeekBar seekBar;
	private TextView currentTimeView, totalTimeView;
	private ImageView fullScreenImg, pauseImg, playImg, stopImg;
	private Context mContext;
	/**
	 * Starts true, so the first tap on the pause button pauses playback.
	 */
	private boolean m_isPlaying=true;

	public PlayerBottomView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public PlayerBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public PlayerBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	private void initView() {
		// Attached to this view, so the findViewById calls below search the inflated children.
		LayoutInflater.from(mContext).inflate(R.layout.ui_player_bottom, this,
				true);
		seekBar = (SeekBar) findViewById(R.id.player_seekbar);
		currentTimeView = (TextView) findViewById(R.id.player_current_time_tv);
		totalTimeView = (TextView) findViewById(R.id.player_total_time_tv);
		pauseImg = (ImageView) findViewById(R.id.pl_pause_img);
		playImg = (ImageView) findViewById(R.id.pl_play_img);
		stopImg = (ImageView) findViewById(R.id.pl_stop_img);
		fullScreenImg = (ImageView) findViewById(R.id.pl_fullscreen_img);
		pauseImg.setOnClickListener(clickListener);
		playImg.setOnClickListener(clickListener);
		stopImg.setOnClickListener(clickListener);
		fullScreenImg.setOnClickListener(clickListener);
	}

	private PlayerBottomListener playerBottomListener;

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		seekBar.setOnSeekBarChangeListener(listener);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setSecondaryProgress(int bufferingProgress) {
		// Scales a buffering percentage to the seek bar range, e.g. max 120000 and 50 give 60000;
		// multiplying before dividing keeps integer precision.
		seekBar.setSecondaryProgress(seekBar.getMax() * bufferingProgress / 100);
	}

	public void setMax(int max) {
		seekBar.setMax(max);
	}

	/**
	 * Reports the seek bar's pressed state instead of this view's own.
	 */
	public boolean isPressed() {
		return seekBar.isPressed();
	}

	/**
	 * Treats values as milliseconds, e.g. 125000 shows as 2:05; the total comes from the seek bar
	 * max, so setMax must be called with the duration first.
	 */
	public void setTimeView(int currentTime) {
		currentTimeView.setText(String.valueOf(String.format("%d:%02d",
				currentTime / (1000 * 60),
				(currentTime / 1000) % 60)));
		totalTimeView.setText(String.valueOf(String.format("%d:%02d",
				seekBar.getMax() / (1000 * 60),
				(seekBar.getMax() / 1000) % 60)));
	}

	public void setFullScreenEnabled(boolean enable) {
		if (enable) {
			fullScreenImg.setVisibility(VISIBLE);
		} else {
			fullScreenImg.setVisibility(GONE);
		}
	}
	public void setFullScreenIcon(boolean isFullScreen){
		if(isFullScreen){
			fullScreenImg.setImageResource(R.drawable.ic_player_fullscreen2);
		}else{
			fullScreenImg.setImageResource(R.drawable.ic_player_fullscreen1);
		}
	}
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles between pause and play. Taps are ignored, and state stays the same, while no
			// listener is set.
			case R.id.pl_pause_img:
				if (playerBottomListener != null) {
					if(m_isPlaying){
						playerBottomListener.pauseClick();
						pauseImg.setImageResource(R.drawable.ic_video_play);
						m_isPlaying=false;
					}else{
						playerBottomListener.playClick();
						pauseImg.setImageResource(R.drawable.ic_video_pause);
						m_isPlaying=true;
					}
				}
				break;
			// Always resumes and puts the pause button back to its pause icon, so the toggle stays
			// in step.
			case R.id.pl_play_img:
				if (playerBottomListener != null) {
					playerBottomListener.playClick();
					pauseImg.setImageResource(R.drawable.ic_video_pause);
					m_isPlaying=true;
				}
				break;
			// Stopping leaves m_isPlaying and the pause icon unchanged.
			case R.id.pl_stop_img:
				if (playerBottomListener != null) {
					playerBottomListener.stopClick();
				}
				break;
			case R.id.pl_fullscreen_img:
				if (playerBottomListener != null) {
					playerBottomListener.switchScreen();
				}
				break;
			}
		}
	};
	/**
	 * Lets the owner pause from code with the same effect as tapping pause while playing; a
	 * listener must already be set.
	 */
	public void pauseClick(){
		playerBottomListener.pauseClick();
		pauseImg.setImageResource(R.drawable.ic_video_play);
		m_isPlaying=false;
	}
	/**
	 * Only one listener is kept; setting another replaces the previous one.
	 */
	public void setPlayerBottomListener(PlayerBottomListener playerBottomListener) {
		this.playerBottomListener = playerBottomListener;
	}

	public interface PlayerBottomListener {
		public void switchScreen();

		public void pauseClick();

		public void playClick();

		public void stopClick();
	}

}
