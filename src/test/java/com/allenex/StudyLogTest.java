/*
 * Tests for the study log tab: unsynced minutes, per-year totals from the server, syncing, and a
 * year's listen history. A reclass lecture is played first through PlayTest's helpers, so studylog
 * and listenhistory rows exist before the tab is opened. The year summary and detail are reached
 * by expanding the first group of the year list. Offline cases stop the server and clear the
 * active network, checking that rows fall back to downloaded copies or refuse to play.
 */
package com.allenex;

import static com.allenex.PlayTest.Q_3G;
import static com.allenex.PlayTest.Q_DONE;
import static com.allenex.PlayTest.answerYes;
import static com.allenex.PlayTest.idle;
import static com.allenex.PlayTest.number;
import static com.allenex.PlayTest.openDetail;
import static com.allenex.PlayTest.play;
import static com.allenex.PlayTest.startPlayer;
import static com.allenex.PlayTest.tapPlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.activity.AreaActivity;
import com.allenex.activity.CourseDetailActivity;
import com.allenex.activity.LoginActivity1;
import com.allenex.activity.MainActivity;
import com.allenex.activity.PlayMediaActivity;
import com.allenex.activity.R;
import com.allenex.activity.StudyLogActivity;
import com.allenex.activity.StudyLogDetailActivity;
import com.allenex.model.GlobalModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The study log tab, its sync, and a year's listen history. */
public class StudyLogTest extends AppTestBase {

	/** Plays 第二讲 (1 of 3 minutes listened) for the given seconds and leaves the player. */
	static void playSecondLecture(MainActivity main, int seconds) {
		// Row 1 is 第二讲; the player is destroyed so its resume point and log rows are saved.
		ActivityController<PlayMediaActivity> player = tapPlay(openDetail(main), 1, Q_3G);
		play(seconds);
		player.pause().stop().destroy();
	}

