/*
 * List adapter for finished downloads, with an edit mode for multiple selection. Outside edit mode
 * each row shows an icon to the left of the name; in edit mode a checkbox takes its place and the
 * name moves next to the checkbox. The selection lives in hasChecked, one flag per row. Checkbox
 * changes write into it, getView restores each checkbox from it, allCheck sets every flag, and
 * setListItems clears it along with the new data.
 */
package com.allenex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.activity.R;
import com.allenex.dao.DownloadDao;
import com.allenex.util.LayoutManager;

import java.util.List;
import java.util.Map;

public class DLfinishListAdapter extends BaseAdapter {
	private List<Map<String, String>> mListItems;
	private LayoutInflater mInflater;
	private Context mContext;
	private DownloadDao mDownloadDao;
	/**
	 * 判断是否isEdit
	 */
	private boolean isEdit = false;
	
	/**
	 * Indexed by row position; its length equals getCount at the last constructor or setListItems
	 * call.
	 */
	private boolean[] hasChecked;
	
	public DLfinishListAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListItems = list;
		// getCount returns 0 for a null or empty list, so in that case the array is empty rather
		// than null.
		hasChecked = new boolean[getCount()];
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

		DLfinishListAdapter.ListItemView listItemView = null;

		// 自定义视图
		if (convertView == null) {
			listItemView = new DLfinishListAdapter.ListItemView();
			// 获取listItemView布局文件的视图
			convertView = mInflater.inflate(R.layout.item_downloadcourseware, null);
			//获取控件对象
			listItemView.tvCwName = (TextView) convertView.findViewById(R.id.tvCwName);
			listItemView.iv = (ImageView)convertView.findViewById(R.id.iv1);
			listItemView.cb_select = (CheckBox)convertView.findViewById(R.id.cb_select);
			convertView.setTag(listItemView);
		}else {
			listItemView = (DLfinishListAdapter.ListItemView)convertView.getTag();
		}
		//处于isEdit状态时左侧加入复选框
		if (isEdit) {
			listItemView.cb_select.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the icon's space in the layout.
			listItemView.iv.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) listItemView.tvCwName.getLayoutParams();
			// Both branches set the anchor and left margin on the name's layout params, so the row
			// looks right whichever mode the recycled view was last drawn in.
			paras.addRule(RelativeLayout.RIGHT_OF,R.id.cb_select);
			paras.setMargins(LayoutManager.dip2px(this.mContext,-8), 0, 0, 0);
		} else {
			listItemView.cb_select.setVisibility(View.INVISIBLE);
			listItemView.iv.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) listItemView.tvCwName.getLayoutParams();
			paras.addRule(RelativeLayout.RIGHT_OF,R.id.iv1);
			paras.setMargins(LayoutManager.dip2px(this.mContext,5), 0, 0, 0);
			
		}
		//复选框被点击时记录当前位置的选中状态
		final int selectId = position;
		// The listener is replaced before setChecked below; otherwise a recycled view's old
		// listener would fire and write this row's state into the previous row's position.
		listItemView.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedChange(selectId, isChecked);
				
			}
		});
		//页面刷新时赋值checkbox
		listItemView.cb_select.setChecked(hasChecked[position]);
        
		//当前一条数据
		Map<String, String> tmpItem = mListItems.get(position);
		//课件名
		listItemView.tvCwName.setText(tmpItem.get("cwName"));
		listItemView.tvCwName.setTextColor(Color.BLACK);
		listItemView.iv.setImageResource(R.drawable.mycourse_arraw);
		
		return convertView;
	}

	public final class ListItemView{
		public ImageView iv;
		public TextView tvCwName;
		public CheckBox cb_select;
	}

	public List<Map<String, String>> getListItems() {
		return mListItems;
	}
	/**
	 * 刷新数据时同步刷新是否已选状态
	 */
	public void setListItems(List<Map<String, String>> mListItems) {
		this.mListItems = mListItems;
		// A new list means positions point to different rows, so all selections are dropped.
		hasChecked = new boolean[getCount()];
		notifyDataSetChanged();
	}
	
	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		
		// Redraws all rows so each switches between checkbox and icon.
		notifyDataSetChanged();
		
	}

	public boolean[] getHasChecked() {
		// Returns the live array, so callers see and can change the current selection.
		return hasChecked;
	}

	public void setHasChecked(boolean[] hasChecked) {
		this.hasChecked = hasChecked;
	}
	
	private void checkedChange(int checkedID,boolean check) {
		hasChecked[checkedID] = check;
		
	}
	
	public void allCheck(boolean flag) {
		// Covers every position, including rows not on screen; the redraw then brings the visible
		// checkboxes into line.
		for (int i=0;i<hasChecked.length;i++) {
			hasChecked[i] = flag;
		}
		notifyDataSetChanged();
	}
	

}
