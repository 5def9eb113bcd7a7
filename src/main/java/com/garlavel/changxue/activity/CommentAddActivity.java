/*
 * Posts a question on a course, program or class. onCreate reads userId, target_id, target_type
 * and org_id from the extras. A tap on the send button checks for non-blank text, disables the
 * button and calls comment_add. Any successful HTTP reply closes the screen, while a failed
 * request re-enables the button so the user can retry.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garlavel.changxue.R;
import com.garlavel.changxue.ui.TitleView;
import com.garlavel.changxue.util.ApiCodeEnum;
import com.garlavel.changxue.util.ApiUtil;
import com.garlavel.changxue.util.Helper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentAddActivity extends BaseActivity implements
	View.OnClickListener {
	
	private ActionBar mActionBar;
	private TitleView titleView;
	private EditText commentText;
	private TextView commentButton;
	/**
	 * All four come from the starting intent's extras; target_type must be non-null because
	 * comment_add calls equals on it.
	 */
	private String userId, target_id, target_type, org_id;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_add_activity);
		Bundle bundle = getIntent().getExtras();
		userId = bundle.getString("userId");
		target_id = bundle.getString("target_id");
		target_type = bundle.getString("target_type");
		org_id = bundle.getString("org_id");
		initTitleView();
		commentText = (EditText) findViewById(R.id.comment_add_text);
		commentButton = (TextView) findViewById(R.id.comment_button);
		commentButton.setOnClickListener(this);
	}
	
    public void initTitleView() {
		mActionBar = getActionBar();
		titleView = new TitleView(this);
	    titleView.setTitle("提问");
	    titleView.setBackEnabled(true);
	    titleView.setShareBtnEnabled(false);
	    titleView.setCollectBtnEnabled(false);
	    mActionBar.setDisplayHomeAsUpEnabled(false);
	    mActionBar.setDisplayShowHomeEnabled(false);
	    mActionBar.setTitle("");
	    mActionBar.setDisplayShowCustomEnabled(true);
	    mActionBar.setCustomView(titleView);
    }
	//添加评论
	private void comment_add(String content) {
		ApiUtil.ApiRequestParams req = new ApiUtil.ApiRequestParams(ApiCodeEnum.COMMENT_ADD);
		// Accepts either the name or its index, so "1" and "program" both send "program"; any
		// other value sends no target_type.
		if(target_type.equals("course") || target_type.equals("0")) {
			req.put("target_type", "course");
		} else if(target_type.equals("program") || target_type.equals("1")) {
			req.put("target_type", "program");
		} else if(target_type.equals("class") || target_type.equals("2")) {
			req.put("target_type", "class");
		}
		req.put("creator_id", userId);
		req.put("content", content);
		// The same text is sent as both title and content, and target_id is sent as both owner_id
		// and target_id.
		req.put("title", content);
		req.put("owner_id", target_id);
		req.put("customer_id", org_id);
		req.put("site_id", "54c9f19cd2302836d1a3a735");
		req.put("target_id", target_id);
		ApiUtil.post(req, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getString("returncode").equals("000000")) {
						Helper.showToast(getApplicationContext(), "咨询已经添加成功，请耐心等待老师回复");
					} else {
						Helper.showToast(getApplicationContext(), response.getString("returnmessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Helper.showToast(getApplicationContext(), "解析Json异常");
				}
				// finish runs whatever the returncode or parse result, so the disabled button
				// never has to be re-enabled on this path.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Re-enabling the button lets the user retry after a network failure.
				commentButton.setEnabled(true);
				Helper.showToast(getApplicationContext(), "请求服务器失败，请检查网络或服务器！");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.comment_button:
			// The blank check uses the trimmed text, but the untrimmed text is what gets sent.
			if(commentText.getText().toString().trim().length() > 0) {
				// Disabling before the request blocks duplicate posts while it is in flight.
				commentButton.setEnabled(false);
				comment_add(commentText.getText().toString());
			} else {
				Helper.showToast(getApplicationContext(), "请输入文字");
			}
			break;
		}
	}

}
