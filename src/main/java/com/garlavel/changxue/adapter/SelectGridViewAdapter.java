/*
 * Adapts a list of ClassficationModel to rows showing each category's title, reusing recycled rows
 * through a holder kept in the view tag.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavel.changxue.R;
import com.garlavel.changxue.model.ClassficationModel;

import java.util.List;

/**
 * 选课页的一级分类列表
 */
public class SelectGridViewAdapter extends BaseAdapter {

	/**
	 * Assigned directly rather than copied, so a caller that changes the list must call
	 * notifyDataSetChanged itself.
	 */
	public List<ClassficationModel> dataList;
	private Context mContext;

	public SelectGridViewAdapter(Context mContext, List<ClassficationModel> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList;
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
		// A new row is inflated and its TextView cached only when there is no view to recycle.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_gv, null);
			holder = new Holder();
			holder.category = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.category.setText(dataList.get(position).getTitle());
		return convertView;
	}

	final class Holder {
		TextView category;
	}
}
