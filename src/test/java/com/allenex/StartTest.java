/*
 * Tests for the launch sequence: the splash closes after two seconds of virtual time and leads to
 * the intro pages on first launch, and straight to the area picker afterwards. The intro's last
 * page leads on to the area picker, whose list loads two groups asynchronously. A final test
 * rebuilds two tables in an older column layout, lowers the stored version and resets DBHelper's
 * cached connection, then checks that a ModelDao query still works.
 */
package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.allenex.activity.AreaActivity;
import com.allenex.activity.IntroduceActivity;
import com.allenex.activity.R;
import com.allenex.activity.WELCOMEActivity;
import com.allenex.dao.ModelDao;
import com.allenex.database.DBHelper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Splash, intro pages, area picker; a database file left by an older version. */
public class StartTest extends AppTestBase {

	private WELCOMEActivity splash() {
		WELCOMEActivity splash = Robolectric.buildActivity(WELCOMEActivity.class).setup().get();
		// The splash finishes after two seconds of virtual time; the clock is advanced rather than
		// slept.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstLaunchShowsIntroThenAreaPicker() {
		IntroduceActivity intro = follow(splash(), IntroduceActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) intro.findViewById(R.id.myviewpager);
		// Six intro pages; the pager is moved to the last (index 5) before its view is tapped.
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		AreaActivity area = follow(intro, AreaActivity.class);
		assertTrue(intro.isFinishing());
		ExpandableListView list = (ExpandableListView) area.findViewById(R.id.arealist);
		// The area list loads asynchronously; two groups are expected once it is filled.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	@Test
	public void laterLaunchGoesStraightToAreaPicker() {
		follow(splash(), IntroduceActivity.class);
		// The first splash led to the intro, so the second goes straight to the area picker: the
		// first launch is remembered.
		follow(splash(), AreaActivity.class);
	}

	/** The file as version 4 left it, then as version 6 left it, opens with the columns the app queries. */
	@Test
	public void olderDatabaseFilesAreUpgraded() {
		SQLiteDatabase db = DBHelper.getWritableDatabase(app);
		// Both tables are recreated with an older column set, dropping the columns the current
		// queries rely on.
		db.execSQL("drop table courseware");
		db.execSQL("create table courseware(cwID int,cwName varchar(200),cwUrl varchar(200),cwVideoUrl varchar(200),"
				+ "totalMinutes int,reclassId int,userid int,listenedMinutes int)");
		db.execSQL("drop table listenhistory");
		db.execSQL("create table listenhistory(id integer primary key autoincrement,userid int,cwid int,"
				+ "lastListenTime char(20),listenedMillisecond int,areaCode char(20),year char(4))");
		for (int version : new int[] { 4, 6 }) {
			DBHelper.getWritableDatabase(app).setVersion(version);
			// Clearing the cached static connection makes the next getWritableDatabase reopen the
			// file and see the lowered version.
			ReflectionHelpers.setStaticField(DBHelper.class, "sqlDB", null);
			// User 101 has no history rows; the query must run against the upgraded columns
			// without failing.
			assertTrue(new ModelDao(app).getListenHistorys(101).isEmpty());
		}
	}
}
