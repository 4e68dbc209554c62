/*
 * Tests for playing coursewares from the course detail screen. Static helpers open the first
 * reclass, answer each question dialog with yes, redirect the started intent to a chosen player
 * class, and advance the main looper's virtual clock to stand for seconds of playback. Results are
 * read back from the studylog and listenhistory tables, the screen's texts and toasts.
 * StudyLogTest reuses these helpers, so their signatures and behaviour are shared.
 */
package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.activity.CourseActivity;
import com.allenex.activity.CourseDetailActivity;
import com.allenex.activity.MainActivity;
import com.allenex.activity.PlayMediaActivity;
import com.allenex.activity.PlayMediaActivity2;
import com.allenex.activity.R;
import com.allenex.database.DBHelper;
import com.allenex.model.GlobalModel;

import io.vov.vitamio.widget.MediaController4phone;
import io.vov.vitamio.widget.VideoView4phone;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Playing coursewares from the course detail's play page. */
public class PlayTest extends AppTestBase {

	/** Logs in online and opens 2014's first reclass: 第一讲 2 of 2 minutes listened, 第二讲 1 of 3, 第三讲 0 of 2. */
	static CourseDetailActivity openDetail(MainActivity main) {
		CourseActivity courses = currentTab(main, CourseActivity.class);
		ListView list = (ListView) courses.findViewById(R.id.reclassListView);
		// The reclass list fills asynchronously, so the click waits until it has at least one
		// child row.
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return follow(courses, CourseDetailActivity.class);
	}

