/*
 * Shows one row per course category with its name, total minutes and listened minutes. The
 * listened figure adds the item's listenedMinutes to a listenedpos value read through StudyLogDao
 * for the current user, category and year. That value is divided into whole minutes before the sum
 * is capped at totalMinutes.
 */
package com.allenex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allenex.activity.R;
import com.allenex.dao.StudyLogDao;
import com.allenex.model.User;

import java.util.List;
import java.util.Map;

/**
 * 我的课程：套餐课程列表适配器
 */
public class MyCourseListAdapter extends BaseAdapter {

	/** 上下文 */
	private Context mContext;
	/** 布局加载器 */
	private LayoutInflater mInflater;
	/** 交互数据 */
	private List<Map<String, String>> mListItems;
	/** 学习日志数据访问对象 */
	private StudyLogDao mStudyLogDao;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param listItems
	 *            数据
	 */
	public MyCourseListAdapter(Context context,
			List<Map<String, String>> listItems) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListItems = listItems;
		this.mStudyLogDao = new StudyLogDao(context);
	}

	@Override
	public int getCount() {
		return (mListItems == null || mListItems.size() == 0) ? 0 : mListItems
				.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView itemView = null;
		if (convertView == null) {
			itemView = new ListItemView();
			convertView = mInflater.inflate(R.layout.item_mycourse, null);
			// 分类名称
			itemView.tvReclassName = (TextView) convertView
					.findViewById(R.id.tv_reclassname);
			// 分类总时长描述
			itemView.tvReclassTotoalMin = (TextView) convertView
					.findViewById(R.id.tv_reclasstotalmin);
			// 分类已经听时长描述
			itemView.tvReclassListenMin = (TextView) convertView
					.findViewById(R.id.tv_reclasslistenmin);
			// 设置标识
			convertView.setTag(itemView);
		} else {
			itemView = (ListItemView) convertView.getTag();
		}

		Map<String, String> item = mListItems.get(position);
		// 分类名称
		itemView.tvReclassName.setText(item.get("reclassName"));
		// 分类总时长
		itemView.tvReclassTotoalMin.setText(item.get("totalMinutes"));

		// 根据分类ID和考试年份获取已看时长
		String reclassId = item.get("reclassId");
		String year = item.get("year");
		// The log is queried on every bind, so each row re-reads it as it scrolls into view.
		Map<String, String> logItem = this.mStudyLogDao
				.getStudyLogListenedPosByReclassId(
						User.getInstance().getUserID_m(), reclassId, year);

		// 得出总听分钟数--本地的+大网拉回来的
		int i_listenedpos = 0;
		// listenedpos is divided by 60 with integer division, so 150 adds 2 minutes and a missing
		// value adds nothing.
		if (logItem.get("listenedpos") != null) {
			i_listenedpos = Integer.valueOf(logItem.get("listenedpos")) / 60;
		}
		// 大网的:分
		Integer i_listenedMinutes = Integer.valueOf(item
				.get("listenedMinutes")) + i_listenedpos;
		Integer i_totalMinutes = Integer.valueOf(item.get("totalMinutes"));
		// The cap keeps the listened figure at or below the total: 30 listened minutes plus 2 from
		// the log gives 32, which is shown as 30 when totalMinutes is 30.
		if (i_listenedMinutes > i_totalMinutes) {
			i_listenedMinutes = i_totalMinutes;
		}

		itemView.tvReclassListenMin.setText(String.valueOf(i_listenedMinutes));

		return convertView;
	}

	public final class ListItemView {
		/** 分类名称 */
		public TextView tvReclassName;
		/** 分类总听分钟数 */
		public TextView tvReclassTotoalMin;
		/** 分类已听分钟数 */
		public TextView tvReclassListenMin;
	}

	public List<Map<String, String>> getListItems() {
		return mListItems;
	}

	/**
	 * 设置课程列表数据
	 * 
	 * @param mListItems
	 */
	public void setListItems(List<Map<String, String>> mListItems) {
		// Replaces the list and redraws; the study log is read again for each row as it is bound.
		this.mListItems = mListItems;
		this.notifyDataSetChanged();
	}
}
