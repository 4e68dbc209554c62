/*
 * Shows the current user's courses by year: a row of year buttons, one per course, and below it
 * the classes (ReClass) of the selected course with their total and listened minutes. In online
 * login mode it fetches the courses, stores them in GlobalModel, replaces the ModelDao records for
 * this user and area, and posts GETCOURSES so the handler builds the buttons and list on the UI
 * thread. currCourseIndex ties a year button, an mYears entry and an mCourses entry together, and
 * onItemClick passes it with the row position to CourseDetailActivity. After the first resume,
 * onResume rebuilds the screen from the courses held in GlobalModel.
 */
package com.allenex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.dao.ModelDao;
import com.allenex.model.Course;
import com.allenex.model.GlobalModel;
import com.allenex.model.ReClass;
import com.allenex.model.User;
import com.allenex.network.CallBackListener;
import com.allenex.network.NetWork;
import com.allenex.util.ActivityTaskManager;
import com.allenex.util.NetWorkUtil;
import com.allenex.view.MyCourseListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseActivity extends RootActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Year labels parallel to mCourses: entry i is the year of course i.
	 */
	private ArrayList<String> mYears;
	private ArrayList<Course> mCourses;

	private LinearLayout mYearContentView;
	private ListView mReclassListView;
	private MyCourseListAdapter mAdapter;

	private ImageView mIvNotify;
	private TextView mTvNotify;
	/**
	 * Rebuilt by refreshYearView; button i carries index i as its tag.
	 */
	private ArrayList<Button> mYearBtns;
	private ProgressDialog progressDialog;
	/**
	 * Index of the selected course. It starts at 0, so the first year is highlighted after a load,
	 * and it keeps its value across resumes.
	 */
	private int currCourseIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		ActivityTaskManager.getInstance().putActivity(this.getClass().getName(),
				this);
		initView();
	}

	private void initView() {
		mYearContentView = (LinearLayout) findViewById(R.id.yearcontentview);
		mReclassListView = (ListView) findViewById(R.id.reclassListView);
		mReclassListView.setCacheColorHint(Color.TRANSPARENT);
		mIvNotify = (ImageView) findViewById(R.id.iv_notify1);
		mTvNotify = (TextView) findViewById(R.id.tv_notify1);
		mIvNotify.setVisibility(View.INVISIBLE);
		mTvNotify.setVisibility(View.INVISIBLE);
		// The list adapter is created only on the online path; refreshListView checks for a null
		// adapter to cover the other path.
		if (GlobalModel.getInstance().getLoginType() == GlobalModel.ONLINE) {
			getAllCouses();
			initListView();
		} else {
			getAllLocalCourses();
		}
	}

	private void initListView() {
		// Starts with no items; refreshListView supplies rows once courses arrive.
		mAdapter = new MyCourseListAdapter(this, null);
		mReclassListView.setAdapter(mAdapter);
		mReclassListView.setOnItemClickListener(this);
	}

	/**
	 * A course with no classes shows the notice. In that case getReclssListItems returns null, and
	 * null is what the adapter receives.
	 */
	private void refreshListView(int index) {
		if (mAdapter != null) {
			Course course = mCourses.get(index);
			if (course.getReclasses() == null
					|| course.getReclasses().size() == 0) {
				setNotifyVisable(true);
			} else {
				setNotifyVisable(false);
			}
			mAdapter.setListItems(getReclssListItems(course));
		}
	}

	private void getAllCouses() {
		if (NetWorkUtil.isNetworkConnected(CourseActivity.this)) {
			NetWork netWork = new NetWork();
			// The user id both selects which courses to fetch and, below, which stored records to
			// delete.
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
					// Stored before the emptiness check, so mCourses may be null or empty when
					// COURSESNULL is posted.
					mCourses = (ArrayList<Course>) object;
					Message msg = new Message();
					if (mCourses == null || mCourses.size() == 0) {
						msg.what = CallbackCode.COURSESNULL;
						handler.sendMessage(msg);
					} else {
						// Kept in GlobalModel so onResume can rebuild the screen after returning
						// from another activity.
						GlobalModel.getInstance().setCourses(mCourses);
						String areaCode = GlobalModel.getInstance()
								.getAreaCode();
						// replace the locally stored classes of this user and area
						ModelDao dao = new ModelDao(CourseActivity.this);
						// Both kinds of stored record for this user and area are deleted first,
						// then one insertReclass is written per fetched course, so the store holds
						// only the latest list.
						dao.deleteReclass(User.getInstance().getUserID_m(),
								GlobalModel.getInstance().getAreaCode());
						dao.deleteCoureseWare(
								User.getInstance().getUserID_m(),
								GlobalModel.getInstance().getAreaCode());
						for (int i = 0; i < mCourses.size(); i++) {
							dao.insertReclass(mCourses.get(i), areaCode);
						}
						// An empty bundle is attached; the handler reads only `what`.
						Bundle b = new Bundle();
						msg.setData(b);
						msg.what = CallbackCode.GETCOURSES;
						handler.sendMessage(msg);
					}
				}
			});

			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(CourseActivity.this, null,
						"正在读取课程列表,请稍候", true);
			}
			progressDialog.show();
		} else {
			Toast.makeText(CourseActivity.this, "当前网络不可用", Toast.LENGTH_LONG)
					.show();
		}

	}

	private void getAllLocalCourses() {
	}

	/**
	 * Years are collected in course order; for example, courses from 2019 and 2020 give mYears
	 * ["2019","2020"]. refreshYearView must run before the highlight below because it replaces
	 * mYearBtns.
	 */
	private void refreshView() {
		mYears = new ArrayList<String>();
		for (int i = 0; i < mCourses.size(); i++) {
			Course course = mCourses.get(i);
			mYears.add(String.valueOf(course.getYear()));
		}
		refreshYearView();
		refreshListView(currCourseIndex);
		mYearBtns.get(currCourseIndex).setTextColor(
				getResources().getColor(R.color.allenex_orange));
	}

	private void refreshYearView() {
		// With no years it returns early and leaves the previous buttons in place.
		if (mYears == null || mYears.size() == 0) {
			return;
		}

		mYearContentView.removeAllViews();
		mYearBtns = new ArrayList<Button>();
		Button mBtn = null;
		for (int i = 0; i < mYears.size(); i++) {
			mBtn = new Button(this);
			mBtn.setBackgroundColor(Color.TRANSPARENT);
			mBtn.setText(mYears.get(i) + "年");
			RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mBtn.setLayoutParams(paras);
			mBtn.setOnClickListener(btnYearListener);
			// The rule is added after setLayoutParams, but it changes the same params object, so
			// it still applies.
			paras.addRule(RelativeLayout.CENTER_VERTICAL);
			mYearContentView.addView(mBtn);
			mYearBtns.add(mBtn);
			// the tag holds the index of the course for this year
			mBtn.setTag(new Integer(i));
		}
	}

	private View.OnClickListener btnYearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// All buttons are reset to black so that only the tapped one ends up orange.
			for (int i = 0; i < mYearBtns.size(); i++) {
				mYearBtns.get(i).setTextColor(Color.BLACK);
			}
			Button button = (Button) v;
			button.setTextColor(getResources().getColor(R.color.allenex_orange));
			Integer index = (Integer) v.getTag();
			currCourseIndex = index.intValue();
			refreshListView(currCourseIndex);
		}
	};

	/**
	 * The year comes from mYears at currCourseIndex, so currCourseIndex must already point at
	 * `course`; both callers pass that same index. Numbers become strings, so 90 total minutes is
	 * stored as "90".
	 */
	private List<Map<String, String>> getReclssListItems(Course course) {
		List<Map<String, String>> listItems = null;
		if (course.getReclasses() != null && course.getReclasses().size() != 0) {
			List<ReClass> reclasses = course.getReclasses();
			listItems = new ArrayList<Map<String, String>>();
			for (int i = 0; i < reclasses.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("reclassName", reclasses.get(i).getReclassName());
				map.put("year", mYears.get(currCourseIndex));
				map.put("reclassId",
						String.valueOf(reclasses.get(i).getReclassId()));
				map.put("totalMinutes", String.valueOf(reclasses.get(i)
						.getCwTotalMinutes()));
				map.put("listenedMinutes",
						String.valueOf(reclasses.get(i).getListenedMinutes()));
				listItems.add(map);
			}
		}
		return listItems;
	}

	private void setNotifyVisable(boolean flag) {
		// INVISIBLE hides the notice but keeps its space in the layout.
		int visable = flag ? View.VISIBLE : View.INVISIBLE;
		mIvNotify.setVisibility(visable);
		mTvNotify.setVisibility(visable);

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Course course = mCourses.get(currCourseIndex);
		List<ReClass> reclasses = course.getReclasses();
		// Rows are only reachable when classes exist; this check covers a course whose classes are
		// missing or a null entry at the tapped position.
		if (reclasses == null || reclasses.size() == 0
				|| reclasses.get(position) == null) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.coursewarenoselect))
					.setMessage(getString(R.string.networkerror))
					.setPositiveButton(getString(R.string.ok), null).show();
			return;
		}
		Intent intent = new Intent(CourseActivity.this,
				CourseDetailActivity.class);
		// Indexes are passed rather than objects, so the next screen has to resolve them against
		// the same course list.
		intent.putExtra("courseIndex", currCourseIndex);
		intent.putExtra("reclassIndex", position);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	private boolean firstStartup = true;

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume follows onCreate, which starts the load. Later resumes rebuild from the
		// courses held in GlobalModel, which holds none after a failed, empty or skipped load.
		if (!firstStartup && GlobalModel.getInstance().getCourses() != null
				&& GlobalModel.getInstance().getCourses().size() > 0) {
			mCourses = GlobalModel.getInstance().getCourses();
			refreshView();
		}
		firstStartup = false;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CallbackCode.NETWORKERROR:
				Toast.makeText(CourseActivity.this, "网络错误,请检查网络连接！",
						Toast.LENGTH_LONG).show();
				break;
			case CallbackCode.GETCOURSES:
				refreshView();
				break;
			// COURSESNULL shows the notice and replaces its text with the no-course message.
			case CallbackCode.COURSESNULL:
				setNotifyVisable(true);
				mTvNotify.setText(getString(R.string.coursenoselect));
				break;
			default:
				break;
			}
			// Dismissed after every message, whether the load succeeded, failed or came back
			// empty.
			progressDialog.dismiss();
		}

	};

}
