/*
 * Shows a two-level catalogue in an ExpandableListView: each top-level group is a
 * ChapterSuperParentModel shown by its name, and each of its children is a ChapterParentModel
 * drawn as a nested ExpandableListView with its own CatalogAdapter. Each nested adapter gets the
 * child and group positions, the shared Handler and a one-item list holding that chapter. All the
 * nested lists share the single child-click listener given to the constructor. getChildView sets
 * each nested list's height by hand when its group expands or collapses.
 */
package com.garlavel.changxue.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavel.changxue.R;
import com.garlavel.changxue.model.ChapterParentModel;
import com.garlavel.changxue.model.ChapterSuperParentModel;

import java.util.ArrayList;
import java.util.List;

public class SuperCatalogAdapter extends BaseExpandableListAdapter {

	private List<ChapterSuperParentModel> superTreeNodes = new ArrayList<ChapterSuperParentModel>();
	private Context mContext;
	/**
	 * The Handler is passed on to every nested CatalogAdapter; this class never posts to it
	 * itself.
	 */
	private Handler handler;
	private ExpandableListView.OnChildClickListener childClickListener;

	public SuperCatalogAdapter(Context context, List<ChapterSuperParentModel> superTreeNodes, 
			Handler handler,ExpandableListView.OnChildClickListener childClickListener) {
		super();
		this.mContext = context;
		this.handler = handler;
		// This replaces the empty default list with the caller's own list object, and no copy is
		// made.
		this.superTreeNodes = superTreeNodes;
		this.childClickListener = childClickListener;
	}

	public List<ChapterSuperParentModel> getSuperTreeNodes() {
		return superTreeNodes;
	}

	public void setSuperTreeNodes(List<ChapterSuperParentModel> superTreeNodes) {
		this.superTreeNodes = superTreeNodes;
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return superTreeNodes.get(groupPosition).getChapParentList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).getChapParentList().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Every call builds a new row, nested list and CatalogAdapter and ignores convertView, so
		// no nested expand state survives scrolling away and back.
		final ViewHolder viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.ly_expandable, null);
		viewHolder.elistView = (ExpandableListView) convertView.findViewById(R.id.super_expandable);

		final ChapterParentModel cpm = (ChapterParentModel) getChild(groupPosition, childPosition);
		// The inner adapter starts empty and receives exactly this one chapter along with its
		// child and group positions.
		final CatalogAdapter treeViewAdapter = new CatalogAdapter(mContext, new ArrayList<>(), handler);
		treeViewAdapter.setParentNum(childPosition);
		treeViewAdapter.setSuperNum(groupPosition);
		treeViewAdapter.getParentChapterData().add(cpm);

		viewHolder.elistView.setAdapter(treeViewAdapter);
		treeViewAdapter.notifyDataSetChanged();

		viewHolder.elistView.setOnChildClickListener(childClickListener);
		
		// measure(0, 0) measures with an UNSPECIFIED spec while the list is still collapsed, and
		// the collapse listener restores that height.
		viewHolder.elistView.measure(0, 0);
		final int height = viewHolder.elistView.getMeasuredHeight();

		viewHolder.elistView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// The expanded height is the chapter's children plus its own group row, each taken
				// at the inner adapter's getHeight(). For example, 4 children with getHeight() of
				// 120 give (4 + 1) × 120 = 600.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (cpm.getChildList()
						.size() + 1) * treeViewAdapter.getHeight());
				viewHolder.elistView.setLayoutParams(lp);
			}
		});

		viewHolder.elistView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
				viewHolder.elistView.setLayoutParams(lp);
			}
		});
		return convertView;
	}

	List<CatalogAdapter> list = new ArrayList<CatalogAdapter>();

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ly_parent_expandable, null);
			viewHolder = new ParentViewHolder();
			viewHolder.parentView = (TextView) convertView.findViewById(R.id.parent_ex_name);
			convertView.setTag(viewHolder);

			CatalogAdapter treeViewAdapter = new CatalogAdapter(mContext, new ArrayList<>(), handler);
			list.add(treeViewAdapter);
		} else {
			viewHolder = (ParentViewHolder) convertView.getTag();
		}
		// Group rows are recycled through the ParentViewHolder tag, and only the name text is
		// rebound.
		viewHolder.parentView.setText(superTreeNodes.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions from getGroupId and getChildId, so they do not stay stable
		// across data changes.
		return false;
	}

	class ViewHolder {
		ExpandableListView elistView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// This returns the group's name String rather than the model, while getChild returns the
		// ChapterParentModel itself.
		return superTreeNodes.get(groupPosition).getName();
	}

	@Override
	public int getGroupCount() {
		return superTreeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	static class ParentViewHolder {
		TextView parentView;
	}

	public static interface RefreshHeight {
		public void refresh();
	}
}
