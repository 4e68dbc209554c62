/*
 * Shows the current user's downloaded courses grouped by year, with one button per year and a list
 * of that year's courses below. On each resume, downloads are reloaded from DownloadDao and
 * grouped by year, the year buttons are rebuilt, and the list is refilled for the year at
 * currCourseIndex. Tapping a year button changes that index. List rows join each download with
 * course names and minute totals from ReclassDao, one row per course id. Tapping a row opens
 * LocalCourseDetailActivity, and when there are no downloads a notice image and text are shown
 * instead.
 */
package com.allenex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.allenex.dao.DownloadDao;
import com.allenex.dao.ReclassDao;
import com.allenex.model.DownloadFile;
import com.allenex.model.User;
import com.allenex.util.ActivityTaskManager;
import com.allenex.view.MyCourseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalCourseActivity extends RootActivity implements
		OnItemClickListener {
	/**
	 * 课程年份内容显示控件
	 */
	private LinearLayout mYearContentView;
	/**
	 * Distinct years of the downloads, in the order first seen; an index into this list is also an
	 * index into mYearBtns and the value kept in currCourseIndex.
	 */
	private ArrayList<String> mYears;
	/**
	 * 与课件年份关联的按钮对象
	 */
	private ArrayList<Button> mYearBtns;

	/**
	 * Position of the selected year, kept across rebuilds so a resume reopens the same year when
	 * it still exists.
	 */
	private int currCourseIndex = 0;
	private ListView mReclassListView;
	private MyCourseListAdapter mAdapter;
	private List<DownloadFile> mAllDownloadFiles;
	/**
	 * Downloads grouped by year, keyed by the year as a string.
	 */
	private Map<String, List<DownloadFile>> mAllDownloadFilesMaps;
	/**
	 * Rows currently given to the adapter; onItemClick reads a row by list position, so it must
	 * match what the adapter shows.
	 */
	private List<Map<String, String>> mListItems;
	private Map<String, String> mCwNameMap;
	/**
	 * Course id to a map holding "cwTotalMinutes" and "listenedMinutes" for the selected year.
	 */
	private Map<String, Map<String, String>> mReclssInfos;
	/**
	 * Course id to course name, loaded once per activity instance and reused.
	 */
	private Map<String, String> mReclassNameMap;
	private ImageView mIvNotify;

	private ProgressDialog progressDialog;

	private ReclassDao mReclassDao;
	private DownloadDao mDownloadDao;
	private TextView mTvNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localcourse);
		// Registers this activity with ActivityTaskManager under its class name; the adapter
		// starts with no items and is filled on resume.
		ActivityTaskManager.getInstance().putActivity(
				this.getClass().getName(), this);
		mReclassDao = new ReclassDao(this);
		initView();
		initListView();

	}

	public void updateLocalReclassView() {
		initData();
		refreshYearView();
		Button btn = null;

		if (mYearBtns == null || mYearBtns.size() == 0) {
			return;
		}
		// Restores the highlight and list for the year selected before the rebuild, or the first
		// year when deleted downloads left fewer years than that index.
		if (currCourseIndex >= mYearBtns.size()) {
			currCourseIndex = 0;
		}
		btn = mYearBtns.get(currCourseIndex);
		btn.setTextColor(getResources().getColor(R.color.allenex_orange));
		refreshLocalListView(currCourseIndex);

	}

	/**
	 * 年份按钮监听事件
	 */

	private OnClickListener btnYearListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			for (int i = 0; i < mYearBtns.size(); i++) {
				mYearBtns.get(i).setTextColor(Color.BLACK);
			}
			((Button) v).setTextColor(getResources().getColor(
					R.color.allenex_orange));

			// The tag is the Integer position set in refreshYearView, so it indexes mYears.
			int index = (Integer) v.getTag();
			currCourseIndex = index;
			refreshLocalListView(currCourseIndex);

		}

	};

	private void initData() {
		// The DAO is created on first use and kept for later reloads.
		if (mDownloadDao == null) {
			mDownloadDao = new DownloadDao(this);
		}
		mAllDownloadFiles = mDownloadDao.getAllDownloads(User.getInstance()
				.getUserID_m());
		if (mAllDownloadFiles == null || mAllDownloadFiles.size() == 0) {
			setNotifyVisable(true);
			// 没有下载了：年份及其按钮一并清掉
			mYears = null;
			mYearContentView.removeAllViews();
			return;
		} else {
			setNotifyVisable(false);
			// A fresh map on every call keeps removed downloads out of the groups; downloads with
			// years X, Y, X give two groups, X holding the first and third.
			mAllDownloadFilesMaps = new HashMap<String, List<DownloadFile>>();
			for (int i = 0; i < mAllDownloadFiles.size(); i++) {
				DownloadFile mDownloadFile = mAllDownloadFiles.get(i);
				String year = String.valueOf(mDownloadFile.getYear());
				if (mAllDownloadFilesMaps.get(year) == null) {
					List<DownloadFile> mList = new ArrayList<DownloadFile>();
					mList.add(mDownloadFile);
					mAllDownloadFilesMaps.put(year, mList);
				} else {
					List<DownloadFile> mList = mAllDownloadFilesMaps.get(year);
					mList.add(mDownloadFile);
				}

			}
			// First-seen order here decides the button order and what each index means.
			mYears = new ArrayList<String>();
			for (int i = 0; i < mAllDownloadFiles.size(); i++) {
				DownloadFile mDownloadFile = mAllDownloadFiles.get(i);
				if (!mYears
						.contains(String.valueOf(mDownloadFile.getYear()))) {
					mYears.add(String.valueOf(mDownloadFile.getYear()));
				}

			}

		}
	}

	private void initView() {
		mYearContentView = (LinearLayout) this.findViewById(R.id.yearcontentview);
		mReclassListView = (ListView) this.findViewById(R.id.reclassListView);
		mReclassListView.setCacheColorHint(Color.TRANSPARENT);
		mIvNotify = (ImageView) this.findViewById(R.id.iv_notify1);
		mTvNotify = (TextView) this.findViewById(R.id.tv_notify1);
		mIvNotify.setVisibility(View.INVISIBLE);
		mTvNotify.setVisibility(View.INVISIBLE);

	}

	private List<Map<String, String>> getLocalReclassItem(String year) {
		List<Map<String, String>> mListItems = null;
		// Returns null when nothing is grouped, the year has no downloads or no course names
		// exist; the adapter then receives null.
		if (mAllDownloadFilesMaps == null || mAllDownloadFilesMaps.size() == 0) {
			return mListItems;
		}

		if (mAllDownloadFilesMaps.get(year) == null
				|| mAllDownloadFilesMaps.get(year).size() == 0) {
			return mListItems;
		}
		if (mReclassNameMap == null) {
			mReclassNameMap = mReclassDao.getAllReclassName();
		}
		// Fetched for the year at currCourseIndex, which both callers keep equal to the year
		// argument.
		mReclssInfos = mReclassDao.getAllReclassInfo(mYears
				.get(currCourseIndex));

		if (mReclassNameMap == null || mReclassNameMap.size() == 0) {
			return mListItems;
		}
		mListItems = new ArrayList<Map<String, String>>();
		List<DownloadFile> mList = mAllDownloadFilesMaps.get(year);
		// With course ids 7, 7, 9 in one year this yields two rows, 7 then 9, each taking its
		// values from the first download with that id.
		for (int i = 0; i < mList.size(); i++) {
			DownloadFile mDownloadFile = mList.get(i);
			String reclassId = String.valueOf(mDownloadFile.getReclassid());
			Map<String, String> map = new HashMap<String, String>();
			// A course with no known name gets an empty string.
			map.put("reclassName", mReclassNameMap.get(String
					.valueOf(mDownloadFile.getReclassid())) == null ? ""
					: mReclassNameMap.get(String.valueOf(mDownloadFile
							.getReclassid())));
			map.put("year", mYears.get(currCourseIndex));
			map.put("reclassId", reclassId);
			Map<String, String> mInfoMap = mReclssInfos.get(reclassId);
			map.put("totalMinutes", mInfoMap.get("cwTotalMinutes"));
			map.put("listenedMinutes", mInfoMap.get("listenedMinutes"));
			// 同一课程只保留一项
			if (!isContainReclass(String.valueOf(mDownloadFile.getReclassid()),
					mListItems)) {
				mListItems.add(map);
			}
		}

		return mListItems;
	}

	/**
	 * Linear scan that stops at the first row whose "reclassId" equals the given id.
	 */
	private boolean isContainReclass(String reclassid,
			List<Map<String, String>> mListItems) {
		boolean isContain = false;
		for (int i = 0; i < mListItems.size(); i++) {
			Map<String, String> map = mListItems.get(i);
			String rclid = map.get("reclassId");
			if (reclassid.equals(rclid)) {
				isContain = true;
				break;
			}
		}
		return isContain;

	}



	private void refreshYearView() {

		// With no years the container is left as initData left it.
		if (mYears == null || mYears.size() == 0) {
			return;
		}

		// Old buttons are removed before the rebuild so a year is never shown twice.
		mYearContentView.removeAllViews();
		mYearBtns = new ArrayList<Button>();
		mYearContentView.removeAllViewsInLayout();
		for (int i = 0; i < mYears.size(); i++) {
			Button btn = new Button(this);
			btn.setBackgroundColor(Color.TRANSPARENT);

			btn.setText(mYears.get(i) + "年");

			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			btn.setLayoutParams(layoutParams);
			btn.setOnClickListener(btnYearListener);
			layoutParams
					.addRule(RelativeLayout.CENTER_VERTICAL);
			mYearContentView.addView(btn);
			mYearBtns.add(btn);
			// The index tag is what btnYearListener reads to set currCourseIndex.
			btn.setTag(new Integer(i));
		}

	}

	private void refreshLocalListView(int index) {
		// The adapter exists only after initListView in onCreate; before that this call does
		// nothing.
		if (mAdapter != null) {
			if (mAllDownloadFiles == null || mAllDownloadFiles.size() == 0) {
				mAdapter.setListItems(null);
				setNotifyVisable(true);
				mAdapter.notifyDataSetChanged();
			} else {
				setNotifyVisable(false);
				// Replacing the field keeps onItemClick positions in step with the displayed rows.
				mListItems = getLocalReclassItem(mYears.get(index));
				mAdapter.setListItems(mListItems);
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	private void setNotifyVisable(boolean status) {
		// INVISIBLE rather than GONE keeps the notice's space in the layout when hidden.
		int visable = View.INVISIBLE;
		if (status) {
			visable = View.VISIBLE;
		}
		mIvNotify.setVisibility(visable);
		mTvNotify.setVisibility(visable);
	}

	private void initListView() {

		mAdapter = new MyCourseListAdapter(this, null);
		mReclassListView.setAdapter(mAdapter);
		mReclassListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reloads downloads and years before mYears is read, so the year sent is taken from the
		// current data at currCourseIndex.
		initData();
		// The course name is read from the tapped row's view rather than from mListItems.
		TextView tv = (TextView) view.findViewById(R.id.tv_reclassname);
		String reclassName = String.valueOf(tv.getText());
		String reclassId = String
				.valueOf(mListItems.get(position).get("reclassId"));
		Intent mIntent = new Intent();
		mIntent.putExtra("reclassName", reclassName);
		mIntent.putExtra("reclassId", reclassId);
		mIntent.putExtra("year", mYears.get(currCourseIndex));
		mIntent.setClass(this, LocalCourseDetailActivity.class);
		// On return to this screen, onResume rebuilds the years and list, so changes made in the
		// detail screen appear.
		startActivityForResult(mIntent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onResume() {
		// Runs the full reload each time the screen comes to the front, including the first start
		// after onCreate.
		updateLocalReclassView();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
