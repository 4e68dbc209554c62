/*
 * Expandable list adapter for yearly study statistics. Each map in mItems is one group, labelled
 * by its year, with exactly one child that shows total, unstudied and local minutes and the last
 * study date from the same map. Expansion state is kept in hasExpand, which setItems allocates to
 * the new size and the expand and collapse callbacks keep in step. getGroupView reads hasExpand to
 * style the header, so setItems must run before the list asks for group views.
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
import java.util.Map;

@SuppressWarnings("rawtypes")
public class StudyLogViewAdapter extends BaseExpandableListAdapter {

	static Context parentContext;

	private List<Map<String, String>> mItems;

	/**
	 * One flag per group, true while expanded; every setItems resets all groups to collapsed.
	 */
	private boolean[] hasExpand;

	public static int ItemHeight = 70;// 区域item的高度

	public static int PaddingLeft = 36;

	// 上下文
	private Context mContext;

	// ListView控件加载器
	private LayoutInflater inflater;

	public StudyLogViewAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has one detail child, whatever its data.
		return 1;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which hold only until setItems replaces the list.
		return true;
	}

	/**
	 * Grouping展示布局控件
	 * 
	 */
	public final class GrounpItemView {
		/** 区域名称 */
		public TextView areaName;
		/** 展开标识 */
		public ImageView expandView;
	}

	@Override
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

		// Expanded headers get the orange background and the jian icon, collapsed ones the white
		// background and the jia icon; both branches set the background because the view may be
		// recycled from the other state.
		if (hasExpand[groupPosition]) {
			convertView.setBackgroundResource(R.color.allenex_orange);
			grounpView.expandView.setImageResource(R.drawable.area_item_jian);
			grounpView.expandView.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundResource(R.color.backgroundwhite);
			grounpView.expandView.setImageResource(R.drawable.area_item_jia);
		}

		Map<String, String> item = mItems.get(groupPosition);
		// 年份
		grounpView.areaName.setText(item.get("year"));
		return convertView;
	}

	/**
	 * Children展示布局控件
	 * 
	 */
	public final class ChildrenItemView {
		/** 总时长 */
		public TextView tvTotalMins;
		/** 未学时长 */
		public TextView tvUnStudyMins;
		/** 本地时长 */
		public TextView tvLocalMins;
		/** 最后一次学习时间 */
		public TextView tvLastMins;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChildrenItemView itemView = null;
		if (convertView == null) {
			itemView = new ChildrenItemView();
			convertView = inflater.inflate(R.layout.item_studylog_detail, null);

			// 总时长
			itemView.tvTotalMins = (TextView) convertView
					.findViewById(R.id.tvSumMins);

			// 未学时长
			itemView.tvUnStudyMins = (TextView) convertView
					.findViewById(R.id.tvUnStudyMins);

			// 本地时长
			itemView.tvLocalMins = (TextView) convertView
					.findViewById(R.id.tvLocalMins);

			// 最后一次学习时间
			itemView.tvLastMins = (TextView) convertView
					.findViewById(R.id.tvLastDate);

			convertView.setTag(itemView);
		} else {
			itemView = (ChildrenItemView) convertView.getTag();
		}

		// The child reads the same map as its group; childPosition is always 0 because each group
		// has one child.
		Map<String, String> item = mItems.get(groupPosition);
		// 学习统计
		itemView.tvTotalMins.setText(item.get("totalMins"));
		itemView.tvUnStudyMins.setText(item.get("unStudyMins"));
		itemView.tvLocalMins.setText(item.get("localMins"));
		itemView.tvLastMins.setText(item.get("lastDate"));

		return convertView;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		// Keeps hasExpand in step so the next getGroupView draws the collapsed style.
		hasExpand[groupPosition] = false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		hasExpand[groupPosition] = true;
	}

	/**
	 * 节点批量更新数据
	 * 
	 * @param items
	 */
	public void setItems(List<Map<String, String>> items) {

		int size = 0;

		if (items != null) {
			size = items.size();
		}

		// hasExpand is sized before mItems is swapped so its length matches getGroupCount; a null
		// list gives zero groups and an empty array.
		hasExpand = new boolean[size];
		mItems = items;

		this.notifyDataSetChanged();
	}

	/**
	 * 节点树数据结构
	 */
	public static class TreeNode {
		public Object parent;
		public List childs = new ArrayList();
	}

}
