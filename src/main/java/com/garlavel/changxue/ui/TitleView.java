/*
 * A title bar inflated into this RelativeLayout, with a title, a back button, share, collect and
 * search image buttons, and a text right button whose clicks go to a TitleViewListener. Back
 * finishes the host Activity unless setOnBackListener replaces its handler, share calls ondown,
 * and collect, search and the right button all call onRight, so the listener cannot tell those
 * three apart. After the first layout pass the title's margins are set from the right button's
 * width so the title stays clear of it. The remaining setters toggle button visibility or swap the
 * collect icon.
 */
package com.garlavel.changxue.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavel.changxue.R;
import com.garlavel.changxue.util.Logger;

public class TitleView extends RelativeLayout {
	private Context mContext;
	private TextView _title;
	private TextView _titleSec;
	private ImageButton _backBtn;
	private ImageButton _collectBtn;
	private ImageButton _shareBtn;
	private Button _rightBtn;
	private ImageButton _searchBtn;
	private View title_layout;
	private ImageButton _downBtn;
	/**
	 * 创建titleview
	 * 
	 */
	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public TitleView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
	public void setVisivible(ActionBar actionbar) {
		// The view gets full width and zero height before it becomes the action bar's custom view.
		this.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, 0));
		actionbar.setCustomView(this);
	}	

	private void initView() {
		LayoutInflater.from(this.mContext).inflate(R.layout.ui_titleview, this,
				true);
		_title = (TextView) findViewById(R.id.title);
		_backBtn = (ImageButton) findViewById(R.id.back_btn);
		_shareBtn = (ImageButton) findViewById(R.id.share_btn);
		_collectBtn = (ImageButton) findViewById(R.id.collect_btn);
		_rightBtn = (Button) findViewById(R.id.right_btn);
		_searchBtn=(ImageButton)findViewById(R.id.search_btn);
		_backBtn.setOnClickListener(clickListener);		
		_rightBtn.setOnClickListener(clickListener);
		_searchBtn.setOnClickListener(clickListener);
		_shareBtn.setOnClickListener(clickListener);
		_collectBtn.setOnClickListener(clickListener);

		// The right button's width is only known after layout, so a one-shot global layout
		// listener waits for it.
		ViewTreeObserver vto = _rightBtn.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes the margin update run once, so later changes
				// to the right button's text do not move the title.
				_rightBtn.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				setTitleMargin(_rightBtn.getWidth());
			}

		});
	}

	private void setTitleMargin(int r_w) {
		RelativeLayout.LayoutParams lp;
		lp = (RelativeLayout.LayoutParams) _title.getLayoutParams();
		Logger.i("r_w", r_w + "");
		// Margins are in pixels: 45 on the left and the right button's width plus 10 on the right;
		// for example, a 120-pixel button gives a right margin of 130.
		lp.setMargins(45, 0, 10 + r_w, 0);
		_title.setLayoutParams(lp);
	}

	/**
	 * A field initializer runs before the constructor bodies call initView, so this listener
	 * exists when initView attaches it.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back requires mContext to be an Activity, because it is cast in order to finish it.
			case R.id.back_btn:
				((Activity) mContext).finish();
				break;
			case R.id.share_btn:
				if (mTitleViewListener != null)
					mTitleViewListener.ondown();
				break;
			case R.id.collect_btn:
				if (mTitleViewListener != null)
					mTitleViewListener.onRight();
				break;
			case R.id.search_btn:
				if (mTitleViewListener != null)
					mTitleViewListener.onRight();
				break;
			case R.id.right_btn:
				if (mTitleViewListener != null)
					mTitleViewListener.onRight();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replaces the default finish-on-back behaviour, since a view keeps only one click listener.
	 */
	public void setOnBackListener(OnClickListener listener) {
		_backBtn.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		_title.setText(title);
	}
	public void setTitleSec(String title) {
		_titleSec.setText(title);
	}

	/**
	 * Also makes the button visible; the title margin is not recalculated afterwards.
	 */
	public void setRightText(String text) {
		_rightBtn.setText(text);
		setRightEnabled(true);
	}
	public void setTitleSecEnabled(Boolean b){
		if(b)
		_titleSec.setVisibility(View.VISIBLE);
		else 
			_titleSec.setVisibility(View.GONE);
	}

	public void setBackEnabled(boolean b) {
		if (b)
			_backBtn.setVisibility(View.VISIBLE);
		else
			_backBtn.setVisibility(View.GONE);
	}

	public void setRightEnabled(boolean b) {
		if (b)
			_rightBtn.setVisibility(View.VISIBLE);
		else
			_rightBtn.setVisibility(View.GONE);
	}
	
	public void setShareBtnEnabled(boolean b) {
		if (b)
			_shareBtn.setVisibility(View.VISIBLE);
		else
			_shareBtn.setVisibility(View.GONE);
	}
	public void setCollectBtnEnabled(boolean b) {
		if (b)
			_collectBtn.setVisibility(View.VISIBLE);
		else
			_collectBtn.setVisibility(View.GONE);
	}
	/**
	 * 显示或隐藏下拉按钮
	 * @param b
	 */
	public void SetDownEnabled(boolean b) {
		if (b)
			_downBtn.setVisibility(View.VISIBLE);
		else
			_downBtn.setVisibility(View.GONE);
	}

	public void SetDownBtnUp(boolean b) {
		if (b)
			_downBtn.setImageResource(R.drawable.icon_up);
		else
			_downBtn.setImageResource(R.drawable.icon_down);
	}
	
	public void setSearchEnabled(boolean b) {
		if (b)
			_searchBtn.setVisibility(View.VISIBLE);
		else
			_searchBtn.setVisibility(View.GONE);
	}
	/**
	 * false shows the plain collect icon and true the collected one; the icon is set as the
	 * button's background, not its image.
	 */
	public void setCollectDrawable(boolean b){
		if(!b)
		_collectBtn.setBackgroundResource(R.drawable.icon_collect);
		else
			_collectBtn.setBackgroundResource(R.drawable.icon_collected);
	}
	private TitleViewListener mTitleViewListener;

	public void setOnTitleViewListener(TitleViewListener l) {
		mTitleViewListener = l;
	}

	public interface TitleViewListener {
		public void onRight();
		public void ondown();
	}
}
