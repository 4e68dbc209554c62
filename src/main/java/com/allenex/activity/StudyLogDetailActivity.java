/*
 * Shows one year's listening history for the current user and lets them clear it or replay a
 * courseware. The year comes from the launching intent's "year" extra. On every resume the list is
 * rebuilt. ModelDao supplies the history entries, ReclassDao the courseware names and server-side
 * minutes, and StudyLogDao the locally stored listening positions. Tapping a row launches
 * PlayMediaActivity. Before it does, it checks whether the courseware is fully downloaded and
 * whether a network is available, and it asks for confirmation when the course is already complete
 * or the device is on 3G.
 */
package com.allenex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.dao.DownloadDao;
import com.allenex.dao.ModelDao;
import com.allenex.dao.ReclassDao;
import com.allenex.dao.StudyLogDao;
import com.allenex.model.CourseWare;
import com.allenex.model.ListenHistory;
import com.allenex.model.User;
import com.allenex.util.NetWorkUtil;
import com.allenex.view.ListentLogDetailListAdapter;
import com.allenex.view.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习记录listView界面
 *
 */
public class StudyLogDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ModelDao mModelDao;
	private StudyLogDao mStudyLogDao;
	private ReclassDao mReclassDao;
	private DownloadDao mDownloadDao;
	
	private Button mBtnBack;
	private ListView mStudyLogListView;
	private NavigationBar mNavBar;
	private Button mBtnClear;
	private TextView mTvNotify;
	private ImageView mIvNotify;
	
	/**
	 * mItems is built in the same order as mListenHistorys, so the row index passed to onItemClick
	 * selects the matching history entry.
	 */
	private List<Map<String, String>> mItems;
	private List<ListenHistory> mListenHistorys;
	
	private ListentLogDetailListAdapter mAdapter;
	
	/**
	 * Used as a string filter in the DAO queries and parsed with Integer.valueOf in onItemClick,
	 * so it must be a numeric string there.
	 */
	private String mYear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studylog_detail);
		
		mModelDao=new ModelDao(this);
		mReclassDao=new ReclassDao(this);
		mStudyLogDao=new StudyLogDao(this);
		mDownloadDao=new DownloadDao(this);
		
		initData();
		initView();
		
	}

	private void initData() {
		mYear=getIntent().getStringExtra("year");		
	}

	private void initView() {
		mBtnBack=(Button)findViewById(R.id.btnNavBack);
		mBtnBack.setOnClickListener(this);
		mNavBar=(NavigationBar)findViewById(R.id.navbar);
		mTvNotify=(TextView)findViewById(R.id.tv_notify1);
		mIvNotify=(ImageView)findViewById(R.id.iv_notify1);
		
		mStudyLogListView=(ListView)findViewById(R.id.lvStudyLog);
		mStudyLogListView.setCacheColorHint(Color.TRANSPARENT);
		
		mBtnClear=(Button)findViewById(R.id.btnClear);
		mBtnClear.setOnClickListener(this);
		
		// The adapter starts without rows; refreshListView in onResume supplies them, and onResume
		// runs after onCreate.
		mAdapter=new ListentLogDetailListAdapter(this, null);
		mStudyLogListView.setAdapter(mAdapter);
		
		mStudyLogListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Reloading on each resume picks up progress saved while the player or another screen was
		// in front.
		refreshListView();
		super.onResume();
	}
	
	private void refreshListView() {
		
		
		mListenHistorys=mModelDao.getListenHistorys(User.getInstance().getUserID_m(), mYear);
		// With no history, the clear button is hidden and the empty-state text and image are shown
		// instead.
		if(mListenHistorys == null || mListenHistorys.size() == 0){
			mBtnClear.setVisibility(View.INVISIBLE);
			mTvNotify.setVisibility(View.VISIBLE);
			mIvNotify.setVisibility(View.VISIBLE);		
		}else{
			mBtnClear.setVisibility(View.VISIBLE);
			mTvNotify.setVisibility(View.INVISIBLE);
			mIvNotify.setVisibility(View.INVISIBLE);
		}
		
		mItems=getItems(mListenHistorys);
		mAdapter.setListItems(mItems);
	}
	
	private List<Map<String, String>> getItems(List<ListenHistory> histroys) {
		Map<String ,String> nameMap=mReclassDao.getAllCwName();
		List<Map<String, String>> items=new ArrayList<Map<String,String>>();
		for (int i = 0; i < histroys.size(); i++) {
			Map<String ,String> map=new HashMap<String, String>();
			ListenHistory history=histroys.get(i);
			String cwName="";
			// A courseware id with no known name gets an empty string, so the row still appears.
			if(nameMap.get(String.valueOf(history.getCwId())) != null){
				cwName=nameMap.get(String.valueOf(history.getCwId()));
			}
			
			Map<String, Integer> localStudyInfo=mStudyLogDao.getStudyLogByCwId(User.getInstance().getUserID_m(), String.valueOf(history.getCwId()));
			int localStudyMins=0;
			if(localStudyInfo.get("listenedpos") != null){
				// Integer division by 60, so a stored position of 150 becomes 2 minutes.
				localStudyMins=localStudyInfo.get("listenedpos")/60;
			}
			Map<String, String> studyMins=mReclassDao.getCwListMinsInfo(User.getInstance().getUserID_m(), String.valueOf(history.getCwId()));
			// Both values are parsed with Integer.valueOf, which throws if either entry is missing
			// or not numeric.
			int listenedMinutes=Integer.valueOf(studyMins.get("listenedMinutes"));
			int cwTotalMinutes=Integer.valueOf(studyMins.get("cwTotalMinutes"));

			String state;
			// Local and server minutes are added together. For example, 2 local plus 10 listened
			// against a 30-minute total gives "学习至12分钟", while 20 plus 10 reaches 30 and gives
			// "已学完".
			if(localStudyMins+listenedMinutes >= cwTotalMinutes){
				state="已学完";
			}else{
				state="学习至"+(localStudyMins+listenedMinutes)+"分钟";
			}
			map.put("cwName", cwName);
			map.put("listenState", state);
			items.add(map);
		}
		return items;
	}
	
	@Override
	public void onClick(View v) {
		if(v==mBtnBack){
			finish();
		}else if(v==mBtnClear){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.clearallstudylog));
			builder.setTitle(getString(R.string.notify));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteAllHistroy();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					
				}
			});
			builder.create().show();
		}
	}
	
	

	/**
	 * 删除该年度的听课记录
	 */
	private void deleteAllHistroy() {
		// The list is reloaded only when the DAO reports success; on failure the old rows stay and
		// the user is asked to retry.
		boolean flag=mModelDao.deleteAllYearHistory(User.getInstance().getUserID_m(), mYear);
		if(flag){
			Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
			refreshListView();
		}else{
			Toast.makeText(this, "删除失败"+",请重试", Toast.LENGTH_LONG).show();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		ListenHistory listenHistory=mListenHistorys.get(pos);
		// The download record is looked up by user, the year parsed as an int and the courseware
		// id; an empty map means no download entry exists.
		final Map<String, Integer> infoMap=mDownloadDao.getPercentageAndFileNum(User.getInstance().getUserID_m(), Integer.valueOf(mYear), listenHistory.getCwId());
		CourseWare cw=mReclassDao.getCwById(User.getInstance().getUserID_m(), listenHistory.getCwId());
		// This lookup is keyed by reclass id as well as courseware id and returns the position as
		// a string, which is parsed before the same divide-by-60 as in getItems.
		Map<String, String> localStudyInfo=mStudyLogDao.getStudyLogByReclassId(User.getInstance().getUserID_m(), String.valueOf(listenHistory.getReclassId()), String.valueOf(listenHistory.getCwId()));
		int localMins=0;
		if(localStudyInfo.get("listenedpos")!=null){
			localMins=Integer.valueOf(localStudyInfo.get("listenedpos"))/60;
		}
		
		final Intent intent = new Intent();
		intent.setClass(this, PlayMediaActivity.class);
		intent.putExtra("cwVideoUrl", cw.getCwVideoUrl());//视频地址
		intent.putExtra("title", cw.getCwName());
		intent.putExtra("cwUrl", cw.getCwUrl());
		intent.putExtra("cwId", listenHistory.getCwId());
		intent.putExtra("year", mYear);
		intent.putExtra("reclassid", listenHistory.getReclassId());
		intent.putExtra("totalMinutes", cw.getTotalMinutes());
		intent
				.putExtra("listenedMinutes", cw.getListenedMinutes() + localMins);
		intent.putExtra("cwUrl", cw.getCwUrl());
		// A percentage of "100" marks the file as fully downloaded, so the player is told to play
		// it locally. Otherwise playback needs the network, and with no connection the method
		// shows a notice and returns without launching.
		if (infoMap.size() != 0 && infoMap.get("percentage").toString().equals("100")) {
			//已下载，播放本地视频
			intent.putExtra("islocal", true);
		} else if (!NetWorkUtil.isNetworkConnected(this)) {
			//没下载且未联网
			new AlertDialog.Builder(this)
					.setTitle("提示").setMessage("本课件未下载,请联网后观看!")
					.setPositiveButton("确定", null).show();
			return;
		}
			
		
		
		boolean isFinish=false;
		// Same completion test as in getItems: server minutes plus local minutes at or above the
		// total. In that case the user must confirm, because replaying does not add to their
		// credited hours.
		if(cw.getListenedMinutes()+localMins >= cw.getTotalMinutes()){
			isFinish=true;
		}
		if(isFinish){
			new AlertDialog.Builder(this).setTitle("提示").
			setMessage("本课程您已修满学时,重新听课不累计学时").setNegativeButton("取消", null).
			setPositiveButton("听课", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(NetWorkUtil.is3G(StudyLogDetailActivity.this)){
						new AlertDialog.Builder(StudyLogDetailActivity.this).setTitle("提示").
						setMessage("您目前使用3G网络,是否进行播放？").setNegativeButton("取消", null).
						setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								startActivityForResult(intent, 1);// 播放界面
							}
						}).show();
					} else {
						startActivityForResult(intent, 1);// 播放界面
					}
				}
			}).show();
			
		}else{
			// This branch is the not-downloaded case. On a 3G connection the user confirms before
			// streaming; otherwise the player starts directly.
			if (infoMap.size() == 0 || infoMap.get("percentage") == null//本地没视频 
					|| !infoMap.get("percentage").toString().equals("100")) {
				//没下载
				if(NetWorkUtil.is3G(this)){
					new AlertDialog.Builder(this).setTitle("提示").
					setMessage("您目前使用3G网络,是否进行播放？").setNegativeButton("取消", null).
					setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							startActivity(intent);// 播放界面
						}
					}).show();
				} else {
					startActivityForResult(intent, 1);// 播放界面
				}
			} else {
				startActivityForResult(intent, 1);// 播放界面
			}

		}
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		
		super.startActivityForResult(intent, requestCode);
		// Every launch through startActivityForResult, including the ones above, also rebuilds the
		// list right after the player is started.
		refreshListView();
	}

}
