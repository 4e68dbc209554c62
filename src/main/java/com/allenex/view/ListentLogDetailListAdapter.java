/*
 * List adapter that shows each listening-log row's courseware name and its listenState text, taken
 * straight from the row maps. Each view is inflated once and its text views are cached in a
 * ListItemView holder set as the view's tag. setListItems swaps the list and triggers a redraw.
 */
package com.allenex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.activity.R;
import com.allenex.dao.StudyLogDao;

import java.util.List;
import java.util.Map;

public class ListentLogDetailListAdapter extends BaseAdapter {
	private List<Map<String, String>> mListItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private StudyLogDao mStudyLogDao;
	public ListentLogDetailListAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListItems = list;
		mStudyLogDao = new StudyLogDao(context);
		
	}

	@Override
	public int getCount() {
		// A null or empty list yields no rows.
		if(null == mListItems || 0 == mListItems.size()) {
			return 0;
		} else {
			return mListItems.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; row data are reachable only through getListItems.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListentLogDetailListAdapter.ListItemView listItemView = null;

		// 自定义视图
		if (convertView == null) {
			listItemView = new ListentLogDetailListAdapter.ListItemView();
			// 获取listItemView布局文件的视图
			convertView = mInflater.inflate(R.layout.item_listentlog_detail, null);
			//获取控件对象
			listItemView.tvCwName = (TextView) convertView.findViewById(R.id.tvCwName);
			listItemView.iv = (ImageView)convertView.findViewById(R.id.iv1);
			listItemView.tvState=(TextView)convertView.findViewById(R.id.tvListenState);
			convertView.setTag(listItemView);
		}else {
			// Reuses the holder stored when the view was first inflated, which avoids repeated
			// findViewById lookups.
			listItemView = (ListentLogDetailListAdapter.ListItemView)convertView.getTag();
		}

		//当前一条数据
		Map<String, String> tmpItem = mListItems.get(position);
		//课件名
		listItemView.tvCwName.setText(tmpItem.get("cwName"));
		// Both texts are overwritten on every call, so a recycled row never keeps the previous
		// row's values.
		listItemView.tvState.setText(tmpItem.get("listenState"));
		return convertView;
	}

	public final class ListItemView{
		public ImageView iv;
		public TextView tvCwName;
		public TextView tvState;
	}

	public List<Map<String, String>> getListItems() {
		return mListItems;
	}

	public void setListItems(List<Map<String, String>> mListItems) {
		// The adapter holds the caller's list object itself, so later changes to that list show
		// only after notifyDataSetChanged.
		this.mListItems = mListItems;
		notifyDataSetChanged();
	}
}
