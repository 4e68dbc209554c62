/*
 * Robolectric tests of the local tab and its detail, built on the download helpers of
 * DownloadTest. The tests download coursewares of reclass 201, or write finished rows straight
 * into DownloadDao, and then open the local tab, pick a year and a reclass, and check the detail's
 * downloading and finished lists. Edit mode, selection, deletion with its confirmation dialog, and
 * pausing a waiting row are driven through the detail's buttons, and each result is checked in the
 * DAO, on disk and on screen.
 */
package com.allenex;

import static com.allenex.DownloadTest.cwFile;
import static com.allenex.DownloadTest.downloadPage;
import static com.allenex.DownloadTest.percentage;
import static com.allenex.DownloadTest.tap;
import static com.allenex.DownloadTest.waitForDownloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.activity.LocalCourseActivity;
import com.allenex.activity.LocalCourseDetailActivity;
import com.allenex.activity.MainActivity;
import com.allenex.activity.PlayMediaActivity;
import com.allenex.activity.R;
import com.allenex.dao.DownloadDao;
import com.allenex.dao.StudyLogDao;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Local courses by year and their detail. */
public class LocalCourseTest extends AppTestBase {

	/** Logs in and downloads the given rows of reclass 201's download page. */
	private MainActivity download(int... rows) {
		// Only starts the downloads, taking the rows in the order given, and does not wait.
		// Callers that need finished files call waitForDownloads.
		MainActivity main = loginOnline();
		ListView list = downloadPage(main);
		for (int row : rows)
			tap(list, row);
		return main;
	}

	private static LocalCourseDetailActivity localDetail(MainActivity main) {
		// radio_button2 switches MainActivity to the local tab. The helper then opens the detail
		// of the tab's first reclass.
		main.findViewById(R.id.radio_button2).performClick();
		LocalCourseActivity local = currentTab(main, LocalCourseActivity.class);
		tap((ListView) local.findViewById(R.id.reclassListView), 0);
		return follow(local, LocalCourseDetailActivity.class);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void localTabListsDownloadAndPlaysLocalCopy() {
		MainActivity main = download(0);
		waitForDownloads();
		main.findViewById(R.id.radio_button2).performClick();
		LocalCourseActivity local = currentTab(main, LocalCourseActivity.class);
		LinearLayout years = (LinearLayout) local.findViewById(R.id.yearcontentview);
		// Only the year and the reclass with a download are listed. The name and the 7 and 3
		// minutes come from what the course tab stored.
		assertEquals(1, years.getChildCount());
		assertEquals("2014年", ((Button) years.getChildAt(0)).getText().toString());
		ListView reclasses = (ListView) local.findViewById(R.id.reclassListView);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, reclasses.getChildCount());
		View row = reclasses.getChildAt(0);
		assertEquals("会计基础工作规范", text(row, R.id.tv_reclassname));
		assertEquals("7", text(row, R.id.tv_reclasstotalmin));
		assertEquals("3", text(row, R.id.tv_reclasslistenmin));
		tap(reclasses, 0);
		LocalCourseDetailActivity detail = follow(local, LocalCourseDetailActivity.class);
		assertEquals("下载中(0)", text(detail.getWindow().getDecorView(), R.id.tvDownloadNum));
		assertEquals("已下载(1)", text(detail.getWindow().getDecorView(), R.id.tvFinishNum));
		// 播放本地副本，学习时间记在课程 201 下
		detail.findViewById(R.id.finishdlView).performClick();
		ListView finished = (ListView) detail.findViewById(R.id.lvdlfinish);
		tap(finished, 0);
		Intent play = shadowOf(detail).peekNextStartedActivity();
		// The extras are read from the pending intent before follow starts the player.
		assertTrue(play.getBooleanExtra("islocal", false));
		assertEquals(201, play.getIntExtra("reclassid", -1));
		follow(detail, PlayMediaActivity.class);
		Dialog opening = ShadowDialog.getLatestDialog();
		waitFor(() -> !opening.isShowing());
		// Ten seconds of looper time after the opening dialog closes are logged as a listened
		// position of 10 under reclass 201.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("10", new StudyLogDao(app).getStudyLogListenedPosByReclassId(101, "201", "2014").get("listenedpos"));
	}

	/** A downloaded courseware's row as a finished download stores it. */
	private DownloadFile downloaded(int year, int reclassId, int cwId) {
		DownloadFile file = new DownloadFile(app);
		file.setUserid(101);
		file.setYear(year);
		file.setReclassid(reclassId);
		file.setCwid(cwId);
		// 100% marks the row as a finished download.
		file.setPercentage(100);
		return file;
	}

