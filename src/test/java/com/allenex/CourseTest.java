/*
 * Robolectric tests of the course tab and the reclass detail screen, run against the test server
 * and database that AppTestBase provides. Each test logs in, waits until the tab has built its
 * year buttons, and then reads the list rows or detail texts back into one compact string, so a
 * single assertEquals checks a whole screen. Some tests write to ModelDao or StudyLogDao between
 * loading the tab and reading it again. Those writes must come after the tab has loaded, or the
 * load would see the data, and before the rows are redrawn, or the change would not show.
 */
package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.activity.CourseActivity;
import com.allenex.activity.CourseDetailActivity;
import com.allenex.activity.LoginActivity1;
import com.allenex.activity.MainActivity;
import com.allenex.activity.R;
import com.allenex.dao.ModelDao;
import com.allenex.dao.StudyLogDao;
import com.allenex.model.Course;
import com.allenex.model.ListenHistory;
import com.allenex.model.GlobalModel;
import com.allenex.model.ReClass;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My courses by year, and a reclass's detail. */
public class CourseTest extends AppTestBase {

	private CourseActivity courseTab() {
		return courseTab(loginOnline());
	}

	/**
	 * Returns only after the year bar holds two buttons, the number of years in the fixture, so
	 * callers never read rows while the load is still running. If the fixture had any other number
	 * of years, this would wait until waitFor gives up.
	 */
	private CourseActivity courseTab(MainActivity main) {
		CourseActivity courses = currentTab(main, CourseActivity.class);
		LinearLayout years = (LinearLayout) courses.findViewById(R.id.yearcontentview);
		waitFor(() -> years.getChildCount() == 2);
		return courses;
	}

