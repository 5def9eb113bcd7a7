/*
 * Lists second-level category titles, each with a checkbox. Every row whose title equals
 * defaultItem is shown selected and checked. setDefaultItem changes which title is marked but does
 * not refresh the list, so the caller must call notifyDataSetChanged. getCount expects a non-null
 * list.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garlavel.changxue.R;
import com.garlavel.changxue.model.ClassficationSecModel;

import java.util.List;

public class CourseCategoryListViewAdapter extends BaseAdapter {
	
	public List<ClassficationSecModel> dataList;
	private Context mContext;
	private String defaultItem;

	public CourseCategoryListViewAdapter(Context mContext, List<ClassficationSecModel> dataList,String defaultItem) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
		this.defaultItem = defaultItem;
	}
	

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category_lv, null);  
			holder = new Holder();
			holder.category = (TextView) convertView.findViewById(R.id.category_text);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.category_check);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		ClassficationSecModel model = dataList.get(position);
		// Matching is by title text, so several rows with the same title would all be marked; a
		// null title throws here.
		if(model.getTitle().equals(defaultItem)){
			holder.category.setSelected(true);
			holder.checkBox.setChecked(true);
		}else{
			holder.category.setSelected(false);
			holder.checkBox.setChecked(false);
			// Color.alpha(0) yields 0, which is a fully transparent background color.
			convertView.setBackgroundColor(Color.alpha(0));
			
		}
		
		holder.category.setText(model.getTitle());
		return convertView;
	}
	
	final class Holder{
		TextView category;
		CheckBox checkBox;
	}
	
	public void setDefaultItem(String defaultItem) {
		this.defaultItem = defaultItem;
	}

}