	/** Answers yes to the questions shown, one after the other, and returns their messages. */
	static List<String> answerYes() {
		List<String> questions = new ArrayList<>();
		AlertDialog dialog;
		// Each yes can raise a further question, so the loop keeps taking the newest dialog until
		// none is showing; the messages come back in the order they appeared.
		while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog.isShowing()) {
			questions.add(shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		return questions;
	}

	/** Creates the player that the given activity started (as the given player class) and waits until its video is prepared. */
	static <T extends Activity> ActivityController<T> startPlayer(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent; setClass keeps its extras but targets the
		// given class, which lets PlayMediaActivity2 run with the intent built for the first
		// player.
		Intent intent = shadowOf(from).getNextStartedActivity();
		intent.setClass(from, type);
		ActivityController<T> player = Robolectric.buildActivity(type, intent).setup();
		Dialog buffering = ShadowDialog.getLatestDialog();
		// The dialog taken right after setup is treated as the buffering dialog, and its dismissal
		// marks the video as prepared.
		waitFor(() -> !buffering.isShowing());
		return player;
	}

	/** Taps a row of the detail's play page, says yes to its questions and opens the player. */
	static ActivityController<PlayMediaActivity> tapPlay(CourseDetailActivity detail, int row, String... questions) {
		ListView list = (ListView) detail.findViewById(R.id.cwsList);
		list.performItemClick(list.getChildAt(row), row, 0);
		// The questions must match exactly and in order, so an extra, missing or reordered dialog
		// fails the tap.
		assertEquals(List.of(questions), answerYes());
		return startPlayer(detail, PlayMediaActivity.class);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void play(int seconds) {
		// Time passes only on the looper's virtual clock, so play(120) runs two minutes of posted
		// player work without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** After a switch: waits for the next video to be read and to play. */
	static void untilPlaying(Activity player) {
		VideoView4phone video = (VideoView4phone) player.findViewById(R.id.videoView);
		// Each poll advances 10 ms and is true only when the position moved forward, that is, once
		// the switched video is actually advancing rather than still loading.
		waitFor(() -> {
			long at = video.getCurrentPosition();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return video.getCurrentPosition() > at;
		});
	}

	static long position(Activity player) {
		return ((VideoView4phone) player.findViewById(R.id.videoView)).getCurrentPosition();
	}

	static int number(AppTestBase test, String sql) {
		Cursor c = DBHelper.getWritableDatabase(test.app).rawQuery(sql, null);
		// A query with no row gives -1; SQL total() returns 0.0 on no matching rows, so logged
		// reports 0 rather than -1, and getInt truncates the real value.
		int n = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return n;
	}

	/** Seconds of play in the study log table for a courseware. */
	int logged(int cwId) {
		return number(this, "select total(listenedPos) from studylog where cwid=" + cwId);
	}

	/** The view showing the text (title or button) on the player's screen. */
	static View shown(Activity player, String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches views whose text contains the string, ignoring case; the first
		// match is returned, and null signals that nothing shows it.
		player.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	static void tap(Activity player, String button) {
		// tap throws if the button text is not on screen, so a missing button fails loudly.
		shown(player, button).performClick();
		idle();
	}

	/**
	 * Q_3G is always asked first; Q_DONE follows only for a courseware already fully listened.
	 */
	static final String Q_3G = "您目前使用3G网络,是否进行播放？", Q_DONE = "本课件您已学完,重新听课不累计学时";

	@Test
	public void playResumesLogsEveryTenSecondsAndLeavesHistoryForContinue() {
		CourseDetailActivity detail = openDetail(loginOnline());
		ActivityController<PlayMediaActivity> player = tapPlay(detail, 1, Q_3G);
		// Resumes at the one minute already listened of 第二讲: 60000 ms, with 100 ms tolerance.
		assertEquals(60000, position(player.get()), 100);
		play(35);
		// 35 s played but 30 logged: logging in ten-second steps leaves the last 5 s unrecorded.
		assertEquals(30, logged(2012));
		player.pause().stop().destroy();
		// On destroy the resume point is saved as 60000 + 35000 = 95000 ms.
		assertEquals(95000, number(this, "select listenedMillisecond from listenhistory where cwid=2012 and year='2014'"), 100);
		// Robolectric does not return results by itself, so the cancelled result is handed to the
		// detail screen, which then rewrites its continue line.
		shadowOf(detail).receiveResult(player.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals("您上次学习到第2讲  继续听课", ((TextView) detail.findViewById(R.id.tvContine)).getText().toString());
	}

	@Test
	public void finishedCoursewareIsAskedForAndStartsFromTheBeginning() {
		// Row 0 is 第一讲, 2 of 2 minutes done, so it asks Q_DONE and starts at zero: 5 s of play
		// gives 5000 ms.
		ActivityController<PlayMediaActivity> player = tapPlay(openDetail(loginOnline()), 0, Q_3G, Q_DONE);
		play(5);
		assertEquals(5000, position(player.get()), 100);
	}

	@Test
	public void fromTheContinueLineTheEndPlaysTheNextAndClosesAfterTheLast() {
		CourseDetailActivity detail = openDetail(loginOnline());
		tapPlay(detail, 1, Q_3G).pause().stop().destroy();
		// the reclass opened again: its continue line names 第2讲
		CourseDetailActivity again = Robolectric.buildActivity(CourseDetailActivity.class, detail.getIntent()).setup().get();
		again.findViewById(R.id.btnContinue).performClick();
		PlayMediaActivity player = startPlayer(again, PlayMediaActivity.class).get();
		// 第二讲 is 3 minutes long and resumes at one, so 120 s reach its end and the next lecture's
		// title appears.
		play(120);
		assertTrue(shown(player, "第三讲 财务报告") != null);
		// The next video loads asynchronously; without this wait, part of the next 120 s would
		// pass before 第三讲 plays, and less than 120 would be logged.
		untilPlaying(player);
		play(120);
		assertEquals(120, logged(2012));
		assertEquals(120, logged(2013));
		// 第三讲 is the last and lasts 2 minutes, so its end closes the player.
		assertTrue(player.isFinishing());
	}

	@Test
	public void switchButtonsStepThroughTheReclassWithAMessageAtEitherEnd() {
		PlayMediaActivity player = tapPlay(openDetail(loginOnline()), 0, Q_3G, Q_DONE).get();
		// The first lecture has no previous one, so a toast is shown instead of a switch.
		tap(player, "上一讲");
		assertEquals("没有视频可以切换!", ShadowToast.getTextOfLatestToast());
		tap(player, "下一讲");
		tap(player, "下一讲");
		assertTrue(shown(player, "第三讲 财务报告") != null);
		// Clearing the toasts keeps the next assertion from passing on the earlier toast.
		ShadowToast.reset();
		tap(player, "下一讲");
		assertEquals("没有视频可以切换!", ShadowToast.getTextOfLatestToast());
		tap(player, "上一讲");
		assertTrue(shown(player, "第二讲 会计账簿") != null);
		untilPlaying(player);
		// Going back to 第二讲 resumes it at its listened minute again, not at zero.
		assertEquals(60000, position(player), 100);
	}

	@Test
	public void swipeAndLectureButtonShowAndHideTheLecturePage() {
		PlayMediaActivity player = tapPlay(openDetail(loginOnline()), 1, Q_3G).get();
		// The lecture WebView belongs to the media controller held by GlobalModel, not to the
		// activity's layout.
		WebView lecture = ((MediaController4phone) GlobalModel.getInstance().getMediaController()).getWebView();
		assertEquals(server.getBaseUrl() + "media/cw/2012/lecture.html", shadowOf(lecture).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, lecture.getVisibility());
		long t = SystemClock.uptimeMillis();
		// A leftward swipe of 240 px (x 300 to 60 at the same y, over 40 ms) opens the lecture
		// page; the 讲义 button then toggles it.
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 200, 0));
		idle();
		assertEquals(View.VISIBLE, lecture.getVisibility());
		tap(player, "讲义");
		assertEquals(View.INVISIBLE, lecture.getVisibility());
		tap(player, "讲义");
		assertEquals(View.VISIBLE, lecture.getVisibility());
	}

	@Test
	public void secondPlayerPlaysAndSwitchesWithTheSameExtrasAndKeepsNoHistory() {
		CourseDetailActivity detail = openDetail(loginOnline());
		ListView list = (ListView) detail.findViewById(R.id.cwsList);
		list.performItemClick(list.getChildAt(1), 1, 0);
		answerYes();
		// The second player gets the intent built for the first, extras included.
		ActivityController<PlayMediaActivity2> player = startPlayer(detail, PlayMediaActivity2.class);
		play(10);
		assertEquals(10, logged(2012));
		tap(player.get(), "下一讲");
		assertTrue(shown(player.get(), "第三讲 财务报告") != null);
		untilPlaying(player.get());
		play(10);
		assertEquals(10, logged(2013));
		player.pause().stop().destroy();
		// Play is still logged, but this player leaves no row in listenhistory at all.
		assertEquals(0, number(this, "select count(*) from listenhistory"));
	}
}