	/** The reclass rows as the list draws them: name listened/total. */
	private static String rows(CourseActivity courses) {
		// Each row comes from getView with a null convertView, so every row is freshly built from
		// the adapter's current data, whatever the ListView has laid out. Calling rows again after
		// a DAO write therefore picks up the new minutes.
		ListView list = (ListView) courses.findViewById(R.id.reclassListView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.tv_reclassname)).append(' ').append(text(row, R.id.tv_reclasslistenmin)).append('/')
					.append(text(row, R.id.tv_reclasstotalmin)).append(';');
		}
		return sb.toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The separator goes in only once the builder holds something. An empty first text therefore
	 * gives no leading space: the ids for "" and "a" join to "a".
	 */
	private static String texts(Activity activity, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? " " : "").append(text(activity.getWindow().getDecorView(), id));
		return sb.toString();
	}

	/** Taps the reclass row and opens its detail. */
	private static CourseDetailActivity openDetail(CourseActivity courses, int row) {
		ListView list = (ListView) courses.findViewById(R.id.reclassListView);
		// The freshly built row stands in as the clicked view, with the list position and an id of
		// 0. follow then returns the activity that the click started from the course tab.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
		return follow(courses, CourseDetailActivity.class);
	}

	/**
	 * Waits for the cover picture's load to end and tells whether it put the placeholder up: the
	 * layout's picture comes from its src (no resource id kept), the loader's placeholder from
	 * setImageResource, the loaded picture from no resource at all.
	 */
	private static boolean coverIsPlaceholder(CourseDetailActivity detail) {
		ImageView cover = (ImageView) detail.findViewById(R.id.ivJc);
		// mResource is ImageView's private field that setImageResource fills. A drawable set from
		// the layout's src leaves it unset, so only the loader's placeholder call makes this check
		// true.
		BooleanSupplier placeholder = () -> (int) ReflectionHelpers.getField(cover, "mResource") == R.drawable.jc_default;
		// The wait ends on either outcome: the placeholder was set, or the drawable no longer
		// comes from jc_default, which means a loaded picture replaced the layout's src. The check
		// on the next line then tells which of the two happened.
		waitFor(() -> placeholder.getAsBoolean() || shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.jc_default);
		return placeholder.getAsBoolean();
	}

	private static String names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.tvCwName);
			// Grey text marks a row: on the study page a finished courseware, on the download page
			// one already downloaded. The marker lets an expected string show which rows are
			// greyed.
			sb.append(name.getText()).append(name.getCurrentTextColor() == Color.GRAY ? "(学完)" : "").append(';');
		}
		return sb.toString();
	}

	@Test
	public void courseTabListsYearsAndStoresThem() {
		CourseActivity courses = courseTab();
		LinearLayout years = (LinearLayout) courses.findViewById(R.id.yearcontentview);
		assertEquals("2014年", ((TextView) years.getChildAt(0)).getText().toString());
		assertEquals("2013年", ((TextView) years.getChildAt(1)).getText().toString());
		assertEquals("会计基础工作规范 3/7;企业所得税政策解读 0/5;", rows(courses));
		// Tapping the second year button switches the list to 2013's reclasses without another
		// wait. The second assertion below relies on this switch happening at once.
		years.getChildAt(1).performClick();
		assertEquals("小企业会计准则 0/4;内部控制基础 0/7;", rows(courses));

		StringBuilder stored = new StringBuilder();
		// Reads back what the load stored for area 110000 and user 101. Per reclass it writes
		// listened/total minutes and, after x, its number of coursewares, so the expected string
		// checks both the minutes and the courseware rows.
		for (Course course : new ModelDao(app).getCourse("110000", 101)) {
			stored.append(course.getYear()).append(':');
			for (ReClass reclass : course.getReclasses())
				stored.append(reclass.getReclassName()).append(' ').append(reclass.getListenedMinutes()).append('/')
						.append(reclass.getCwTotalMinutes()).append('x').append(reclass.getCws().size()).append(';');
		}
		assertEquals("2014:会计基础工作规范 3/7x3;企业所得税政策解读 0/5x2;2013:小企业会计准则 0/4x2;内部控制基础 0/7x3;",
				stored.toString());
	}

	/** After a failed load, coming back to the screen (e.g. from home) leaves it empty and open. */
	@Test
	public void returningAfterAFailedLoad() {
		loginOnline();
		// The server stops after login, so the tab's own course request fails and shows the
		// network error toast.
		server.stop();
		ActivityController<CourseActivity> courses = Robolectric.buildActivity(CourseActivity.class).setup();
		waitFor(() -> "网络错误,请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		// Pausing and resuming does what returning from another screen does. The year bar must
		// still be empty afterwards, and the test must not crash.
		courses.pause().resume();
		assertEquals(0, ((LinearLayout) courses.get().findViewById(R.id.yearcontentview)).getChildCount());
	}

	/** A reclass whose coursewares are not out yet opens without a continue line, though the user has listened to others. */
	@Test
	public void reclassWithoutCoursewaresOpens() {
		LoginActivity1 login = openLogin(openAreaPicker(), 0, -1);
		typeAndTap(login, "wangwu", "666666", R.id.btn_LoginOnline);
		waitFor(login::isFinishing);
		CourseActivity courses = currentTab(follow(login, MainActivity.class), CourseActivity.class);
		// This counts the rows laid out on screen, unlike rows(), because this user's list is read
		// only through openDetail. The user here is not the one the other tests log in as.
		waitFor(() -> ((ListView) courses.findViewById(R.id.reclassListView)).getChildCount() == 2);
		ListenHistory heard = new ListenHistory();
		heard.setUserId(108);
		heard.setCwId(2011);
		heard.setReclassId(201);
		heard.setYear("2014");
		heard.setAreaCode("110000");
		// Puts a listen record into this user's history for courseware 2011 of reclass 201 before
		// the detail opens. The detail of row 1 must still show zero coursewares, zero minutes and
		// the not-yet-studied line.
		new ModelDao(app).insertListenHistory(heard);
		assertEquals("会计职业道德 0 0 您还未学习", texts(openDetail(courses, 1), R.id.txtCourseName, R.id.tvCwNum,
				R.id.tvTotalMins, R.id.tvContine));
	}

	/** Storing the area's courses again keeps the user's coursewares of another area; a failed store is told. */
	@Test
	public void storingAgainKeepsOtherAreasAndAFailedStoreIsTold() {
		MainActivity main = loginOnline();
		courseTab(main);
		ModelDao dao = new ModelDao(app);
		// Stores the 2013 course again under area 320100. The second pass through the tab must
		// leave that row in place, which getPadCourse confirms by finding courseware 2031 there.
		dao.insertReclass(GlobalModel.getInstance().getCourses().get(1), "320100");
		courseTab(main);
		assertNotNull(dao.getPadCourse("2031", "320100", "2013", 101));

		Course course = GlobalModel.getInstance().getCourses().get(0);
		course.getReclasses().get(0).setType("必修");
		// Setting this type on the first reclass makes insertReclass fail. The failure has to
		// surface as a RuntimeException rather than be swallowed.
		assertThrows(RuntimeException.class, () -> dao.insertReclass(course, "110000"));
	}

	@Test
	public void reclassDetailShowsInfoCoverProgressAndBothPages() {
		CourseDetailActivity detail = openDetail(courseTab(), 0);
		// 42% is 3 of 7 minutes, which is 42.86%, with the fraction dropped.
		assertEquals("会计基础工作规范 3 7 必修课 2014 陈明 42% 您还未学习", texts(detail, R.id.txtCourseName, R.id.tvCwNum,
				R.id.tvTotalMins, R.id.tvType, R.id.tvYear, R.id.tvTeacher, R.id.tvPerc, R.id.tvContine));
		assertEquals(false, coverIsPlaceholder(detail));
		// Idling first lets the layout pass run. Before it, both progress views would report a
		// width of 0.
		shadowOf(Looper.getMainLooper()).idle();
		int track = detail.findViewById(R.id.progressview1).getWidth();
		// The filled bar's width is the track's width scaled by listened over total, in integer
		// arithmetic. With a track of 700 px, 700 * 3 / 7 = 300.
		assertEquals(track * 3 / 7, detail.findViewById(R.id.progressview).getLayoutParams().width);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("第一讲 会计凭证(学完);第二讲 会计账簿;第三讲 财务报告;",
				names((ListView) pager.getChildAt(0).findViewById(R.id.cwsList)));
		// The download button must turn the pager to page 1. On that page no courseware is greyed
		// yet, while page 0 greys the finished first one.
		detail.findViewById(R.id.btnDownload).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("第一讲 会计凭证;第二讲 会计账簿;第三讲 财务报告;",
				names((ListView) pager.getChildAt(1).findViewById(R.id.cwsList)));
	}

	@Test
	public void coverPlaceholderWhenThePictureCannotBeHad() {
		CourseActivity courses = courseTab();
		// The server stops after the list has loaded, so the detail can still open while its cover
		// request fails.
		server.stop();
		assertEquals(true, coverIsPlaceholder(openDetail(courses, 1)));
	}

	/** Minutes in the local study log count on the list and the detail, capped at the total. */
	@Test
	public void localStudyLogMinutesCountUpToTheTotal() {
		CourseActivity courses = courseTab();
		Map<String, String> log = new HashMap<>();
		log.put("userid", "101");
		log.put("year", "2014");
		log.put("reclassid", "202");
		log.put("cwid", "2021");
		// listenedPos counts seconds: 180 shows as 3 minutes on reclass 202, giving 3/5 and 60% on
		// its detail.
		log.put("listenedPos", "180");
		new StudyLogDao(app).insertStudyLog(log);
		assertEquals("会计基础工作规范 3/7;企业所得税政策解读 3/5;", rows(courses));
		assertEquals("60%", texts(openDetail(courses, 1), R.id.tvPerc));
		// The same map is reused with another courseware of reclass 202. 180 + 600 = 780 s, or 13
		// minutes, which is capped at the total of 5, giving 5/5 and 100%.
		log.put("listenedPos", "600");
		log.put("cwid", "2022");
		new StudyLogDao(app).insertStudyLog(log);
		assertEquals("会计基础工作规范 3/7;企业所得税政策解读 5/5;", rows(courses));
		assertEquals("100%", texts(openDetail(courses, 1), R.id.tvPerc));
	}
}
