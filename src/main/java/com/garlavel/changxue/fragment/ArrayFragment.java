/*
 * One pager page for a unit test. The adapter calls setThings to pass its model, page index and
 * page count. onCreateView inflates fragment_array2 and logs the stored index.
 */
package com.garlavel.changxue.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import com.garlavel.changxue.R;
import com.garlavel.changxue.model.UnitTestModel;

public class ArrayFragment extends Fragment {

	private UnitTestModel testEntity;
	private int position, listsize;
	private int screenWidth, screenHeight;

	private GridLayout gl;
	private AlertDialog dialog;
	private Button btn_submit;

	/**
	 * Only stores the values and touches no views, so it can run before the view exists.
	 */
	public void setThings(UnitTestModel testEntity, int position, int listsize) {
		this.testEntity = testEntity;
		this.position = position;
		this.listsize = listsize;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// position stays 0 unless setThings ran first.
		Log.i("lastpagepostion", position + "");

		View v = inflater.inflate(R.layout.fragment_array2, container, false);

		return v;
	}

}
