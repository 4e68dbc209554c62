/*
 * Shows the user's study time per course year and uploads locally recorded listening logs to the
 * server. Each onResume runs refreshStudyData, which totals unsynced local seconds from
 * StudyLogDao and reads listen history from ModelDao. It then rebuilds the adapter rows through
 * getListViewItems and getYearStudyMinsInfo, using the course list cached in GlobalModel. The sync
 * button leads through a confirmation to syncLog, whose network callback posts a Message to
 * handler. On success the handler deletes the uploaded local rows, reloads courses with
 * getAllCouses and stores the sync date, and the later GETCOURSES message refreshes the screen and
 * closes the progress dialog.
 */
package com.allenex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.dao.ModelDao;
import com.allenex.dao.ReclassDao;
import com.allenex.dao.StudyLogDao;
import com.allenex.model.Course;
import com.allenex.model.GlobalModel;
import com.allenex.model.ListenHistory;
import com.allenex.model.ReClass;
import com.allenex.model.User;
import com.allenex.network.CallBackListener;
import com.allenex.network.NetWork;
import com.allenex.network.NetWorkParameters;
import com.allenex.util.ActivityTaskManager;
import com.allenex.util.NetWorkUtil;
import com.allenex.view.StudyLogViewAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 学习记录页面
 * 
 */
