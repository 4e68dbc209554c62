/*
 * Backs a list of courseware download rows. Each row shows a name, a status and a percentage taken
 * from a string map. When the shared DownloadTask holds a file with the same year, user, reclass
 * and courseware ids, the row's status and percentage are replaced with that file's live values.
 * An edit mode, toggled by setEdit, swaps each row's icon for a checkbox whose state lives in
 * hasChecked, indexed by row position. Replacing the item list reallocates hasChecked to all
 * false, so selections from the old list are dropped; allCheck and the checkbox listeners write to
 * it, and getHasChecked hands it to callers.
 */
package com.allenex.view;

import android.content.Context;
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
import com.allenex.dao.StudyLogDao;
import com.allenex.download.DownloadTask;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.model.User;
import com.allenex.util.LayoutManager;

import io.vov.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * 本地课件下载列表适配器
 */
public class LocalcwdlListAdapter extends BaseAdapter {

	/** 上下文 */
	private Context mContext;
	/** 布局加载器 */
	private LayoutInflater mInflater;
	/** 交互数据 */
	private List<Map<String, String>> mListItems;
	/** 学习日志数据访问对象 */
	private StudyLogDao mStudyLogDao;

	/**
	 * When true, getView shows checkboxes instead of the row icon and places the name to the right
	 * of the checkbox.
	 */
	private boolean isEdit = false;

	/**
	 * Per-row selection flags, one per position in mListItems; the array is sized from getCount
	 * whenever the list is set.
	 */
	private boolean[] hasChecked;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param listItems
	 *            数据
	 */
	public LocalcwdlListAdapter(Context context,
			List<Map<String, String>> listItems) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mListItems = listItems;
		this.mStudyLogDao = new StudyLogDao(context);
		hasChecked = new boolean[this.getCount()];
	}

	@Override
	public int getCount() {
		return (mListItems == null || mListItems.size() == 0) ? 0 : mListItems
				.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items here; callers read the backing maps through getListItems.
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
			convertView = mInflater.inflate(R.layout.item_localcwdling, null);

			itemView.tvCwName = (TextView) convertView
					.findViewById(R.id.tvCwName);

			itemView.iv = (ImageView) convertView.findViewById(R.id.iv1);

			itemView.tvState = (TextView) convertView
					.findViewById(R.id.tvState);

			itemView.tvPerc = (TextView) convertView.findViewById(R.id.tvPerc);

			itemView.cb_select = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			// 设置标识
			convertView.setTag(itemView);
		} else {
			itemView = (ListItemView) convertView.getTag();
		}

		// Both branches rewrite the recycled view's layout params because a convertView may come
		// from the other mode; RIGHT_OF is re-anchored and the left margin is set through
		// LayoutManager.dip2px with -8 or 5.
		if (this.isEdit) {
			// 显示多选
			itemView.cb_select.setVisibility(View.VISIBLE);
			itemView.iv.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) itemView.tvCwName
					.getLayoutParams();
			paras.addRule(RelativeLayout.RIGHT_OF, R.id.cb_select);
			paras.setMargins(LayoutManager.dip2px(mContext, -8), 0, 0, 0);
		} else {
			itemView.cb_select.setVisibility(View.INVISIBLE);
			itemView.iv.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) itemView.tvCwName
					.getLayoutParams();
			paras.addRule(RelativeLayout.RIGHT_OF, R.id.iv1);
			paras.setMargins(LayoutManager.dip2px(mContext, 5), 0, 0, 0);
		}

		final int selectId = position;

		// The listener is replaced before setChecked so that, on a recycled view, the checkbox
		// refresh writes into this row's slot rather than the slot of the position the view last
		// showed; the selectId check skips positions beyond the current count.
		itemView.cb_select
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (selectId < getCount()) {
							LocalcwdlListAdapter.this.checkedChange(selectId,
									isChecked);
						}

					}
				});
		itemView.cb_select.setChecked(hasChecked[position]);

		Map<String, String> item = mListItems.get(position);
		// 课件名称
		itemView.tvCwName.setText(item.get("cwName"));

		// The paused text is the default; the loop below replaces it only when a matching file is
		// found in the download task.
		itemView.tvState.setText(mContext.getString(R.string.dlpause));

		// 百分比
		int perc = Integer.valueOf(item.get("perc"));
		if (perc == -1) {
			perc = 0;
		}
		itemView.tvPerc.setText(String.valueOf(perc) + "%");

		// The match key joins year, current user id, reclassId and cwId with underscores, for
		// example 2020_u1_7_33; each DownloadFile is keyed the same way below.
		String id = item.get("year") + "_" + User.getInstance().getUserID_m()
				+ "_" + item.get("reclassId") + "_" + item.get("cwId");

		DownloadTask task = GlobalModel.getInstance().getDownloadTask();
		List<DownloadFile> files = task.getFiles();

		for (int i = 0; i < files.size(); i++) {
			DownloadFile file = files.get(i);

			String cid = file.getYear() + "_" + User.getInstance().getUserID_m()
					+ "_" + file.getReclassid() + "_" + file.getCwid();

			// State 1 shows the downloading text and the file's live percentage in full-width
			// parentheses, replacing the stored perc; state 3 and every other state show the
			// waiting text and keep the stored perc.
			if (id.equals(cid)) {
				if (file.getState() == 3) {
					itemView.tvState.setText(mContext.getText(R.string.dlwait));
				} else if (file.getState() == 1) {
					itemView.tvState.setText(mContext.getText(R.string.dling));
					itemView.tvPerc.setText("（" + file.getPercentage() + "%）");
				} else {
					itemView.tvState.setText(mContext.getText(R.string.dlwait));
				}
			}
		}

		return convertView;
	}

	public final class ListItemView {
		/** 课件名称 */
		public TextView tvCwName;
		/** 状态 */
		public TextView tvState;
		/** 百分比 */
		public TextView tvPerc;
		
		public ImageView iv;

		public CheckBox cb_select;
	}

	public List<Map<String, String>> getListItems() {
		return mListItems;
	}

	/**
	 * 设置该分类下的课件下载数据集
	 * 
	 * @param mListItems
	 */
	public void setListItems(List<Map<String, String>> mListItems) {
		this.mListItems = mListItems;
		// Resets selections to all false at the new list size before redrawing.
		hasChecked = new boolean[this.getCount()];
		this.notifyDataSetChanged();
	}

	/**
	 * 是否处于编辑状态
	 * 
	 * @return
	 */
	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * 设置编辑状态
	 * 
	 * @param isEdit
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		this.notifyDataSetChanged();
	}

	public boolean[] getHasChecked() {
		return hasChecked;
	}

	public void setHasChecked(boolean hasChecked[]) {
		this.hasChecked = hasChecked;
	}

	/**
	 * Called from a row checkbox listener; it records the row's selection without redrawing.
	 */
	private void checkedChange(int checkedID, boolean check) {
		hasChecked[checkedID] = check;
		Log.i("check change id=" + checkedID + " ,state=" + check, "");
	}

	/**
	 * 全选/全不选
	 * 
	 * @param flag
	 *            true:全选 false：全不选
	 */
	public void allCheck(boolean flag) {
		// Every flag gets the same value, then the list redraws so the visible checkboxes follow.
		for (int i = 0; i < hasChecked.length; i++) {
			hasChecked[i] = flag;
		}
		this.notifyDataSetChanged();
	}
	

}
