/*
 * List adapter that shows courseware rows for download and disables those the current user already
 * has. For each row, getView fetches the user's downloaded records for the row's year and
 * reclassId through DownloadDao. It greys the row when one record matches the row's cwId and sets
 * a per-position flag that isEnabled reads. setListItems replaces the data and resets every flag.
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
import com.allenex.dao.DownloadDao;
import com.allenex.model.User;

import java.util.List;
import java.util.Map;

public class CourseWareDownloadListAdapter extends BaseAdapter {
	private List<Map<String, String>> mListItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private DownloadDao mDownloadDao;
	/**
	 * One flag per row, set true once getView finds the row downloaded; only the constructor and
	 * setListItems create it afresh, all false.
	 */
	private boolean[] isDownload;
	public CourseWareDownloadListAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListItems = list;
		if (list != null) {
			this.isDownload = new boolean[list.size()];
		}
		mDownloadDao = new DownloadDao(context);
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
		// Returns no item; callers read row data through getListItems.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CourseWareDownloadListAdapter.ListItemView listItemView = null;

		// 自定义视图
		if (convertView == null) {
			listItemView = new CourseWareDownloadListAdapter.ListItemView();
			// 获取listItemView布局文件的视图
			convertView = mInflater.inflate(R.layout.item_downloadcourseware, null);
			//获取控件对象
			listItemView.tvCwName = (TextView) convertView.findViewById(R.id.tvCwName);
			listItemView.iv = (ImageView)convertView.findViewById(R.id.iv1);
			convertView.setTag(listItemView);
		}else {
			listItemView = (CourseWareDownloadListAdapter.ListItemView)convertView.getTag();
		}

		//当前一条数据
		Map<String, String> tmpItem = mListItems.get(position);
		//课件名
		listItemView.tvCwName.setText(tmpItem.get("cwName"));
		// Black text and the normal arrow are set first, because a recycled view may still show
		// the grey state of an earlier row.
		listItemView.tvCwName.setTextColor(Color.BLACK);
		listItemView.iv.setImageResource(R.drawable.mycourse_arraw);
		//已下载的课件置灰并禁用
		List<Map<String, String>> tmp = mDownloadDao.getAllDownloadMap(User.getInstance().getUserID_m(),
				tmpItem.get("year"), Integer.valueOf(tmpItem.get("reclassId")),0);
		for(int i=0;i<tmp.size();i++) {
			// Compares the record's "cwid" string with the row's "cwId" string, so both must be
			// written alike; for example, "12" matches only "12".
			if (tmp.get(i).get("cwid").equals(tmpItem.get("cwId"))) {
				listItemView.tvCwName.setTextColor(Color.GRAY);
				this.isDownload[position] = true;
				listItemView.iv.setImageResource(R.drawable.mycourse_arraw_gray);
			}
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
		if (mListItems != null) {
			this.isDownload = new boolean[mListItems.size()];
		}
		notifyDataSetChanged();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// A row reads as disabled only after getView has rendered it and found it downloaded.
		return !this.isDownload[position];
	}
}
