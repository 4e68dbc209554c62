/*
 * Robolectric tests of the two download paths. One is the download page of the reclass detail,
 * whose taps hand files to GlobalModel's DownloadTask. The other is NewDongloadService, which
 * queues items for a DownloadRunable. Each test starts a download, waits on the background thread
 * by polling the DownloadDao percentage or the task's file list, and then checks the files under
 * the SD path, the broadcast intents and the toasts. The static helpers are shared with
 * LocalCourseTest and fix the data: user 101, year 2014, reclass 201.
 */
package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.activity.CourseDetailActivity;
import com.allenex.activity.MainActivity;
import com.allenex.activity.R;
import com.allenex.dao.DownloadDao;
import com.allenex.download.DownloadTask;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;
import com.allenex.newdownload.DownloadRunable;
import com.allenex.service.NewDongloadService;
import com.allenex.view.CourseWareDownloadListAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Downloading a courseware (DownloadService's DownloadTask, NewDongloadService's queue). */
public class DownloadTest extends AppTestBase {

	static void tap(ListView list, int pos) {
		// setSelection scrolls the row into view, and the idle lets the layout pass run, so that
		// the row exists as a child.
		list.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		// ListView children are only the visible rows, so the child index is the position minus
		// the first visible position. Position 2 with first visible 1 is child 1.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, 0);
	}

