/*
 * Shows one reclass's downloads for the current user in two tabs: in progress (percentage below
 * 100) and finished (100 or more). onCreate reads the intent extras, builds the views and
 * adapters, fills both lists and registers the activity and the in-progress adapter with
 * GlobalModel; onDestroy clears both. Tapping an in-progress row pauses or resumes it through the
 * global download task, and tapping a finished row opens PlayMediaActivity with the minutes
 * listened so far. In edit mode the user checks rows; DeleteThread removes their records and local
 * files off the UI thread, then deleteHandler pauses their tasks, reloads the current tab and
 * leaves edit mode. mCurrTabIndex decides which list and adapter every action uses.
 */
package com.allenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.dao.DownloadDao;
import com.allenex.dao.DownloaderDao;
import com.allenex.dao.ReclassDao;
import com.allenex.dao.StudyLogDao;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.model.User;
import com.allenex.util.FileUtil;
import com.allenex.view.DLfinishListAdapter;
import com.allenex.view.LocalcwdlListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前下载的课程列表界面
 * 
 */
public class LocalCourseDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Tab indices compared with mCurrTabIndex; the selected tab decides which adapter and item
	 * list edit, select-all, delete and row taps act on.
	 */
	private int DLING_TAB = 0;

	private int DLFINIFH_TAB = 1;

	/**
	 * Starts on the in-progress tab and is changed only by btnClickListener.
	 */
	private int mCurrTabIndex = DLING_TAB;

	private Button mBtnBack;

	private RelativeLayout mDownLoadContent;

	private RelativeLayout mDownLoadFinishContent;

	private DownloadDao mDlDao;

	private ReclassDao mReclassDao;

	private StudyLogDao mStudyLogDao;

	private TextView mTvDownloadNum;

	private TextView mTvFinishNum;

	private TextView mTvReclassName;

	private ListView mDLListView;

	private ListView mDLFinishListView;

	private String mReclassName;

	private String mReclassId;

	private String mYear;

	/**
	 * Maps a courseware id, as a string, to its name; it is reloaded on each refresh and read by
	 * getListItems, so an unknown id gives a null "cwName".
	 */
	private Map<String, String> mCwNameMap;

	private LocalcwdlListAdapter mDLAdapter;

	private DLfinishListAdapter mDLfinishAdapter;

	private Button mBtnEdit;

	private Button mBtnCancel;

	private Button mBtnAllSelect;

	private Button mBtnDelete;

	/**
	 * Per-tab select-all flags, flipped after each press so the next press does the opposite on
	 * that tab only.
	 */
	private boolean isAllCheck_dl = false;

	private boolean isAllCheck_dlfinish = false;

	/**
	 * Row maps behind each adapter; a row's position in the list view is its index here, which row
	 * taps, DeleteThread and deleteHandler rely on.
	 */
	private List<Map<String, String>> mDlingItems;

	private List<Map<String, String>> mDlfinishItems;

	private DownloaderDao mDlerDao;

	/**
	 * Created on the first confirmed delete, reused afterwards and dismissed by deleteHandler.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnEdit) {
			// Edit mode is switched on only for the adapter of the visible tab.
			if (DLING_TAB == mCurrTabIndex) {
				mDLAdapter.setEdit(true);
			} else {
				mDLfinishAdapter.setEdit(true);
			}
			setEditState(true);
		} else if (v == mBtnCancel) {
			setEditState(false);
			// Cancel also unchecks every row, so a later Delete does not pick up an old selection.
			if (DLING_TAB == mCurrTabIndex) {
				mDLAdapter.setEdit(false);
				mDLAdapter.allCheck(false);
			} else {
				mDLfinishAdapter.setEdit(false);
				mDLfinishAdapter.allCheck(false);
			}
		} else if (v == mBtnAllSelect) {
			// With isAllCheck_dl false, the first press calls allCheck(true) and sets the flag;
			// the next press calls allCheck(false).
			if (DLING_TAB == mCurrTabIndex) {
				mDLAdapter.allCheck(!isAllCheck_dl);
				isAllCheck_dl = !isAllCheck_dl;
			} else {
				mDLfinishAdapter.allCheck(!isAllCheck_dlfinish);
				isAllCheck_dlfinish = !isAllCheck_dlfinish;
			}

		} else if (v == mBtnDelete) {
			boolean[] checks;
			if (DLING_TAB == mCurrTabIndex) {
				checks = mDLAdapter.getHasChecked();
			} else {
				checks = mDLfinishAdapter.getHasChecked();
			}
			// When no box is checked, a toast is shown and no dialog opens, so DeleteThread always
			// starts with at least one checked row.
			boolean hasNoCheck = true;
			for (int i = 0; i < checks.length; i++) {
				if (checks[i]) {
					hasNoCheck = false;
					break;
				}
			}
			if (hasNoCheck) {
				Toast.makeText(this, getString(R.string.noselectdeletecws), Toast.LENGTH_SHORT).show();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.confirmdelete));
			builder.setTitle(getString(R.string.notify));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (mProgressDialog == null) {
								mProgressDialog = ProgressDialog.show(
										LocalCourseDetailActivity.this, null,
										getString(R.string.deleting), true);
							} 
							mProgressDialog.show();

							// Deletion does database and file work, so it runs on its own thread
							// and reports back through deleteHandler.
							DeleteThread dt = new DeleteThread();
							dt.start();
						}
					});
			builder.setNegativeButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						// Cancelling only closes the dialog; checks and edit mode stay as they
						// are.
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localcoursedetail);
		// initData must come before initView, which shows mReclassName, and initListView before
		// the refreshes, which hand rows to the adapters.
		initData();
		initView();
		initListView();
		refreshListView();
		refreshFinishListView();
		// Makes this activity reachable through GlobalModel until onDestroy clears it.
		GlobalModel.getInstance().setDlManagerActivity(this);
	}

	private void initData() {
		if (mDlDao == null) {
			mDlDao = new DownloadDao(this);
		}
		if (mReclassDao == null) {
			mReclassDao = new ReclassDao(this);
		}
		if (mStudyLogDao == null) {
			mStudyLogDao = new StudyLogDao(this);
		}
		if (mDlerDao == null) {
			mDlerDao = new DownloaderDao(this);
		}
		Intent intent = getIntent();
		mReclassName = intent.getStringExtra("reclassName");
		// Must hold a numeric string, because both refresh methods parse it with Integer.valueOf;
		// a null or non-numeric value throws there.
		mReclassId = intent.getStringExtra("reclassId");
		mYear = intent.getStringExtra("year");
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btnNavBack);
		mBtnBack.setOnClickListener(this);
		mDownLoadContent = (RelativeLayout) findViewById(R.id.downloadView);
		mDownLoadFinishContent = (RelativeLayout) findViewById(R.id.finishdlView);
		mDownLoadContent.setOnClickListener(btnClickListener);
		mDownLoadFinishContent.setOnClickListener(btnClickListener);
		mTvDownloadNum = (TextView) findViewById(R.id.tvDownloadNum);
		mTvFinishNum = (TextView) findViewById(R.id.tvFinishNum);
		mTvReclassName = (TextView) findViewById(R.id.tvReclassName);
		mDLListView = (ListView) findViewById(R.id.listView);
		mDLListView.setCacheColorHint(Color.TRANSPARENT);

		mDLFinishListView = (ListView) findViewById(R.id.lvdlfinish);
		mDLFinishListView.setCacheColorHint(Color.TRANSPARENT);

		mBtnEdit = (Button) findViewById(R.id.btnEdit);
		mBtnCancel = (Button) findViewById(R.id.btnCancel);
		mBtnAllSelect = (Button) findViewById(R.id.btnAllSelect);
		mBtnDelete = (Button) findViewById(R.id.btnDelete);
		mBtnEdit.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnAllSelect.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);

		mTvReclassName.setText(mReclassName);
	}

	private void initListView() {
		// Adapters start with no rows; refreshListView and refreshFinishListView supply them.
		mDLAdapter = new LocalcwdlListAdapter(this, null);
		mDLListView.setAdapter(mDLAdapter);
		mDLListView.setOnItemClickListener(this);

		mDLfinishAdapter = new DLfinishListAdapter(this, null);
		mDLFinishListView.setAdapter(mDLfinishAdapter);
		mDLFinishListView.setOnItemClickListener(this);
	}

	public void refreshListView() {
		// Both refresh methods load the same full download set for this user, year and reclass and
		// differ only in the state passed to getListItems.
		List<DownloadFile> items = mDlDao.getAllDownloads(User.getInstance()
				.getUserID_m(), mYear, Integer.valueOf(mReclassId));
		mCwNameMap = mReclassDao.getAllCwName();
		mDlingItems = getListItems(items, 0);
		mTvDownloadNum.setText("下载中(" + mDlingItems.size() + ")");
		mDLAdapter.setListItems(mDlingItems);
		// Publishes the in-progress adapter globally; onDestroy sets it back to null.
		GlobalModel.getInstance().setLocalCourseSingleApader(mDLAdapter);
	}

	public void refreshFinishListView() {
		List<DownloadFile> items = mDlDao.getAllDownloads(User.getInstance()
				.getUserID_m(), mYear, Integer.valueOf(mReclassId));
		mCwNameMap = mReclassDao.getAllCwName();
		mDlfinishItems = getListItems(items, 1);
		mTvFinishNum.setText("已下载(" + mDlfinishItems.size() + ")");
		mDLfinishAdapter.setListItems(mDlfinishItems);
	}

	/**
	 * Shows Edit only when the current tab has rows.
	 */
	private void refreshEditState() {
		if (mCurrTabIndex == DLING_TAB) {
			if (mDlingItems.size() > 0) {
				mBtnEdit.setVisibility(View.VISIBLE);
			} else {
				mBtnEdit.setVisibility(View.INVISIBLE);
			}
		} else {
			if (mDlfinishItems.size() > 0) {
				mBtnEdit.setVisibility(View.VISIBLE);
			} else {
				mBtnEdit.setVisibility(View.INVISIBLE);
			}
		}
	}

	private List<Map<String, String>> getListItems(List<DownloadFile> items,
			int state) {
		// state：0为下载中，1为已下载
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		// A null or empty input yields an empty list rather than null.
		if (items != null && items.size() != 0) {
			for (int i = 0; i < items.size(); i++) {
				Map<String, String> itemMap = new HashMap<String, String>();
				DownloadFile item = items.get(i);
				// Every field is stored as a string; numeric ones are parsed back with
				// Integer.valueOf when rows are tapped or deleted.
				itemMap.put("cwName", mCwNameMap.get(String.valueOf(item
						.getCwid())));
				itemMap.put("reclassId", String.valueOf(item.getReclassid()));
				itemMap.put("cwId", String.valueOf(item.getCwid()));
				itemMap.put("perc", String.valueOf(item.getPercentage()));
				itemMap.put("year", String.valueOf(item.getYear()));
				itemMap.put("cwurl", item.getCwurl());
				itemMap.put("videourl", item.getVideourl());
				itemMap.put("picurl", item.getPicurl());
				itemMap.put("id", String.valueOf(item.getId()));
				// Split on percentage: 99 goes to the in-progress list, 100 or more to the
				// finished list.
				if (state == 0) {
					if (item.getPercentage() < 100) {
						listItems.add(itemMap);
					}
				} else {
					if (item.getPercentage() >= 100) {
						listItems.add(itemMap);
					}
				}

			}
		}
		return listItems;
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mDownLoadContent) {
				mCurrTabIndex = DLING_TAB;
				setTabStateEnable(v);
				mDLListView.setVisibility(View.VISIBLE);
				mDLFinishListView.setVisibility(View.INVISIBLE);
				// The Edit button follows the new tab's row count, the same rule as
				// refreshEditState.
				if (mDlingItems.size() > 0) {
					mBtnEdit.setVisibility(View.VISIBLE);
				} else {
					mBtnEdit.setVisibility(View.INVISIBLE);
				}
			} else if (v == mDownLoadFinishContent) {
				mCurrTabIndex = DLFINIFH_TAB;
				setTabStateEnable(v);
				mDLFinishListView.setVisibility(View.VISIBLE);
				mDLListView.setVisibility(View.INVISIBLE);
				if (mDlfinishItems.size() > 0) {
					mBtnEdit.setVisibility(View.VISIBLE);
				} else {
					mBtnEdit.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	/**
	 * Background pair 1/2 marks the in-progress tab as selected, pair 3/4 the finished tab.
	 */
	private void setTabStateEnable(View tabView) {
		if (tabView == mDownLoadContent) {
			mDownLoadContent.setBackgroundResource(R.drawable.tab_background_1);
			mDownLoadFinishContent
					.setBackgroundResource(R.drawable.tab_background_2);
		} else if (tabView == mDownLoadFinishContent) {
			mDownLoadContent.setBackgroundResource(R.drawable.tab_background_3);
			mDownLoadFinishContent
					.setBackgroundResource(R.drawable.tab_background_4);
		}
	}

	/**
	 * Swaps Edit for Cancel, Select all and Delete, or back; it does not look at row counts.
	 */
	private void setEditState(boolean isEdit) {
		if (isEdit) {
			mBtnEdit.setVisibility(View.INVISIBLE);
			mBtnCancel.setVisibility(View.VISIBLE);
			mBtnAllSelect.setVisibility(View.VISIBLE);
			mBtnDelete.setVisibility(View.VISIBLE);
		} else {
			mBtnEdit.setVisibility(View.VISIBLE);
			mBtnCancel.setVisibility(View.INVISIBLE);
			mBtnAllSelect.setVisibility(View.INVISIBLE);
			mBtnDelete.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (parent == mDLListView) {

			Map<String, String> itemMap = mDlingItems.get(pos);
			// Rebuilds a DownloadFile from the row with percentage 0 and the current user and area
			// code, to identify the task for the download manager.
			DownloadFile item = new DownloadFile(this);
			item.setReclassid(Integer.valueOf(itemMap.get("reclassId")));
			item.setYear(Integer.valueOf(itemMap.get("year")));
			item.setCwid(Integer.valueOf(itemMap.get("cwId")));
			item.setCwurl(itemMap.get("cwurl"));
			item.setVideourl(itemMap.get("videourl"));
			item.setPicurl(itemMap.get("picurl"));
			item.setUserid(User.getInstance().getUserID_m());
			item.setAreacode(GlobalModel.getInstance().getAreaCode());
			item.setPercentage(0);

			// 处理数据下载
			TextView tv_downloadstate = (TextView) view
					.findViewById(R.id.tvState);
			String state = tv_downloadstate.getText().toString();
			// The label text drives the toggle: downloading or waiting becomes paused, paused
			// becomes waiting, and any other text changes nothing; the label is updated before the
			// task call.
			if (state.equals(getString(R.string.dling))
					|| state.equals(getString(R.string.dlwait))) {
				tv_downloadstate.setText(getString(R.string.dlpause));
				GlobalModel.getInstance().getDownloadTask()
						.pauseDownloadTask(item);
			} else if (state.equals(getString(R.string.dlpause))) {
				tv_downloadstate.setText(getString(R.string.dlwait));
				GlobalModel.getInstance().getDownloadTask()
						.startDownloadTask(item);
			}

		} else {
			Map<String, String> itemMap = mDlfinishItems.get(pos);
			String cwId = itemMap.get("cwId");
			String currentReclsId = itemMap.get("reclassId");
			int user_id = User.getInstance().getUserID_m();
			// Each lookup is keyed by the current user and the tapped courseware id.
			Map<String, String> minsInfoMap = mReclassDao.getCwListMinsInfo(
					user_id, cwId);
			
			Map<String, String> logItemMap = mStudyLogDao
					.getStudyLogByReclassId(user_id, currentReclsId, cwId);
			// Total minutes are the stored listened minutes plus the local log position in seconds
			// divided by 60 with integer division; 10 minutes and position 150 give 10 + 2 = 12,
			// and a missing position adds 0.
			int cwListenedMinutes = Integer.valueOf(minsInfoMap
					.get("listenedMinutes"));
			int localListenedMinutes = 0;
			if(logItemMap.get("listenedpos") != null){
				localListenedMinutes = Integer.valueOf(logItemMap
						.get("listenedpos")) / 60;
			}
			cwListenedMinutes += localListenedMinutes;
			// Opens local playback with islocal set, passing the courseware urls and the total and
			// listened minutes.
			Intent intent = new Intent(this, PlayMediaActivity.class);
			intent.putExtra("title", itemMap.get("cwName"));
			intent.putExtra("cwUrl", itemMap.get("cwurl"));
			intent.putExtra("cwId", Integer.valueOf(itemMap.get("cwId")));
			intent.putExtra("cwVideoUrl", itemMap.get("videourl"));
			intent.putExtra("year", itemMap.get("year"));
			intent.putExtra("reclassid", Integer.valueOf(currentReclsId));
			intent.putExtra("islocal", true);
			intent.putExtra("totalMinutes", Integer.valueOf(minsInfoMap
					.get("cwTotalMinutes")));
			intent.putExtra("listenedMinutes", cwListenedMinutes);
			startActivity(intent);
		}
	}

	private class DeleteThread extends Thread {
		@Override
		public void run() {
			super.run();
			boolean[] checks;
			// Reads the check flags of the current tab; their indices match mDlingItems or
			// mDlfinishItems.
			if (mCurrTabIndex == DLING_TAB) {
				checks = mDLAdapter.getHasChecked();
			} else {
				checks = mDLfinishAdapter.getHasChecked();
			}
			Message msg = null;
			String path = "";
			Bundle bundle = new Bundle();
			ArrayList<Integer> deleteIds = new ArrayList<Integer>();
			for (int i = 0; i < checks.length; i++) {
				if (checks[i]) {
					Map<String, String> itemMap;
					if (mCurrTabIndex == DLING_TAB) {
						itemMap = mDlingItems.get(i);
					} else {
						itemMap = mDlfinishItems.get(i);
					}

					// Local file path is the SD path, then year, user id and courseware id joined
					// by underscores; year 3, user 7 and courseware 42 give sdPath + "3_7_42".
					path = GlobalModel.getSdPath() + itemMap.get("year")
							+ "_" + User.getInstance().getUserID_m() + "_" + itemMap.get("cwId");
					// Each checked row removes its download record by id, its downloader record by
					// user, year, reclass and courseware, then the file at path.
					mDlDao
							.deleteDownloadFile(Integer.valueOf(itemMap
									.get("id")));
					mDlerDao.delete(User.getInstance().getUserID_m(),
							Integer.valueOf(itemMap.get("year")),
							Integer.valueOf(itemMap.get("reclassId")),
							Integer.valueOf(itemMap.get("cwId")));
					File file = new File(path);
					FileUtil.delteFile(file);
					// A new Message is made for each checked row and the one Bundle is
					// overwritten, so only the last message is sent, carrying every deleted index
					// in deleteIds.
					msg = new Message();
					bundle.putString("year", itemMap.get("year"));
					bundle.putString("reclassid", itemMap.get("reclassid"));
					deleteIds.add(i);
				}
			}
			bundle.putIntegerArrayList("deleteIds", deleteIds);
			msg.setData(bundle);
			// The handler was created with the activity, so handleMessage runs on the UI thread
			// and may touch views.
			deleteHandler.sendMessage(msg);
		}
	}

	private Handler deleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The indices refer to the lists as they were before deletion; they are read before
			// refreshListView or refreshFinishListView replaces the lists, so the refresh must
			// stay after this loop.
			ArrayList<Integer> deleteIds = msg.getData()
					.getIntegerArrayList("deleteIds");
			for (int i = 0; i < deleteIds.size(); i++) {
				Integer index = deleteIds.get(i);
				Map<String, String> item;
				if (mCurrTabIndex == DLING_TAB) {
					item = mDlingItems.get(index);
				} else {
					item = mDlfinishItems.get(index);
				}
				DownloadFile downFile = new DownloadFile(
						LocalCourseDetailActivity.this);
				downFile.setReclassid(Integer.valueOf(item.get("reclassId")));
				downFile.setYear(Integer.valueOf(item.get("year")));
				downFile.setCwid(Integer.valueOf(item.get("cwId")));
				downFile.setCwurl(item.get("cwurl"));
				downFile.setVideourl(item.get("videourl"));
				downFile.setPicurl(item.get("picurl"));
				downFile.setUserid(User.getInstance().getUserID_m());
				downFile.setAreacode(GlobalModel.getInstance().getAreaCode());
				downFile.setPercentage(0);
				// Pauses any task still running for each deleted row, built the same way as in
				// onItemClick.
				GlobalModel.getInstance().getDownloadTask().pauseDownloadTask(
						downFile);
			}
			// Only the current tab is reloaded, since only its rows were deleted.
			if (mCurrTabIndex == DLING_TAB) {
				refreshListView();
			} else {
				refreshFinishListView();
			}
			setEditState(false);
			// Runs after setEditState(false), which always shows Edit, so Edit is hidden again
			// when the tab is now empty.
			refreshEditState();
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(LocalCourseDetailActivity.this, "删除成功!",
					Toast.LENGTH_LONG).show();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the global references set in onCreate and refreshListView before the activity is
		// destroyed.
		GlobalModel.getInstance().setLocalCourseSingleApader(null);
		GlobalModel.getInstance().setDlManagerActivity(null);
		super.onDestroy();
	}

}
