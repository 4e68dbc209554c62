/*
 * Expandable list adapter over TreeNode groups: each node's parent is the group label and its
 * childs list holds the child labels, both shown through toString. UpdateTreeNode installs the
 * nodes and allocates a jagged hasChecked array, one row per group and one flag per child, plus a
 * hasExpand flag per group. UpdateTreeNode does not redraw, so callers refresh the list
 * themselves. setHasChecked(int, int) keeps exactly one child selected across all groups, and
 * getChildView colours that child.
 */
package com.allenex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.activity.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class TreeViewAdapter extends BaseExpandableListAdapter {

	static Context parentContext;

	/**
	 * 节点树数据
	 */
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	private static boolean hasInit = false;

	/**
	 * hasChecked[g][c] is true for the selected child; each row's length matches its group's child
	 * count at the time UpdateTreeNode ran.
	 */
	private boolean[][] hasChecked;

	private boolean[] hasExpand;

	public static int ItemHeight = 70;// 区域item的高度

	public static int PaddingLeft = 36;

	private boolean isFirst = true;

	// 上下文
	private Context mContext;

	// ListView控件加载器
	private LayoutInflater inflater;

	public TreeViewAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	public List GetTreeNode() {
		return treeNodes;
	}

	/**
	 * 节点批量更新数据
	 * 
	 * @param newTreeNodes
	 */
	public void UpdateTreeNode(List newTreeNodes) {
		// The list is stored by reference, so RemoveAll clears the caller's list in place.
		treeNodes = newTreeNodes;
		hasChecked = new boolean[treeNodes.size()][];
		hasExpand = new boolean[treeNodes.size()];
		for (int i = 0; i < hasChecked.length; i++) {
			// A group with no children gets a zero-length row: nodes with 3, 0 and 2 children give
			// rows of length 3, 0 and 2.
			hasChecked[i] = new boolean[treeNodes.get(i).childs.size()];
		}

	}

	/**
	 * Clears the node list only; hasChecked and hasExpand keep their old sizes until
	 * UpdateTreeNode runs again.
	 */
	public void RemoveAll() {
		treeNodes.clear();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	public int getGroupCount() {
		return treeNodes.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean[][] getHasChecked() {
		return hasChecked;
	}

	public void setHasChecked(boolean[][] hasChecked) {
		this.hasChecked = hasChecked;
	}

	/**
	 * Single selection: every flag is cleared, then one child is marked, so selecting (1,2) after
	 * (0,0) leaves only [1][2] true; ids out of range throw ArrayIndexOutOfBoundsException after
	 * the clear.
	 */
	public void setHasChecked(int groupId, int childrenId) {

		for (int i = 0; i < hasChecked.length; i++) {
			for (int j = 0; j < hasChecked[i].length; j++) {
				hasChecked[i][j] = false;
			}
		}
		hasChecked[groupId][childrenId] = true;
		this.notifyDataSetChanged();
	}

	public final class GrounpItemView {
		/** 区域名称 */
		public TextView areaName;
		/** 展开标识 */
		public ImageView expandView;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GrounpItemView grounpView = null;
		if (convertView == null) {
			grounpView = new GrounpItemView();
			convertView = inflater.inflate(R.layout.item_area, null);
			// 区域名称
			grounpView.areaName = (TextView) convertView
					.findViewById(R.id.areaName);
			// 展开标识
			grounpView.expandView = (ImageView) convertView
					.findViewById(R.id.expandview);
			// 绑定显示控件
			convertView.setTag(grounpView);
		} else {
			grounpView = (GrounpItemView) convertView.getTag();
		}

		// Background and icon follow hasExpand; the check below then overrides the icon's
		// visibility according to the child count.
		if (hasExpand[groupPosition]) {
			convertView.setBackgroundResource(R.color.allenex_orange);
			grounpView.expandView.setImageResource(R.drawable.area_item_jian);
			grounpView.expandView.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundResource(R.color.backgroundwhite);
			grounpView.expandView.setImageResource(R.drawable.area_item_jia);
		}

		// 无子节点时隐藏展开标识
		if (treeNodes.get(groupPosition).childs == null
				|| treeNodes.get(groupPosition).childs.size() == 0) {
			grounpView.expandView.setVisibility(View.INVISIBLE);
		} else {
			grounpView.expandView.setVisibility(View.VISIBLE);
		}

		grounpView.areaName.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// The tag is the name TextView itself rather than a holder object.
		if (convertView == null) {
			// 加载级联item布局
			convertView = inflater.inflate(R.layout.item_area_children, null);
			// 名称
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_childrenname);
			// 绑定显示控件
			convertView.setTag(tv_name);
		}

		TextView tv_name = (TextView) convertView.getTag();
		tv_name.setText(getChild(groupPosition, childPosition).toString());

		// Only the child chosen by setHasChecked gets the selected colour; the other branch resets
		// recycled views to the normal colour.
		if (hasChecked[groupPosition][childPosition]) {
			convertView.setBackgroundResource(R.color.areaschildrenselected);
		} else {
			convertView.setBackgroundResource(R.color.areaschildren);
		}

		return convertView;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);

		// Keeps hasExpand in step so the header redraws in its collapsed style.
		hasExpand[groupPosition] = false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		hasExpand[groupPosition] = true;

	}

	/**
	 * 节点树数据结构
	 */
	public static class TreeNode {
		public Object parent;
		public List childs = new ArrayList();
	}
}