public class StudyLogActivity extends RootActivity implements
		View.OnClickListener, ExpandableListView.OnChildClickListener {

	private StudyLogDao mStudyLogDao;
	private ReclassDao mReclassDao;

	private Button mBtnSync;
	// 需要同步的学习记录
	private List<Map<String, String>> mYearStudyLogs;
	/**
	 * One row per course year, rebuilt by refreshStudyData; each map holds year, totalMins,
	 * unStudyMins, localMins and lastDate, and the expandable list's group position indexes
	 * straight into it.
	 */
	private List<Map<String, String>> mItems;
	private TextView mTvLastSyncDate;
	private ModelDao mModelDao;

	private TextView mTvNotify;
	private ImageView mIvNotify;
	private TextView mTvUnSyncMins;
	private RelativeLayout mTopView;
	private StudyLogViewAdapter mAdapter;
	private ExpandableListView mStudyListView;
	private List<ListenHistory> mHistorys;
	/**
	 * Used both as the SharedPreferences file name and as the key of the stored last sync date
	 * string.
	 */
	private static final String DATEFILE = "lastsyncdate";
	// 获取课程数据
	private ArrayList<Course> mCourses;
	/**
	 * Opened by syncLog and dismissed by whichever path ends the sync: a network error, a failed
	 * reply, no network in getAllCouses, or the GETCOURSES message.
	 */
	private ProgressDialog mProgressDialog;
	// 本地未同步的学习时间
	private int mLocalUnSynMins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_studylog);

		// Registers this activity under its class name with ActivityTaskManager, the same manager
		// whose closeAllActivity the offline branch of onClick calls.
		ActivityTaskManager.getInstance().putActivity(this.getClass().getName(),
				this);
		mStudyLogDao = new StudyLogDao(this);
		mModelDao = new ModelDao(this);
		mReclassDao = new ReclassDao(this);
		initView();

	}

	/**
	 * 初始化控件
	 * */
	private void initView() {
		mTopView = (RelativeLayout) findViewById(R.id.topview);
		mTvNotify = (TextView) findViewById(R.id.tv_notify1);
		mIvNotify = (ImageView) findViewById(R.id.iv_notify1);
		mTvUnSyncMins = (TextView) findViewById(R.id.tvUnsyncmins);
		mTvLastSyncDate = (TextView) findViewById(R.id.tvLastSyncDate);
		mBtnSync = (Button) findViewById(R.id.btnSync);
		mBtnSync.setOnClickListener(this);
		mStudyListView = (ExpandableListView) findViewById(R.id.lvStudyLog);
		mStudyListView.setGroupIndicator(null);
		mStudyListView.setDivider(null);
		mStudyListView.setCacheColorHint(Color.TRANSPARENT);
		// mItems is still null here; the real rows are set in refreshStudyData, which onResume
		// runs before the list is shown.
		mAdapter = new StudyLogViewAdapter(StudyLogActivity.this);
		// 设置项目数据来源
		mAdapter.setItems(mItems);
		mStudyListView.setAdapter(mAdapter);

		
		// Keeps at most one year expanded, because expanding a group collapses every other index
		// in mItems; with three years, expanding group 1 collapses groups 0 and 2.
		mStudyListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < mItems.size(); i++) {
					// 如果展开的group不是位置为i的，则折叠该group
					if (groupPosition != i) {
						mStudyListView.collapseGroup(i);
					}
				}
			}
		});
		
		
		
		mStudyListView.setOnChildClickListener(this);
	}

	@Override
	protected void onResume() {
		// Reloading here rather than in onCreate recomputes the totals each time the screen
		// returns to the front, for example after the detail screen.
		refreshStudyData();
		super.onResume();
	}

	/**
	 * 刷新学习记录数据
	 */
	private void refreshStudyData() {
		mYearStudyLogs = mStudyLogDao.getYearStudyLogByUserId(User
				.getInstance().getUserID_m());

		// 听课历史
		mHistorys = mModelDao.getListenHistorys(User.getInstance()
				.getUserID_m());

		// 设置标题信息可见，其他不可见
		mTopView.setVisibility(View.VISIBLE);
		mTvNotify.setVisibility(View.INVISIBLE);
		mIvNotify.setVisibility(View.INVISIBLE);

		// 设置统计信息
		// 1. 待同步学习信息
		// 获取待同步的时间
		int totalMins = 0;
		// Each unsynced log's listenedpos value is parsed as seconds and summed; a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		for (int i = 0; i < mYearStudyLogs.size(); i++) {
			int min = Integer.valueOf(mYearStudyLogs.get(i).get("listenedpos"));
			totalMins += min;
		}
		// 未同步的学习记录
		mLocalUnSynMins = totalMins;

		// A positive total under one minute is raised to 60 seconds so it shows as 1. The display
		// then truncates by integer division: 45 becomes 60 and shows "1", 150 shows "2", and 0
		// stays "0".
		if (mLocalUnSynMins < 60 && mLocalUnSynMins > 0) {
			mLocalUnSynMins = 60;
		}
		mTvUnSyncMins.setText(String.valueOf(mLocalUnSynMins / 60));

		// 获取上次同步时间
		String lastDate = getSharedPreferences(DATEFILE, MODE_PRIVATE).getString(DATEFILE,
				"无");
		// Shows the date saved by remeberLastSyncDate, or "无" when none has been stored yet.
		mTvLastSyncDate.setText(lastDate);

		// 列表信息
		mItems = getListViewItems(mHistorys);

		// 设置项目数据来源
		mAdapter.setItems(mItems);
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * 获取列表内容
	 * 
	 * @param historys
	 * @return
	 */
	private List<Map<String, String>> getListViewItems(
			List<ListenHistory> historys) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();

		// 本地的学习时间
		Map<String, Integer> localStudyMins = mStudyLogDao
				.getYearStudyLogMapByUserId(User.getInstance().getUserID_m());

		// 获取所有的年份
		List<Course> courses = GlobalModel.getInstance().getCourses();
		// When no course list is cached yet, it is loaded from the database for the current area
		// and user and stored in GlobalModel. getYearStudyMinsInfo reads its courses from
		// GlobalModel, so it sees this same list.
		if (courses == null) {
			courses = mModelDao
					.getCourse(GlobalModel.getInstance().getAreaCode(), User
							.getInstance().getUserID_m());
			GlobalModel.getInstance().setCourses((ArrayList) courses);
		}

		for (int i = 0; i < courses.size(); i++) {
			Course course = courses.get(i);
			String year = String.valueOf(course.getYear());
			Map<String, Integer> infoMap = getYearStudyMinsInfo(course.getYear());

			// 总时间
			Integer totalMins = infoMap.get("totalMins");
			// 服务器学习时间
			Integer lisMins = infoMap.get("lisMins");
			// 本地学习时间
			Integer localMins = 0;
			// Local seconds for the year become whole minutes by integer division, so 119 seconds
			// count as 1.
			if (localStudyMins.get(year) != null) {
				localMins = localStudyMins.get(year) / 60;
			}

			Map<String, String> item = new HashMap<String, String>();
			item.put("year", String.valueOf(course.getYear()));
			// 累计时间
			item.put("totalMins", String.valueOf(lisMins + localMins));
			// The cumulative figure adds server minutes to local minutes, and the remaining figure
			// subtracts both from the year's total. For example, a total of 600, 200 server
			// minutes and 300 local seconds (5 minutes) give totalMins "205" and unStudyMins
			// "395". Nothing clamps the remainder, so it is negative when the listened minutes
			// exceed the total.
			item.put("unStudyMins",
					String.valueOf(totalMins - lisMins - localMins));
			item.put("localMins", String.valueOf(localMins));
			// 最近学习时间
			item.put("lastDate", getLastListenIime(mHistorys, year));

			items.add(item);
		}

		return items;
	}

	/**
	 * 获取最近一次学习时间
	 * 
	 * @param historys
	 * @param year
	 * @return
	 */
	private String getLastListenIime(List<ListenHistory> historys, String year) {
		// Returns the last listen time of the first history entry whose year matches, or an empty
		// string when none does.
		String time = "";
		for (int i = 0; i < historys.size(); i++) {
			ListenHistory history = historys.get(i);
			if (year.equals(history.getYear())) {
				time = history.getLastListenTime();
				break;
			}
		}
		return time;
	}

	/**
	 * 判断该年份是否存在，, 内存是否存在该年份的数据
	 * 
	 * @param items
	 * @param year
	 * @return
	 */
	private boolean isExistItem(List<Map<String, String>> items, String year) {
		boolean flag = false;
		if (items == null || items.size() == 0) {
			return flag;
		}
		for (int i = 0; i < items.size(); i++) {
			if (year.equals(items.get(i).get("year"))) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 统计该年份的所有学习信息:总时间和累计时间
	 * 
	 * @param year
	 */
	private Map<String, Integer> getYearStudyMinsInfo(int year) {
		int totalMins = 0;
		int lisMins = 0;

		Map<String, Integer> map = new HashMap<String, Integer>();

		List<Course> courses = GlobalModel.getInstance().getCourses();

		// Sums over the reclasses of the first course with this year that has a non-null reclass
		// list; a course of that year with a null list is passed over and the search goes on. If
		// no such course exists, both sums stay 0.
		for (int i = 0; i < courses.size(); i++) {
			Course course = courses.get(i);
			if (year == course.getYear()) {

				// 遍历所有课程
				List<ReClass> reclasses = course.getReclasses();
				if (reclasses != null) {
					for (int j = 0; j < reclasses.size(); j++) {
						ReClass reclass = reclasses.get(j);

						lisMins += reclass.getListenedMinutes();

						totalMins += reclass.getCwTotalMinutes();
					}
					// Stops after the first summed course, so later courses with the same year are
					// not added.
					break;
				}
			}

		}
		map.put("totalMins", totalMins);
		map.put("lisMins", lisMins);
		return map;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSync) {

			// An online login gets a confirmation before syncLog. Any other login type is offered
			// an online login, which closes the tracked activities and opens AreaActivity.
			if (GlobalModel.getInstance().getLoginType() == GlobalModel.ONLINE) {
				// 在线状态，提示用户同步
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("是否同步学习记录？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										syncLog();
									}
								}).show();

			} else {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("目前为离线登录状态，是否在线登录？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										/************************** 退出已经登录的状态 ************************************/
										ActivityTaskManager.getInstance()
												.closeAllActivity();
										Intent intent = new Intent();
										intent.setClass(
												StudyLogActivity.this,
												AreaActivity.class);
										startActivity(intent);
									}
								}).show();
			}
		}
	}

	/**
	 * 记录同步时间，并刷新数据
	 */
	private void remeberLastSyncDate() {
		// 更新同步时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Stores today's date in the pattern above under DATEFILE with commit, which writes
		// synchronously. The refresh that follows makes the label and totals show the post-sync
		// state at once.
		Date date = new Date();
		String s_date = sdf.format(date);

		SharedPreferences sp = getSharedPreferences(DATEFILE, MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DATEFILE, s_date);
		editor.commit();

		// 刷新数据
		refreshStudyData();

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Opens the detail screen for the tapped child's group year; the child position itself is
		// not passed on.
		Intent intent = new Intent(this, StudyLogDetailActivity.class);
		intent.putExtra("year", mItems.get(groupPosition).get("year"));
		startActivity(intent);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return false;
	}

	/**
	 * 同步学习记录
	 */
	private void syncLog() {

		// The dialog and the disabled button stay until the handler or the no-network branch below
		// restores them, so a second sync cannot start while one is running.
		mProgressDialog = ProgressDialog.show(this, null, "请稍候，正在同步数据.", true);
		mProgressDialog.show();
		mBtnSync.setEnabled(false);

		if (!NetWorkUtil.isNetworkConnected(this))

		{
			mProgressDialog.dismiss();
			mBtnSync.setEnabled(true);
			Toast.makeText(this, "当前网络不可用,请联网后同步!", Toast.LENGTH_LONG).show();
		} else {
			// 获取服务器数据
			NetWork netWork = new NetWork();

			// 参数
			NetWorkParameters paras = new NetWorkParameters();
			// Unsynced logs are grouped by year. Each group becomes {year, cws:[{id, createdTime,
			// lastUpdateTime, listenedMinutes, type}]} inside {userId, logs}, and the type is
			// looked up by courseware id in the reclass type map.
			Map<String, List<Map<String, String>>> studylog = mStudyLogDao
					.getStudyLogByUserId(User.getInstance().getUserID_m());
			Map<String, String> typeMap = mReclassDao.getAllReclassType();

			// Holds the local row ids of every log put into the request. The handler's success
			// branch deletes exactly these rows, so logs recorded after this point stay for the
			// next sync.
			final List<String> ids = new ArrayList<String>();
			try {
				JSONObject studyLogs = new JSONObject();
				JSONArray logs = new JSONArray();
				studyLogs.put("userId", User.getInstance().getUserID_m());

				for (String key : studylog.keySet()) {
					List<Map<String, String>> maps = studylog.get(key);

					JSONObject log = new JSONObject();
					JSONArray cws = new JSONArray();

					for (int i = 0; i < maps.size(); i++) {
						Map<String, String> map = maps.get(i);
						JSONObject cw = new JSONObject();

						//听课时间最小60s
						int listenedPos = Integer
								.valueOf(map.get("listenedPos"));
						// Applies the same one-minute floor as the screen total, but per log: 30 s
						// is sent as "1" and 125 s as "2".
						if (listenedPos < 60 && listenedPos > 0) {
							listenedPos = 60;
						}

						String listenedMinutes = String.valueOf(listenedPos / 60);
						cw.put("id", map.get("cwid"));
						cw.put("createdTime", map.get("createdTime"));
						cw.put("lastUpdateTime", map.get("lastUpdateTime"));
						cw.put("listenedMinutes", listenedMinutes);
						cw.put("type", typeMap.get(map.get("cwid")));

						ids.add(map.get("id"));
						cws.put(cw);
					}
					log.put("cws", cws);
					log.put("year", key);
					logs.put(log);
				}
				studyLogs.put("logs", logs);
				paras.add("studyLogs", studyLogs.toString());

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The callbacks only build a Message and post it to handler, so every view change
			// happens in handleMessage.
			netWork.syncStudyLog(paras, new CallBackListener() {
				@Override
				public void onIOException(IOException e) {
					Message msg = new Message();
					msg.what = CallbackCode.NETWORKERROR;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(Exception e) {
					Message msg = new Message();
					msg.what = CallbackCode.NETWORKERROR;
					handler.sendMessage(msg);
				}

				@Override
				public void onComplete(Object object, String methodName) {
					Message msg = new Message();
					JSONTokener jsonParser = new JSONTokener(String
							.valueOf(object));

					if (object != null) {
						JSONObject jsonObj;
						try {
							jsonObj = (JSONObject) jsonParser.nextValue();

							// String.valueOf lets both a numeric 1 and the string "1" count as
							// success. Any other code, a missing resultCode (which throws
							// JSONException) or a null reply yields SYNCLOGFAIL.
							if (String.valueOf(jsonObj.get("resultCode"))
									.equals("1")) {

								msg.what = CallbackCode.SYNCLOGSUCCESS;
								Bundle bundle = new Bundle();
								bundle.putStringArrayList("ids",
										(ArrayList<String>) ids);
								msg.setData(bundle);

							} else {
								msg.what = CallbackCode.SYNCLOGFAIL;
							}
						} catch (JSONException e) {
							msg.what = CallbackCode.SYNCLOGFAIL;
							e.printStackTrace();
						}

					} else {
						msg.what = CallbackCode.SYNCLOGFAIL;
					}
					handler.sendMessage(msg);
				}

			});
		}// end if

	}

	/**
	 * The message codes are: NETWORKERROR for a network failure, SYNCLOGSUCCESS for a sync the
	 * server accepted, GETCOURSES for a finished course reload, and SYNCLOGFAIL for a rejected or
	 * unparsable reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handleMessage runs on the thread that created handler, the activity's main thread,
			// so it can change views.
			switch (msg.what) {

			case CallbackCode.NETWORKERROR:
				// 异常，恢复按钮
				if (mBtnSync != null) {
					mBtnSync.setEnabled(true);
				}
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

				Toast.makeText(StudyLogActivity.this, "网络错误,请检查网络连接！",
						Toast.LENGTH_LONG).show();
				break;

			// 同步成功
			case CallbackCode.SYNCLOGSUCCESS:
				// 删除缓存中的无用学习日志
				ArrayList<String> ids = msg.getData()
						.getStringArrayList("ids");
				// Deletes each uploaded row and then reloads courses. remeberLastSyncDate then
				// refreshes at once with the local minutes gone. The progress dialog stays open
				// until GETCOURSES arrives or getAllCouses finds no network.
				if (ids != null && ids.size() != 0) {
					for (int i = 0; i < ids.size(); i++) {
						// 删除数据库学习记录
						mStudyLogDao.deleteStudyLog(ids.get(i));
					}
				}

				// 获取课程
				getAllCouses();

				// 恢复同步按钮
				mBtnSync.setEnabled(true);

				// 设置最后一次同步时间
				remeberLastSyncDate();
				break;
			// Posted by getAllCouses only after the new course list is cached and stored, so this
			// refresh reads the reloaded list.
			case CallbackCode.GETCOURSES:
				// 刷新课程
				refreshStudyData();
				mProgressDialog.dismiss();
				Toast.makeText(StudyLogActivity.this, "同步成功!",
						Toast.LENGTH_LONG).show();
				break;
			// A rejected or unreadable reply shows an alert and then resets the dialog and button
			// as a network error does.
			case CallbackCode.SYNCLOGFAIL:
				new AlertDialog.Builder(StudyLogActivity.this).setTitle("提示")
						.setMessage("同步失败,请重试!").setPositiveButton("确定", null)
						.show();
				mProgressDialog.dismiss();
				mBtnSync.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * 获取所有复训信息
	 */
	private void getAllCouses() {
		// Without network the dialog is closed here; the handler's success branch re-enables the
		// sync button right after this returns.
		if (!NetWorkUtil.isNetworkConnected(StudyLogActivity.this)) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(StudyLogActivity.this, "当前网络不可用", Toast.LENGTH_LONG)
					.show();
		} else {
			NetWork netWork = new NetWork();
			int id = User.getInstance().getUserID_m();
			netWork.getRetrainCourseDatas(id, new CallBackListener() {
				@Override
				public void onIOException(IOException e) {
					Message msg = new Message();
					msg.what = CallbackCode.NETWORKERROR;
					handler.sendMessage(msg);
				}

				@Override
				public void onError(Exception e) {
					Message msg = new Message();
					msg.what = CallbackCode.NETWORKERROR;
					handler.sendMessage(msg);
				}

				@Override
				public void onComplete(Object object, String methodName) {
					// The reply is cast to a course list and set in GlobalModel. The user's
					// reclass and courseware rows for the area are then deleted before each course
					// is inserted again, and only after that is GETCOURSES posted.
					mCourses = (ArrayList<Course>) object;
					Message msg = new Message();
					Bundle b = new Bundle();
					msg.setData(b);
					msg.what = CallbackCode.GETCOURSES;
					GlobalModel.getInstance().setCourses(mCourses);

					// 保存到数据库
					String areaCode = GlobalModel.getInstance().getAreaCode();
					ModelDao dao = new ModelDao(StudyLogActivity.this);
					// 首先删除数据库中原有的数据
					dao.deleteReclass(User.getInstance().getUserID_m(),
							GlobalModel.getInstance().getAreaCode());
					dao.deleteCoureseWare(User.getInstance().getUserID_m(),
							GlobalModel.getInstance().getAreaCode());
					for (int i = 0; i < mCourses.size(); i++) {
						dao.insertReclass(mCourses.get(i), areaCode);
					}
					handler.sendMessage(msg);
				}
			});

		}
	}

}
