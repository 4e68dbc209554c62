/*
 * Shows one reclass picked from the shared GlobalModel course list by the courseIndex and
 * reclassIndex intent extras. It shows the reclass details, a listening progress bar and a
 * "continue" row, and a two-page pager holding a play list and a download list of its coursewares.
 * onCreate builds the views first, then loads mReclass and mYear, then runs each refresh step, and
 * onActivityResult reruns the continue row and progress bar when the player returns. Play-list
 * taps and the continue row reach PlayMediaActivity through playVideo, and download-list taps
 * record a DownloadFile and hand it to the shared download task. mCurrCwIndex is shared state: row
 * taps and the continue row set it, and the public getLastVideoIntent and getNextVideoIntent step
 * it.
 */
package com.allenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.dao.DownloadDao;
import com.allenex.dao.ModelDao;
import com.allenex.dao.StudyLogDao;
import com.allenex.image.AsyncImageLoader;
import com.allenex.image.ImageCallback;
import com.allenex.model.CourseWare;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.model.ListenHistory;
import com.allenex.model.ReClass;
import com.allenex.model.User;
import com.allenex.util.LayoutManager;
import com.allenex.util.NetWorkUtil;
import com.allenex.view.CourseWareDownloadListAdapter;
import com.allenex.view.CourseWareListAdapter;