	static StudyLogActivity studyLogTab(MainActivity main) {
		main.findViewById(R.id.radio_button3).performClick();
		return currentTab(main, StudyLogActivity.class);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Opens 2014 (the first year) and returns its summary row. */
	static View year2014(StudyLogActivity log) {
		ExpandableListView years = (ExpandableListView) log.findViewById(R.id.lvStudyLog);
		// After expanding, visible child 0 is the year header and child 1 its summary row.
		years.expandGroup(0);
		idle();
		assertEquals("2014", text(years.getChildAt(0), R.id.areaName));
		return years.getChildAt(1);
	}

	static String summary(View row) {
		// Joins three fields with slashes; "3/9/0" means 3 minutes on the server, 9 of the 12
		// still to study, and 0 local.
		return text(row, R.id.tvSumMins) + "/" + text(row, R.id.tvUnStudyMins) + "/" + text(row, R.id.tvLocalMins);
	}

	static AlertDialog question(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static void yes(String message) {
		question(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void tabShowsUnsyncedMinutesAndYearTotalsAndSyncBringsTheServersMinutes() {
		MainActivity main = loginOnline();
		playSecondLecture(main, 35);
		StudyLogActivity log = studyLogTab(main);
		// 30 s unsynced count as one minute; 2014 holds 3 of 12 minutes on the server
		assertEquals("1", text(log.getWindow().getDecorView(), R.id.tvUnsyncmins));
		assertEquals("无", text(log.getWindow().getDecorView(), R.id.tvLastSyncDate));
		View y2014 = year2014(log);
		assertEquals("3/9/0", summary(y2014));
		assertTrue(text(y2014, R.id.tvLastDate).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		log.findViewById(R.id.btnSync).performClick();
		yes("是否同步学习记录？");
		waitFor(() -> "同步成功!".equals(ShadowToast.getTextOfLatestToast()));
		// A successful sync empties the studylog table.
		assertEquals(0, number(this, "select count(*) from studylog"));
		assertEquals(2, server.getListenedMinutes(101, 2012));
		assertEquals("0", text(log.getWindow().getDecorView(), R.id.tvUnsyncmins));
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(log.getWindow().getDecorView(), R.id.tvLastSyncDate));
		assertEquals("4/8/0", summary(year2014(log)));
	}

	@Test
	public void failedSyncKeepsTheRowsAndSaysSo() {
		MainActivity main = loginOnline();
		playSecondLecture(main, 10);
		StudyLogActivity log = studyLogTab(main);
		// With the server stopped, the failing sync must keep the 10 logged seconds and leave the
		// button enabled.
		server.stop();
		log.findViewById(R.id.btnSync).performClick();
		yes("是否同步学习记录？");
		waitFor(() -> "网络错误,请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, number(this, "select total(listenedPos) from studylog"));
		assertEquals("无", text(log.getWindow().getDecorView(), R.id.tvLastSyncDate));
		assertTrue(log.findViewById(R.id.btnSync).isEnabled());
	}

	@Test
	public void offlineSyncOffersToLogInAgain() {
		openDetail(loginOnline()); // the course tab stores the courses for offline use
		LoginActivity1 login = openLogin(openAreaPicker(), 0, -1);
		typeAndTap(login, "zhangsan", "123456", R.id.btn_LoginOffline);
		StudyLogActivity log = studyLogTab(follow(login, MainActivity.class));
		log.findViewById(R.id.btnSync).performClick();
		// Yes finishes the tab and leads to the area picker.
		yes("目前为离线登录状态，是否在线登录？");
		assertTrue(log.isFinishing());
		follow(log, AreaActivity.class);
	}

	@Test
	public void yearDetailListsHistoryPlaysARowAgainOnlineAndClears() {
		MainActivity main = loginOnline();
		playSecondLecture(main, 35);
		StudyLogDetailActivity detail = yearDetail(studyLogTab(main));
		ListView rows = (ListView) detail.findViewById(R.id.lvStudyLog);
		assertEquals("第二讲 会计账簿 学习至1分钟", row(rows, 0));
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		yes(Q_3G);
		PlayMediaActivity player = startPlayer(detail, PlayMediaActivity.class).get();
		// A row from the history plays online and passes the listened minute, 1, as an extra.
		assertFalse(player.getIntent().getBooleanExtra("islocal", false));
		assertEquals(1, player.getIntent().getIntExtra("listenedMinutes", -1));
		detail.findViewById(R.id.btnClear).performClick();
		yes("确定清空本年度的听课记录吗？");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The list refreshes through the looper after the toast, so it is idled before the rows
		// are counted.
		idle();
		assertEquals(0, rows.getChildCount());
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnClear).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_notify1).getVisibility());
	}

	@Test
	public void offlineARowPlaysTheDownloadedCopyOrSaysItIsNotDownloaded() {
		MainActivity main = loginOnline();
		CourseDetailActivity course = openDetail(main);
		course.findViewById(R.id.btnDownload).performClick();
		idle();
		// Page 1 of the pager is the download list; its row 1 (第二讲) is downloaded, and the wait
		// ends when the task list is empty.
		ListView downloads = (ListView) ((ViewPager) course.findViewById(R.id.vPager)).getChildAt(1).findViewById(R.id.cwsList);
		downloads.performItemClick(downloads.getChildAt(1), 1, 0);
		waitFor(() -> GlobalModel.getInstance().getDownloadTask().getFiles().isEmpty());
		idle();
		tapPlay(course, 0, Q_3G, Q_DONE).pause().stop().destroy();
		tapPlay(course, 1, Q_3G).pause().stop().destroy();
		networkOff();
		server.stop();
		StudyLogDetailActivity detail = yearDetail(studyLogTab(main));
		ListView rows = (ListView) detail.findViewById(R.id.lvStudyLog);
		// The history order between the two lectures is not fixed, so the 第一讲 row's index is found
		// first.
		int first = row(rows, 0).startsWith("第一讲") ? 0 : 1;
		assertEquals("第一讲 会计凭证 已学完", row(rows, first));
		assertEquals("第二讲 会计账簿 学习至1分钟", row(rows, 1 - first));
		rows.performItemClick(rows.getChildAt(first), first, 0);
		yes("本课件未下载,请联网后观看!");
		// 第一讲 was never downloaded, so offline it only shows the message and starts nothing.
		assertNull(shadowOf(detail).peekNextStartedActivity());
		rows.performItemClick(rows.getChildAt(1 - first), 1 - first, 0);
		Activity player = startPlayer(detail, PlayMediaActivity.class).get();
		// The downloaded 第二讲 plays from the local copy, and logging still works offline: 10 s
		// gives 10.
		assertTrue(player.getIntent().getBooleanExtra("islocal", false));
		play(10);
		assertEquals(10, number(this, "select total(listenedPos) from studylog where cwid=2012"));
	}

	static StudyLogDetailActivity yearDetail(StudyLogActivity log) {
		View y2014 = year2014(log);
		ExpandableListView years = (ExpandableListView) log.findViewById(R.id.lvStudyLog);
		// The click passes position 1, the summary row's flat position under the expanded year.
		years.performItemClick(y2014, 1, 0);
		StudyLogDetailActivity detail = follow(log, StudyLogDetailActivity.class);
		idle();
		return detail;
	}

	static String row(ListView rows, int i) {
		// Lecture name and listen state joined with a space, for example "第二讲 会计账簿 学习至1分钟".
		return text(rows.getChildAt(i), R.id.tvCwName) + " " + text(rows.getChildAt(i), R.id.tvListenState);
	}
}
