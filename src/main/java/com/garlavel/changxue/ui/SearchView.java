/*
 * A search bar inflated into this RelativeLayout, with a back button, a text box, a clear button
 * and a right button whose action depends on its tag. setEdit sets that tag from the current text:
 * with text the button reads as search and calls the listener's onRight, and with none it reads as
 * cancel and finishes the host Activity. The Enter key shows the trimmed query in a toast. The
 * Context passed in must be an Activity, because the back and cancel paths cast it in order to
 * finish it.
 */
package com.garlavel.changxue.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlavel.changxue.R;

/**
 * 搜索显示view
 */
public class SearchView extends RelativeLayout {
	private Context mContext;
	private ImageButton _backBtn;
	private Button _rightBtn;
	private ImageButton _downBtn;
	
	private EditText mEtSearch = null;
	private ImageView mBtnClearSearchText = null;
	private LinearLayout mLayoutClearSearchText = null;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		initView();
	}

	public SearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		initView();
	}

	public SearchView(Context context) {
		super(context);
		this.mContext = context;

		initView();
	}

	private void initView() {
		// Inflating with attachToRoot true adds the layout's views under this view, so the
		// findViewById calls below can find them.
		LayoutInflater.from(this.mContext).inflate(R.layout.ui_searchview,
				this, true);

		_backBtn = (ImageButton) findViewById(R.id.search_back_btn);
		_rightBtn = (Button) findViewById(R.id.search_right_btn);
		_backBtn.setOnClickListener(clickListener);
		_rightBtn.setOnClickListener(clickListener);

		mEtSearch = (EditText) findViewById(R.id.et_search);
		mBtnClearSearchText = (ImageView) findViewById(R.id.btn_clear_search_text);
		mLayoutClearSearchText = (LinearLayout) findViewById(R.id.layout_clear_search_text);
		mBtnClearSearchText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also hides the clear button's container, the same state
				// setEdit gives an empty box.
				mEtSearch.setText("");				
				mLayoutClearSearchText.setVisibility(GONE);
			}
		});

		/**
		 * 回车键时提示搜索框内容
		 */

		mEtSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key down counts, so one press toasts once. Returning false leaves the
				// key to the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					String str = mEtSearch.getText().toString().trim();// 获得搜索框里的内容
					Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show(); // 此处可以实现搜索代码部分
				}
				return false;
			}
		});
		
	}


	/**
	 * A field initializer runs before the constructor bodies call initView, so this listener
	 * exists when it is attached.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_back_btn:
				((Activity) mContext).finish();
				break;
			case R.id.search_right_btn:
				// The tag comes from setEdit: null finishes the Activity, "s" calls onRight when a
				// listener is set, and "q" finishes. An "s" tag with no listener does nothing.
				Object obj = v.getTag();
				if (obj == null)
					((Activity) mContext).finish();
				else {
					if (mSearchViewListener != null && obj.equals("s"))
						mSearchViewListener.onRight();
					else if (obj.equals("q"))
						((Activity) mContext).finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Also makes the button visible; a later setEdit call replaces this label with its own.
	 */
	public void setRightText(String text) {
		this._rightBtn.setText(text);
		setRightEnabled(true);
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

	private SearchViewListener mSearchViewListener;

	public void setOnSearchViewListener(SearchViewListener l) {
		mSearchViewListener = l;
	}

	public interface SearchViewListener {
		public void onRight();
		public void ondown();
	}
	
	/**
	 * Adds rather than replaces, so each call stacks another watcher on the text box.
	 */
	public void setTextWatcher(TextWatcher t) {
		mEtSearch.addTextChangedListener(t);
	}

	/**
	 * Trimmed, like the text the Enter key shows in its toast.
	 */
	public String getSearchText(){
		return mEtSearch.getText().toString().trim();
	}

	public void setSearchText(CharSequence charSequence){
		mEtSearch.setText(charSequence);
	}
	public void setEdit() {
		 // The decision rests only on the current length: a non-empty box shows the clear button
		 // and makes the right button search with tag "s", and an empty one hides it and makes the
		 // right button cancel with tag "q".
		 int textLength = mEtSearch.getText().length();
         if (textLength > 0) {
             mLayoutClearSearchText.setVisibility(View.VISIBLE);
             _rightBtn.setText("搜索");
             _rightBtn.setTag("s");
             _rightBtn.setOnClickListener(clickListener);
         }
         else {
        	 /**
        	  * 没有内容时显示取消
        	  */
             mLayoutClearSearchText.setVisibility(View.GONE);
             _rightBtn.setText("取消");
             _rightBtn.setTag("q");
             _rightBtn.setOnClickListener(clickListener);
         }
		
		
	}


}