	/** 2014 and 2013 downloaded; 2013, the last year, is selected and its downloads deleted in the detail. */
	@Test
	public void deletingTheSelectedLastYearShowsTheFirstOnReturn() {
		// the course tab stores the reclasses whose names and minutes the local tab shows
		PlayTest.openDetail(loginOnline());
		// Two finished rows from different years go straight into the DAO, with no files on disk.
		new DownloadDao(app).insert(downloaded(2014, 201, 2011));
		new DownloadDao(app).insert(downloaded(2013, 203, 2031));
		ActivityController<LocalCourseActivity> local = Robolectric.buildActivity(LocalCourseActivity.class).setup();
		LinearLayout years = (LinearLayout) local.get().findViewById(R.id.yearcontentview);
		// The second year button, 2013, becomes the selected year.
		years.getChildAt(1).performClick();
		tap((ListView) local.get().findViewById(R.id.reclassListView), 0);
		LocalCourseDetailActivity detail = follow(local.get(), LocalCourseDetailActivity.class);
		// The tab is paused while the detail deletes, so the resume afterwards runs the tab's
		// return path with 2013 gone.
		local.pause();
		detail.findViewById(R.id.finishdlView).performClick();
		detail.findViewById(R.id.btnEdit).performClick();
		detail.findViewById(R.id.btnAllSelect).performClick();
		detail.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		local.resume();
		// The deleted year's button is gone and the remaining year, 2014, is selected and listed.
		assertEquals(1, years.getChildCount());
		assertEquals("2014年", ((Button) years.getChildAt(0)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("会计基础工作规范", text(((ListView) local.get().findViewById(R.id.reclassListView)).getChildAt(0), R.id.tv_reclassname));
	}

	/** The row of the downloading list that shows the courseware's name. */
	private static View row(ListView list, String cwName) {
		// The idle lets the list lay out its rows. Rows are looked up by name because their order
		// is not fixed here.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++)
			if (cwName.equals(text(list.getChildAt(i), R.id.tvCwName)))
				return list.getChildAt(i);
		throw new AssertionError("no row " + cwName);
	}

	@Test
	public void waitingRowPausesResumesAndFinishRefreshesDetail() {
		// 第三讲 waits behind the other two, so it is still waiting when paused
		LocalCourseDetailActivity detail = localDetail(download(0, 1, 2));
		View decor = detail.getWindow().getDecorView();
		ListView dling = (ListView) detail.findViewById(R.id.listView);
		View third = row(dling, "第三讲 财务报告");
		assertEquals("等待中", text(third, R.id.tvState));
		// The position passed is the child's index plus the first visible position, which is the
		// adapter position.
		dling.performItemClick(third, dling.indexOfChild(third) + dling.getFirstVisiblePosition(), 0);
		assertEquals("已暂停", text(row(dling, "第三讲 财务报告"), R.id.tvState));
		// Pausing a waiting courseware takes it out of DownloadTask's files, so it stays at 0%
		// while the other two finish.
		assertTrue(GlobalModel.getInstance().getDownloadTask().getFiles().stream().noneMatch(f -> f.getCwid() == 2013));
		waitFor(() -> "已下载(2)".equals(text(decor, R.id.tvFinishNum)));
		assertEquals(Integer.valueOf(0), percentage(2013));
		third = row(dling, "第三讲 财务报告");
		assertEquals("已暂停", text(third, R.id.tvState));
		dling.performItemClick(third, dling.indexOfChild(third) + dling.getFirstVisiblePosition(), 0);
		// Tapping the paused row again puts it back to waiting on the same view, and it then
		// finishes as the third download.
		assertEquals("等待中", text(third, R.id.tvState));
		waitFor(() -> "已下载(3)".equals(text(decor, R.id.tvFinishNum)));
		assertEquals("下载中(0)", text(decor, R.id.tvDownloadNum));
		assertEquals(Integer.valueOf(100), percentage(2013));
	}

	@Test
	public void editSelectAllCancelAndDeleteWithQuestion() {
		MainActivity main = download(0, 1);
		waitForDownloads();
		LocalCourseDetailActivity detail = localDetail(main);
		detail.findViewById(R.id.finishdlView).performClick();
		ListView finished = (ListView) detail.findViewById(R.id.lvdlfinish);
		detail.findViewById(R.id.btnEdit).performClick();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		detail.findViewById(R.id.btnDelete).performClick();
		assertEquals("请选择要删除的课件", ShadowToast.getTextOfLatestToast());
		// With nothing selected, delete only shows a toast. assertSame proves that no new dialog
		// was opened.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		detail.findViewById(R.id.btnAllSelect).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) finished.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
		detail.findViewById(R.id.btnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel hides the delete button and clears every check, including the one set by select
		// all.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.btnDelete).getVisibility());
		assertFalse(((CheckBox) finished.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
		detail.findViewById(R.id.btnEdit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) finished.getChildAt(0).findViewById(R.id.cb_select)).performClick();
		detail.findViewById(R.id.btnDelete).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除选中的课件吗？", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Only the checked first row, courseware 2011, is deleted, both its row and its folder.
		// The 2012 download keeps its row and files.
		assertEquals("已下载(1)", text(detail.getWindow().getDecorView(), R.id.tvFinishNum));
		assertNull(percentage(2011));
		assertFalse(cwFile(2011, "").exists());
		assertEquals(Integer.valueOf(100), percentage(2012));
		assertTrue(cwFile(2012, "seg0.ts").exists());
	}
}
