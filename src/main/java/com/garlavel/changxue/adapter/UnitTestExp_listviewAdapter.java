/*
 * Backs an expandable list in which group i is a unit title from group and its children are the
 * strings in child.get(i); groups and children share one single-TextView row layout.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.garlavel.changxue.R;

import java.util.List;

/**
 * 课后练习列表：每组是一个单元，组内是该单元的练习
 */
public class UnitTestExp_listviewAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> group;
	/**
	 * Must run parallel to group: child.get(i) holds unit i's exercises, so getChildrenCount needs
	 * an entry for every group.
	 */
	private List<List<String>> child;

	public UnitTestExp_listviewAdapter(Context mContext, List<String> group, List<List<String>> child) {
		super();
		this.mContext = mContext;
		this.group = group;
		this.child = child;
	}

	public int getGroupCount() {
		return group.size();
	}

	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, so they are declared unstable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(convertView, group.get(groupPosition));
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return text(convertView, child.get(groupPosition).get(childPosition));
	}

	/**
	 * A recycled view is reused without checking whether it came from a group or a child, which
	 * works because both inflate the same layout.
	 */
	private View text(View convertView, String text) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_unittest_lv, null);
		}
		((TextView) convertView.findViewById(R.id.tv_item_Utest_title)).setText(text);
		return convertView;
	}

	/**
	 * Every exercise row can be clicked.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
