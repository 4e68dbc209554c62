/*
 * Base for Robolectric tests that run the app end to end. Each test starts with the app's shared
 * singletons reset, an HTTP proxy pointing at a local CourseServer, and a created DownloadService
 * whose binder answers the app's bind. Helpers drive the screens as a user and the system would:
 * open the area picker, tap an area to reach the login, type and tap, and create each started
 * activity from its intent. waitFor pumps the main looper while background threads deliver
 * results, so every step that waits on the network goes through it.
 */
package com.allenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;
import android.widget.ExpandableListView;

import com.allenex.activity.AreaActivity;
import com.allenex.activity.LoginActivity1;
import com.allenex.activity.MainActivity;
import com.allenex.activity.R;
import com.allenex.database.DBHelper;
import com.allenex.model.GlobalModel;
import com.allenex.model.User;
import com.allenex.server.CourseServer;
import com.allenex.service.DownloadService;
import com.allenex.util.ActivityTaskManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the host would: fresh singletons, the course server stand-in reached through
 * the proxy settings, and DownloadService created and handed to the app's bind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected CourseServer server;
	protected ServiceController<DownloadService> service;

	@Before
	public void startApp() {
		// Static singletons survive between tests in one JVM, so they are cleared by field name;
		// renaming those fields in the app would silently stop this reset.
		ReflectionHelpers.setStaticField(GlobalModel.class, "globalModel", null);
		ReflectionHelpers.setStaticField(User.class, "user", null);
		ReflectionHelpers.setStaticField(ActivityTaskManager.class, "activityTaskManager", null);
		ReflectionHelpers.setStaticField(DBHelper.class, "sqlDB", null);
		app = RuntimeEnvironment.getApplication();
		server = CourseServer.start();
		// These properties route every plain HTTP request the app makes to the local server's
		// port, whatever host the urls name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		service = startDownloadService(app);
	}

	@After
	public void stopApp() {
		service.destroy();
		server.stop();
	}

	/** The host's part of MainActivity's bind: create the service and hand its binder on. */
	static ServiceController<DownloadService> startDownloadService(Application app) {
		// The service is created up front because Robolectric hands back only a binder registered
		// in advance, not one from a service it starts itself.
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
		Intent intent = new Intent(app, DownloadService.class);
		// Registers this service's own binder for the intent, so when the app binds, Robolectric
		// connects it to this instance instead of creating another.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, DownloadService.class), controller.get().onBind(intent));
		return controller;
	}

	/** Runs the main looper until the condition holds, as background results arrive. */
	protected static void waitFor(BooleanSupplier condition) {
		// Up to 400 rounds of 25 ms, about ten seconds, before the final assertion fails the test.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			// Idling runs the messages that background threads have posted to the main looper,
			// such as network callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not met in time", condition.getAsBoolean());
	}

	/** The area picker as the app opens it after the splash, with the server's areas listed. */
	protected AreaActivity openAreaPicker() {
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) area.findViewById(R.id.arealist);
		// The list fills only after the area request returns, so the helper waits until rows are
		// laid out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return area;
	}

	/** Taps an area (a leaf group, or a child of a group when child >= 0) and opens the login. */
	protected LoginActivity1 openLogin(AreaActivity area, int group, int child) {
		ExpandableListView list = (ExpandableListView) area.findViewById(R.id.arealist);
		if (child >= 0) {
			// Children are laid out only once their group is expanded, and idling lets the list
			// update before positions are read.
			list.expandGroup(group);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Packed positions become a flat row index: group 1, child 1 with group 0 collapsed is
		// flat 3 (group 0, group 1, child 0, child 1).
		int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child));
		// getChildAt counts only visible rows, so the first visible position is subtracted from
		// the flat index.
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
		return follow(area, LoginActivity1.class);
	}

	/** Types the two fields of the login screen and taps one of its buttons. */
	protected static void typeAndTap(LoginActivity1 login, String first, String second, int button) {
		((EditText) login.findViewById(R.id.et_idcardno)).setText(first);
		((EditText) login.findViewById(R.id.et_name)).setText(second);
		login.findViewById(button).performClick();
	}

	/** Logs user 101 (北京市, username and password) in online and opens the main tabs. */
	protected MainActivity loginOnline() {
		// Group 0 is a leaf area, and child -1 selects the group row itself.
		LoginActivity1 login = openLogin(openAreaPicker(), 0, -1);
		typeAndTap(login, "zhangsan", "123456", R.id.btn_LoginOnline);
		// The login screen finishes itself after a successful reply, which marks the point where
		// MainActivity has been started.
		waitFor(login::isFinishing);
		return follow(login, MainActivity.class);
	}

	/**
	 * The activity of the main screen's current tab. Robolectric's TabHost only records the tabs,
	 * so the host creates the tab's activity from its intent, as the system would.
	 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T currentTab(MainActivity main, Class<T> expected) {
		// The current spec's content intent names the activity class of the tab.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(main.getTabHost()).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		assertTrue("current tab is not " + expected.getSimpleName(),
				expected.getName().equals(intent.getComponent().getClassName()));
		// setup drives the new activity through create, start and resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Creates the activity that the given one started, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the next recorded start off the queue, so consecutive follow calls see successive
		// starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no start of " + expected.getSimpleName(), next != null
				&& expected.getName().equals(next.getComponent().getClassName()));
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
