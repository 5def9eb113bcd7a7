/*
 * Shows the finish-course screen with its action bar hidden and wires two controls: the feedback
 * button opens TeachingFeedback, and the back image closes this screen.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.garlavel.changxue.R;

public class FinishCoursePageActivity extends Activity {

	private ActionBar actionBar;
	private Button btn_finish;
	private ImageView btn_back;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_course_page);
		actionBar=getActionBar();
		actionBar.hide();
		btn_finish=(Button)findViewById(R.id.btn_doFeedback);
		btn_finish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts TeachingFeedback without finishing this activity, so pressing back on the
				// feedback screen returns here.
				Intent i=new Intent(FinishCoursePageActivity.this,TeachingFeedback.class);
				startActivity(i);
			}
		});
		btn_back=(ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish() removes this activity, returning to whichever screen started it.
				finish();
			}
		});
	}

}
