/*
 * A FrameLayout that inflates the player's top bar into itself from any of its three constructors.
 * A tap on the back image is forwarded to an optional PlayerTopListener.
 */
package com.garlavel.changxue.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavel.changxue.R;

/**
 * 播放器顶部控制栏：返回按钮
 */
public class PlayerTopView extends FrameLayout {

	private Context mContext;
	private ImageView backImg;
	private PlayerTopListener playerTopListener;

	public PlayerTopView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public PlayerTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public PlayerTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.ui_player_top, this, true);
		backImg = (ImageView) findViewById(R.id.player_back_img);
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener may be set after construction or never; a tap with none set does
				// nothing.
				if (playerTopListener != null) {
					playerTopListener.backClick();
				}
			}
		});
	}

	public void setPlayerTopListener(PlayerTopListener playerTopListener) {
		this.playerTopListener = playerTopListener;
	}

	/**
	 * Callers implement this to receive the back tap.
	 */
	public interface PlayerTopListener {
		public void backClick();
	}
}