	/** The download page of 2014's first reclass (201, 会计基础工作规范) in the course tab. */
	static ListView downloadPage(MainActivity main) {
		CourseDetailActivity detail = PlayTest.openDetail(main);
		detail.findViewById(R.id.btnDownload).performClick();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vPager);
		// The download page is found by its adapter type, not by child index, and a missing page
		// fails the test instead of returning a wrong list.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.cwsList);
			if (list.getAdapter() instanceof CourseWareDownloadListAdapter)
				return list;
		}
		throw new AssertionError("no download page");
	}

	/** The localcourse row's percentage of a courseware of reclass 201, null without a row. */
	static Integer percentage(int cwId) {
		// The arguments are user, year, reclass and courseware, the same values as cwFile's folder
		// name.
		return new DownloadDao(RuntimeEnvironment.getApplication()).getPercentageAndFileNum(101, 2014, 201, cwId).get("percentage");
	}

	static File cwFile(int cwId, String name) {
		// Files live in a folder named year_user_courseware. An empty name gives the folder
		// itself, which the deletion checks use.
		return new File(GlobalModel.getSdPath() + "2014_101_" + cwId + "/" + name);
	}

	/** Waits until DownloadTask has no file left and what it posted to the main thread is handled. */
	static void waitForDownloads() {
		// A download counts as done when DownloadTask's file list is empty. The idle then runs the
		// progress and finish messages that the download thread posted to the main looper, so the
		// percentage and the greyed row are up to date.
		waitFor(() -> GlobalModel.getInstance().getDownloadTask().getFiles().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappedCoursewareIsDownloadedAndGreyed() {
		ListView list = downloadPage(loginOnline());
		tap(list, 0);
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		// The row exists at 0% as soon as the tap is made, before any byte has arrived.
		assertEquals(Integer.valueOf(0), percentage(2011));
		waitForDownloads();
		assertEquals(Integer.valueOf(100), percentage(2011));
		for (String name : new String[] { "video.m3u8", "seg0.ts", "seg2.ts", "lecture.html", "pic/p1.jpg", "pic/p2.jpg",
				"js/init.js", "css/main.css" })
			assertTrue(name, cwFile(2011, name).length() > 0);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.allenex.action.dlfinish".equals(i.getAction())));
		// The finished row turns grey and is disabled, while the courseware not downloaded stays
		// tappable.
		assertEquals(Color.GRAY, ((TextView) list.getChildAt(0).findViewById(R.id.tvCwName)).getCurrentTextColor());
		assertFalse(list.getAdapter().isEnabled(0));
		assertTrue(list.getAdapter().isEnabled(1));
	}

	@Test
	public void downloadFinishesWhenProgressArrivesLate() throws InterruptedException {
		ListView list = downloadPage(loginOnline());
		tap(list, 0);
		// 主线程忙着：下载线程走完一遍时进度还没记入，要再走一遍
		for (int i = 0; i < 100 && !cwFile(2011, "seg2.ts").exists(); i++)
			Thread.sleep(50);
		Thread.sleep(1000);
		waitForDownloads();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(100), percentage(2011));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.allenex.action.dlfinish".equals(i.getAction())));
	}

	@Test
	public void failedDownloadIsPausedWithMessage() {
		ListView list = downloadPage(loginOnline());
		// With the server stopped before the tap, the playlist cannot be fetched. The row must
		// stay at 0% instead of being removed.
		server.stop();
		tap(list, 0);
		waitFor(() -> "下载失败，视频不可用".equals(ShadowToast.getTextOfLatestToast()));
		waitForDownloads();
		assertEquals(Integer.valueOf(0), percentage(2011));
	}

	@Test
	public void downloadRestartedBehindWaitingOneFinishesBoth() {
		ListView list = downloadPage(loginOnline());
		tap(list, 0);
		tap(list, 1);
		// 暂停正在下载的第一讲再继续：它排到等待中的第二讲之后
		DownloadTask task = GlobalModel.getInstance().getDownloadTask();
		// This object carries the same ids and URLs as the first tapped courseware, so
		// DownloadTask pauses and restarts that same entry.
		DownloadFile first = new DownloadFile(app);
		first.setReclassid(201);
		first.setYear(2014);
		first.setCwid(2011);
		first.setUserid(101);
		first.setCwurl(server.getBaseUrl() + "media/cw/2011/lecture.html");
		first.setVideourl(server.getBaseUrl() + "media/cw/2011/video.m3u8");
		task.pauseDownloadTask(first);
		task.startDownloadTask(first);
		waitForDownloads();
		assertEquals(Integer.valueOf(100), percentage(2011));
		assertEquals(Integer.valueOf(100), percentage(2012));
	}

	/** What NewDongloadService takes for a courseware of reclass 201. */
	private Map<String, String> item(int cwId) {
		// Items carry no user id. Both URLs point into the courseware's folder on the test server.
		String dir = server.getBaseUrl() + "media/cw/" + cwId + "/";
		Map<String, String> item = new HashMap<String, String>();
		item.put("reclassId", "201");
		item.put("year", "2014");
		item.put("cwId", String.valueOf(cwId));
		item.put("cwurl", dir + "lecture.html");
		item.put("videourl", dir + "video.m3u8");
		return item;
	}

	@Test
	public void newServiceDownloadsPausesAndDeletes() {
		// Registering 1000 free blocks lets the service's free-space check pass. The last two
		// tests leave this call out to reach the no-space branch.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		loginOnline();
		NewDongloadService service = new NewDongloadService(app);
		service.downLoad(item(2011));
		waitFor(() -> Integer.valueOf(100).equals(percentage(2011)));
		for (String name : new String[] { "video.m3u8", "seg1.ts", "lecture.html", "pic/p2.jpg", "js/section.js", "css/main.css" })
			assertTrue(name, cwFile(2011, name).length() > 0);
		// 排队中的课件暂停后不再下载
		service.downLoad(item(2012));
		service.downLoad(item(2013));
		service.pauseDownload(item(2013));
		waitFor(() -> Integer.valueOf(100).equals(percentage(2012)));
		DownloadRunable runable = GlobalModel.getInstance().getmDownloadRunable();
		// After 2012 is done, the runnable still holds 2012 as its last task and its queue is
		// empty, so the paused 2013 was dropped rather than deferred.
		assertEquals(2012, runable.getTask().getCwid());
		assertTrue(runable.getTasks().isEmpty());
		assertEquals(Integer.valueOf(0), percentage(2013));
		assertFalse(cwFile(2013, "video.m3u8").exists());
		for (DownloadFile df : new DownloadDao(app).getAllDownloads(101, "2014", 201))
			if (df.getCwid() == 2011)
				NewDongloadService.delete(app, df);
		assertNull(percentage(2011));
		assertFalse(cwFile(2011, "").exists());
	}

	@Test
	public void newServiceKeepsInlineScriptOfLecture() throws IOException {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		loginOnline();
		new NewDongloadService(app).downLoad(item(2011));
		waitFor(() -> Integer.valueOf(100).equals(percentage(2011)));
		// The last script must keep its inline body and gain no src attribute, while the script
		// before it points at the relative local path.
		Element inline = Jsoup.parse(cwFile(2011, "lecture.html"), "UTF-8").select("script").last();
		assertEquals("document.title = courseware.id;", inline.data());
		assertFalse(inline.hasAttr("src"));
		assertEquals("js/section.js", inline.previousElementSibling().attr("src"));
	}

	@Test
	public void newServiceGoesOnAfterMissingVideo() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		loginOnline();
		NewDongloadService service = new NewDongloadService(app);
		Map<String, String> missing = item(2012);
		missing.put("videourl", server.getBaseUrl() + "media/cw/2012/missing.m3u8");
		// The failing item is queued first. It must not stop 2011 behind it, and its own row stays
		// at 0%.
		service.downLoad(missing);
		service.downLoad(item(2011));
		waitFor(() -> Integer.valueOf(100).equals(percentage(2011)));
		assertEquals(Integer.valueOf(0), percentage(2012));
	}

	@Test
	public void newServiceLaterFailureIsNotReportedAsNoSpace() {
		loginOnline();
		NewDongloadService service = new NewDongloadService(app);
		service.downLoad(item(2011));
		// Without registered stats, the first download reports that there is no space.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> i.getBooleanExtra("nostoragespace", false)));
		// 空间不足之后，另一课件因视频不存在而失败
		Map<String, String> missing = item(2012);
		missing.put("videourl", server.getBaseUrl() + "media/cw/2012/missing.m3u8");
		service.downLoad(missing);
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.allenex.courseclient.action.dlchange".equals(i.getAction())).count() == 2);
		Intent last = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.allenex.courseclient.action.dlchange".equals(i.getAction())).reduce((a, b) -> b).get();
		assertFalse(last.getBooleanExtra("nostoragespace", false));
	}

	@Test
	public void newServiceWithoutFreeSpaceStopsWithNotice() {
		loginOnline();
		new NewDongloadService(app).downLoad(item(2011));
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> i.getBooleanExtra("nostoragespace", false)));
		// The playlist is written before the space check stops the download, so no segment follows
		// it and the row stays at 0%.
		assertTrue(cwFile(2011, "video.m3u8").exists());
		assertFalse(cwFile(2011, "seg0.ts").exists());
		assertEquals(Integer.valueOf(0), percentage(2011));
	}
}
