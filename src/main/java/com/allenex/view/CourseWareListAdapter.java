/*
 * List adapter for courseware rows that greys out each row whose listening time has reached its
 * total. For every row, getView adds the row's listenedMinutes to the last play position that
 * StudyLogDao stores locally for the user, reclassId and cwId. It then compares the sum with
 * totalMinutes.
 */
package com.allenex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.activity.R;
import com.allenex.dao.StudyLogDao;
import com.allenex.model.User;

import java.util.List;
import java.util.Map;

public class CourseWareListAdapter extends BaseAdapter {
	private List<Map<String, String>> mListItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private StudyLogDao mStudyLogDao;
	public CourseWareListAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListItems = list;
		this.mStudyLogDao = new StudyLogDao(context);
	}

	@Override
	public int getCount() {
		if(null == mListItems || 0 == mListItems.size()) {
			return 0;
		} else {
			return mListItems.size();
		}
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

		CourseWareListAdapter.ListItemView listItemView = null;

		// 自定义视图
		if (convertView == null) {
			listItemView = new CourseWareListAdapter.ListItemView();
			// 获取listItemView布局文件的视图
			convertView = mInflater.inflate(R.layout.item_courseware, null);
			//获取控件对象
			listItemView.tvCwName = (TextView) convertView.findViewById(R.id.tvCwName);
			listItemView.iv = (ImageView)convertView.findViewById(R.id.iv1);
			convertView.setTag(listItemView);
		}else {
			listItemView = (CourseWareListAdapter.ListItemView)convertView.getTag();
		}

		//当前一条数据
		Map<String, String> tmpItem = mListItems.get(position);
		//课件名
		listItemView.tvCwName.setText(tmpItem.get("cwName"));
		
		// Parsed from the row map; a missing or non-numeric totalMinutes or listenedMinutes makes
		// Integer.valueOf throw NumberFormatException.
		int totoalMinutes=Integer.valueOf(tmpItem.get("totalMinutes"));
		
		int listenedMinutes=Integer.valueOf(tmpItem.get("listenedMinutes"));
		
		// Stays 0 when the study log has no listenedpos, so only the platform value counts.
		int lastListenMinutes = 0;
		//查询上次播放位置
		Map<String, String> studyLog = mStudyLogDao.getStudyLogByReclassId(User.getInstance().getUserID_m(), 
				tmpItem.get("reclassId"),tmpItem.get("cwId"));
		if(studyLog.get("listenedpos") != null) {
			// Integer division by 60 drops the remainder; listenedpos 930 and 959 both give 15.
			lastListenMinutes =Integer.valueOf(studyLog.get("listenedpos")) /60;
		}
		//本地记录累计听课时长 ，加上平台记录的累计听课时长
		if(listenedMinutes+lastListenMinutes>=totoalMinutes){
			listItemView.tvCwName.setTextColor(Color.GRAY);
			listItemView.iv.setImageResource(R.drawable.mycourse_arraw_gray);
		}else{
			// Both branches set colour and icon, so a recycled view never keeps the previous row's
			// look.
			listItemView.tvCwName.setTextColor(Color.BLACK);
			listItemView.iv.setImageResource(R.drawable.mycourse_arraw);
		}
		return convertView;
	}

	public final class ListItemView{
		public ImageView iv;
		public TextView tvCwName;
	}

	public List<Map<String, String>> getListItems() {
		return mListItems;
	}

	public void setListItems(List<Map<String, String>> mListItems) {
		this.mListItems = mListItems;
		// This adapter keeps no per-row state, so replacing the list needs only a redraw.
		notifyDataSetChanged();
	}
}