import io.vov.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button mBtnBack;
	/**
	 * Kept as a field so the confirm listener in playVideo starts the intent built by the most
	 * recent call.
	 */
	private Intent playIntent;
	private RelativeLayout mBtnPlay, mBtnDownload;
	/**
	 * Tab indicator: switchButtonState hides it on the download tab, and the page listener slides
	 * it by its own width.
	 */
	private View mBtnPlayBottom;
	private ViewPager mViewPager;
	/**
	 * Index 0 is the play page and 1 the download page; setCurrentItem(0) and setCurrentItem(1) in
	 * onClick rely on this order.
	 */
	private List<View> mPagerViews;
	private TextView mTvReclassName, mTvCwNum, mTvtotalLstMins, mTvType,
			mTvYear, mTvTeacher;
	private ImageView mIvCoverImage;
	private ListView mCwList, mCwDownloadList;
	private RelativeLayout mBtnContinue;
	private TextView mTvContinue;
	private ModelDao mModelDao;
	private DownloadDao mDownloadDao;
	private AlertDialog m3GNotifyDialog, mListenFinishDialog;
	private StudyLogDao mStudyLogDao;

	private CourseWareListAdapter mAdapter;
	private CourseWareDownloadListAdapter mDownloadAdapter;
	/**
	 * mContinueIdex is the position in mReclass.getCws() of the courseware to resume, or -1 when
	 * no history entry matched; onClick ignores the continue row on -1.
	 */
	private int currPageViewIndex, mContinueIdex = -1;

	/**
	 * mCurrCwIndex is the list position of the courseware last chosen for playing; previous/next
	 * lookups move it from there.
	 */
	private int mCourseIndex, mReclassIndex, mCurrCwIndex;
	private ReClass mReclass;
	private String mYear;
	/**
	 * Only progressview is resized by refreshProgressView; progressview1 is looked up but not used
	 * further.
	 */
	private View progressview1,progressview;
	private TextView tv_perc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursedetail);
		// Registers this instance globally while alive; onDestroy clears it so a finished activity
		// is no longer reachable.
		GlobalModel.getInstance().setCourseDetailActivity(this);
		mStudyLogDao = new StudyLogDao(this);
		initView();
		initListView();
		// initData fills mReclass and mYear, which every refresh call below reads, so it must
		// precede them; refreshContiListenView also needs the continue views made in initListView.
		initData();
		refreshProgressView();
		refreshReclassViews();
		refreshCwList();
		refreshCwDownloadList();
		refreshContiListenView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GlobalModel.getInstance().setCourseDetailActivity(null);
	}
	/**
	 * Listened minutes are the reclass total plus the stored position divided by 60 with integer
	 * division. Example: 30 listened, position 150 gives 30 + 2 = 32; with 64 total minutes the
	 * ratio is 0.5. If the screen is 720 px and the two dip2px margins give 75 and 240, the bar is
	 * 202 px of 405 and the text reads 50%.
	 */
	private void refreshProgressView() {

		Map<String, String> listenedpostime = mStudyLogDao
				.getStudyLogListenedPosByReclassId(User.getInstance()
						.getUserID_m(), String.valueOf(mReclass.getReclassId()),
						mYear);
		int listenedpos = 0;
		// A missing listenedpos entry leaves the stored position at 0.
		if (listenedpostime.get("listenedpos") != null) {
			listenedpos = Integer.valueOf(listenedpostime.get("listenedpos"));
		}
		int localListentMin = mReclass.getListenedMinutes();
		localListentMin += (listenedpos / 60);
		
		int totalWidth = getWindowManager().getDefaultDisplay().getWidth()
				- LayoutManager.dip2px(this, 50)
				- LayoutManager.dip2px(this, 160);
		double progress_i = (Double.valueOf(localListentMin) / Double
				.valueOf(mReclass.getCwTotalMinutes())) ;
		ViewGroup.LayoutParams paras = progressview.getLayoutParams();
		// Ratios above 1 are clamped to the full width here and to 100% in the text.
		paras.width = (int) (progress_i > 1 ? totalWidth : (totalWidth * progress_i));
		progressview.setLayoutParams(paras);
		tv_perc.setText((int)(progress_i > 1 ? 100: progress_i * 100)
				+ "%");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached after the player started with startActivityForResult; request and result codes
		// are not checked, so every return re-reads history and the study log.
		refreshContiListenView();
		refreshProgressView();
	}

	/**
	 * Both pages are inflated without a parent and only attached when
	 * mPagerAdapter.instantiateItem adds them to the pager.
	 */
	private void initListView() {
		LayoutInflater lf = LayoutInflater.from(this);
		View v = lf.inflate(R.layout.view_playcontent, null);
		View v_download = lf.inflate(R.layout.view_downloadcontent, null);

		mPagerViews = new ArrayList<View>();
		mPagerViews.add(v);
		mPagerViews.add(v_download);

		mCwList = (ListView) v.findViewById(R.id.cwsList);
		mCwList.setCacheColorHint(Color.TRANSPARENT);
		// Adapters start with no items; refreshCwList and refreshCwDownloadList fill them later.
		mAdapter = new CourseWareListAdapter(this, null);
		mCwList.setAdapter(mAdapter);
		// Both lists share this listener; onItemClick tells them apart by comparing the
		// AdapterView with mCwList and mCwDownloadList.
		mCwList.setOnItemClickListener(this);

		// ---------------继续学习-----------
		mTvContinue = (TextView) v.findViewById(R.id.tvContine);
		mBtnContinue = (RelativeLayout) v.findViewById(R.id.btnContinue);
		mBtnContinue.setOnClickListener(this);

		// The same id cwsList is safe here because each lookup runs inside its own inflated page.
		mCwDownloadList = (ListView) v_download.findViewById(R.id.cwsList);
		mCwDownloadList.setCacheColorHint(Color.TRANSPARENT);
		mDownloadAdapter = new CourseWareDownloadListAdapter(this, null);
		mCwDownloadList.setAdapter(mDownloadAdapter);
		mCwDownloadList.setOnItemClickListener(this);
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btnNavBack);
		mBtnBack.setOnClickListener(this);
		mBtnPlay = (RelativeLayout) findViewById(R.id.btnPlay);
		mBtnDownload = (RelativeLayout) findViewById(R.id.btnDownload);
		mBtnPlayBottom = findViewById(R.id.btnPlayBottom);
		mBtnPlay.setOnClickListener(this);
		mBtnDownload.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mTvReclassName = (TextView) findViewById(R.id.txtCourseName);
		mTvCwNum = (TextView) findViewById(R.id.tvCwNum);
		mTvtotalLstMins = (TextView) findViewById(R.id.tvTotalMins);
		mTvType = (TextView) findViewById(R.id.tvType);
		mTvYear = (TextView) findViewById(R.id.tvYear);
		mTvTeacher = (TextView) findViewById(R.id.tvTeacher);
		mIvCoverImage = (ImageView) findViewById(R.id.ivJc);
		progressview1= findViewById(R.id.progressview1);
		progressview= findViewById(R.id.progressview);
		tv_perc = (TextView) findViewById(R.id.tvPerc);
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the stored views rather than by id.
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnPlay) {
			switchButtonState(v);
			mViewPager.setCurrentItem(0);
		} else if (v == mBtnDownload) {
			switchButtonState(v);
			mViewPager.setCurrentItem(1);
		} else if (v == mBtnContinue) {
			if (mContinueIdex == -1) {
				return;
			}
			CourseWare cw = mReclass.getCws().get(mContinueIdex);
			// 上一讲/下一讲从继续听的课件算起
			mCurrCwIndex = mContinueIdex;
			playVideo(cw);
		}
	}

	/**
	 * Hides the indicator first, so any view other than mBtnPlay leaves it hidden.
	 */
	private void switchButtonState(View v) {
		mBtnPlayBottom.setVisibility(View.INVISIBLE);
		if (v == mBtnPlay) {
			mBtnPlayBottom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds one string map per courseware, in list order, repeating reclassId and year in every
	 * row; returns null for a null reclass or an empty or null courseware list.
	 */
	private List<Map<String, String>> getCwListItems(ReClass reclass) {
		if (reclass == null || reclass.getCws() == null
				|| reclass.getCws().size() == 0) {
			return null;
		}
		List<CourseWare> cws = reclass.getCws();
		List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		Map<String, String> map;
		for (int i = 0; i < cws.size(); i++) {
			map = new HashMap<String, String>();
			map.put("cwName", cws.get(i).getCwName());
			map.put("totalMinutes", String.valueOf(cws.get(i).getTotalMinutes()));
			map.put("listenedMinutes",
					String.valueOf(cws.get(i).getListenedMinutes()));
			map.put("reclassId", String.valueOf(reclass.getReclassId()));
			map.put("cwId", String.valueOf(cws.get(i).getCwId()));
			map.put("year", mYear);
			listItems.add(map);
		}
		return listItems;
	}

	private void refreshReclassViews() {
		mTvReclassName.setText(mReclass.getReclassName());
		mTvCwNum.setText(String.valueOf(mReclass.getCwNum()));
		mTvtotalLstMins.setText(String.valueOf(mReclass.getCwTotalMinutes()));
		mTvType.setText(mReclass.getTypeName());
		mTvYear.setText(mYear);
		mTvTeacher.setText(mReclass.getTeacherName());
		AsyncImageLoader ivLoader = new AsyncImageLoader();
		// The callback falls back to the bundled default cover when loading yields a null
		// drawable.
		ivLoader.loadDrawable(mReclass.getPicUrl(), mIvCoverImage,
				new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						mIvCoverImage.setImageDrawable(imageDrawable);
						if (imageDrawable == null) {
							mIvCoverImage.setImageResource(R.drawable.jc_default);
						}
					}
				});
	}

	private void refreshCwList() {
		if (mAdapter == null) {
			return;
		}
		List<Map<String, String>> items = getCwListItems(mReclass);
		mAdapter.setListItems(items);
	}

	// 刷新下载列表
	private void refreshCwDownloadList() {
		if (mDownloadAdapter == null) {
			return;
		}
		List<Map<String, String>> items = getCwListItems(mReclass);
		mDownloadAdapter.setListItems(items);
	}

	/**
	 * Walks the history entries in their stored order, and the first entry whose cwId matches any
	 * courseware of this reclass decides the row. Example: history cwIds [905, 312] against
	 * coursewares [310, 311, 312] skip 905, match 312 at j = 2, and show lecture number 3.
	 */
	private void refreshContiListenView() {
		if (mModelDao == null) {
			mModelDao = new ModelDao(this);
		}
		List<ListenHistory> historys = mModelDao.getListenHistorys(User
				.getInstance().getUserID_m());
		if (historys == null || historys.size() == 0) {
			mTvContinue.setText("您还未学习");
			return;
		}

		int cwIndex = -1;
		List<CourseWare> cws = mReclass.getCws();
		// A reclass without coursewares has a null list and so no continue line.
		for (int i = 0; cws != null && i < historys.size(); i++) {
			int historyCwId = historys.get(i).getCwId();
			for (int j = 0; j < cws.size(); j++) {
				int cwId = cws.get(j).getCwId();
				if (historyCwId == cwId) {
					cwIndex = j;
					break;
				}
			}
			// The inner break leaves only the courseware loop, so this check stops the history
			// loop as well.
			if (cwIndex != -1) {
				break;
			}
		}

		if (cwIndex == -1) {
			mContinueIdex = -1;
			mTvContinue.setText("您还未学习");
			mBtnContinue.setEnabled(false);
		} else {
			mContinueIdex = cwIndex;
			mTvContinue.setText("您上次学习到第" + (cwIndex + 1) + "讲  继续听课");
			mBtnContinue.setEnabled(true);
		}
	}

	private void initData() {
		// The two extras are indexes into GlobalModel's course list and that course's reclass
		// list; the year shown and sent to the player comes from the course.
		mCourseIndex = getIntent().getIntExtra("courseIndex", -1);
		mReclassIndex = getIntent().getIntExtra("reclassIndex", -1);
		mReclass = GlobalModel.getInstance().getCourses().get(mCourseIndex)
				.getReclasses().get(mReclassIndex);
		mYear = String.valueOf(GlobalModel.getInstance().getCourses()
				.get(mCourseIndex).getYear());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// pos indexes mReclass.getCws() directly because both adapters receive rows built from
		// that list in the same order.
		final CourseWare cw = mReclass.getCws().get(pos);
		mCurrCwIndex = pos;

		if (cw == null) {
			return;
		}

		if (adapterView == mCwList) {
			// A video URL that is null, empty or ends with the text null gets an info dialog whose
			// OK button does nothing.
			if (cw.getCwVideoUrl() == null || "".equals(cw.getCwVideoUrl())
					|| cw.getCwVideoUrl().endsWith("null")) {
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.notify))
						.setMessage(getString(R.string.novideourl))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
									}
								}).show();
			} else {

				// On a 3G connection playback waits for the user to confirm; cw is final so the
				// listener can use it.
				if (NetWorkUtil.is3G(this)) {
					m3GNotifyDialog = new AlertDialog.Builder(this)
							.setTitle(getString(R.string.notify))
							.setMessage(getString(R.string.playon3g))
							.setNegativeButton(getString(R.string.cancel), null)
							.setPositiveButton(getString(R.string.listen),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											playVideo(cw);
										}
									}).show();
				} else {
					playVideo(cw);
				}
			}
		} else if (adapterView == mCwDownloadList) {
			
			// A row whose name text has grey as its default colour starts no download; any other
			// colour starts one and redraws the list.
			TextView tvName = (TextView) view.findViewById(R.id.tvCwName);
			ColorStateList colorList = tvName.getTextColors();
			if(colorList.getDefaultColor()!=Color.GRAY){
				downLoadCw(cw);
				mDownloadAdapter.notifyDataSetChanged();
			}
		
		}

	}

	/**
	 * Returns null at the start of the list; otherwise moves mCurrCwIndex back one, so repeated
	 * calls keep stepping.
	 */
	public Intent getLastVideoIntent() {
		CourseWare cw = getLastCourseware();
		return cw == null ? null : getPlayVideoIntent(cw);
	}

	/**
	 * Returns null at the end of the list; otherwise moves mCurrCwIndex forward one.
	 */
	public Intent getNextVideoIntent() {
		CourseWare cw = getNextCourseware();
		return cw == null ? null : getPlayVideoIntent(cw);
	}

	/**
	 * A courseware whose listened minutes reach its total asks for confirmation first. Example: 45
	 * of 45 minutes, or 0 of 0, shows the dialog. Request code 0 leads back to onActivityResult.
	 */
	public void playVideo(final CourseWare cw) {
		playIntent = getPlayVideoIntent(cw);
		if (cw.getListenedMinutes() >= cw.getTotalMinutes()) {
			mListenFinishDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.notify))
					.setMessage(getString(R.string.aleadylistenfinish))
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.listen),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									startActivityForResult(playIntent, 0);
								}
							}).show();
		} else {
			startActivityForResult(playIntent, 0);
		}

	}

	private CourseWare getLastCourseware() {
		// At index 0 the index is left unchanged and null is returned.
		if ((mCurrCwIndex - 1) < 0) {
			return null;
		}
		mCurrCwIndex -= 1;
		Log.i("cwIndex=" + mCurrCwIndex, "");
		return mReclass.getCws().get(mCurrCwIndex);
	}

	private CourseWare getNextCourseware() {
		// At the last index the index is left unchanged and null is returned.
		if ((mCurrCwIndex + 1) >= mReclass.getCws().size()) {
			return null;
		}
		mCurrCwIndex += 1;
		Log.i("cwIndex=" + mCurrCwIndex, "");
		return mReclass.getCws().get(mCurrCwIndex);
	}

	/**
	 * Packs the courseware's URLs, name, id and minutes plus the reclass id and year as extras.
	 */
	private Intent getPlayVideoIntent(CourseWare cw) {
		Intent intent = new Intent(this, PlayMediaActivity.class);
		intent.putExtra("cwVideoUrl", cw.getCwVideoUrl());
		intent.putExtra("title", cw.getCwName());
		intent.putExtra("cwUrl", cw.getCwUrl());
		intent.putExtra("cwId", cw.getCwId());
		intent.putExtra("year", mYear);
		intent.putExtra("reclassid", mReclass.getReclassId());
		intent.putExtra("totalMinutes", cw.getTotalMinutes());
		intent.putExtra("listenedMinutes", cw.getListenedMinutes());
		intent.putExtra("cwUrl", cw.getCwUrl());
		return intent;
	}

	/**
	 * Uses the View-based PagerAdapter callbacks over the two pre-inflated pages. instantiateItem
	 * returns the page itself as its key, so isViewFromObject is an identity check; nothing is
	 * saved or restored.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {

			return mPagerViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPagerViews.get(position));
			return mPagerViews.get(position);
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPagerViews.get(position));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// The animation only draws the indicator shifted, so setFillAfter keeps it at the end
		// position. Example: a 240 px indicator moves from 0 to 240 for page 1, and from 240 back
		// to 0 for page 0, over 300 ms.
		@Override
		public void onPageSelected(int pos) {

			int curWidth = mBtnPlayBottom.getWidth();
			TranslateAnimation trAnim;
			if (pos == 0) {
				trAnim = new TranslateAnimation(curWidth, 0, 0, 0);
			} else {
				trAnim = new TranslateAnimation(0, curWidth, 0, 0);
			}
			currPageViewIndex = pos;
			trAnim.setFillAfter(true);
			trAnim.setDuration(300);
			mBtnPlayBottom.startAnimation(trAnim);
		}
	};

	/**
	 * The DAO is created on first use. The file record starts at 0 percent, and its year is parsed
	 * back from the mYear string.
	 */
	private void downLoadCw(CourseWare cw) {
		if (mDownloadDao == null) {
			mDownloadDao = new DownloadDao(this);
		}

		DownloadFile file = new DownloadFile(this);
		file.setReclassid(mReclass.getReclassId());
		file.setYear(Integer.valueOf(mYear));
		file.setCwid(cw.getCwId());
		file.setCwurl(cw.getCwUrl());
		file.setVideourl(cw.getCwVideoUrl());
		file.setPicurl(mReclass.getPicUrl());
		file.setUserid(User.getInstance().getUserID_m());
		file.setAreacode(GlobalModel.getInstance().getAreaCode());
		file.setPercentage(0);
		// A null or empty video URL, or one equal to the fixed string checked here, shows a dialog
		// and stores nothing.
		if (cw.getCwVideoUrl() == null || "".equals(cw.getCwVideoUrl())
				|| "http://videodl.examplenull".equals(cw.getCwVideoUrl())) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.notify))
					.setMessage(getString(R.string.videonodownloadurl))
					.setPositiveButton(getString(R.string.ok), null).show();
		} else {
			Toast.makeText(this, getString(R.string.begindownload),
					Toast.LENGTH_SHORT).show();
			// The record is inserted before the download task is started with the same
			// DownloadFile.
			mDownloadDao.insert(file);
			GlobalModel.getInstance().getDownloadTask()
					.startDownloadTask(file);
		}
	}
}
