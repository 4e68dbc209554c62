/*
 * Checks the first screens of the app against the local course server. It covers the area list and
 * its offline cache, and the description each area's login screen shows. It also covers online
 * login for every login type with what each type stores in the user table, the per-type error
 * messages, the device limit, and offline login against stored credentials. Each test starts from
 * a reset app through AppTestBase and waits on the main looper for network replies.
 */
package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.allenex.activity.AreaActivity;
import com.allenex.activity.CourseActivity;
import com.allenex.activity.LocalCourseActivity;
import com.allenex.activity.LoginActivity1;
import com.allenex.activity.MainActivity;
import com.allenex.activity.R;
import com.allenex.database.DBHelper;
import com.allenex.model.GlobalModel;
import com.allenex.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The area picker, online login, offline login. */
public class AreaLoginTest extends AppTestBase {

	private void offline() {
		// With no active network the app's connectivity checks report offline, so screens take
		// their cached or offline path.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The message of the next alert dialog (not a progress dialog) that the action brings. */
	private static String alertOf(Runnable action) {
		// Remembers the dialog already showing, so a stale dialog is not mistaken for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Progress dialogs shown while a request runs are AlertDialogs too, so they are
			// excluded here.
			return d != before && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The area the login screen was opened for: code, name, login type and the description it shows. */
	private static String shown(LoginActivity1 login) {
		// Joins code, name and login type from the starting intent with the notice text, so one
		// comparison covers all four.
		return login.getIntent().getStringExtra("areaCode") + " " + login.getIntent().getStringExtra("name") + " "
				+ login.getIntent().getIntExtra("loginType", -1) + " " + text(login, R.id.tv_notify);
	}

	private static String text(LoginActivity1 login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}

	private String userRow(int userId) {
		// Reads the app's own database directly; moveToLast picks the most recent row if the user
		// was stored more than once.
		try (Cursor c = DBHelper.getWritableDatabase(app).rawQuery(
				"select idcard, realName, username, password from user where userid=?", new String[] { "" + userId })) {
			assertTrue("user " + userId + " not stored", c.moveToLast());
			return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3);
		}
	}

	@Test
	public void areaPickerListsCachesAndOpensLogin() {
		AreaActivity area = openAreaPicker();
		ExpandableListView list = (ExpandableListView) area.findViewById(R.id.arealist);
		// Two groups, the second holding five child areas.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("江苏省", list.getExpandableListAdapter().getGroup(1));
		assertEquals(5, list.getExpandableListAdapter().getChildrenCount(1));

		// Login type 1 belongs to the leaf group and shows its own notice.
		assertEquals("110000 北京市 1 提示：北京市会计人员请使用用户名和密码登录，学满规定学时后参加在线考试。",
				shown(openLogin(area, 0, -1)));
		assertEquals("320200 无锡市 3 提示：无锡市会计人员请使用身份证号和真实姓名登录。", shown(openLogin(area, 1, 1)));

		// a refused list says so and leaves the cache as it was
		server.setOutOfService(true);
		// A fresh AreaActivity is built so that its startup request meets the refusing server.
		assertEquals("网络错误,请检查网络连接！", alertOf(() -> Robolectric.buildActivity(AreaActivity.class).setup()));
		// Offline, the picker lists from the cache written by the first successful listing.
		offline();
		area = openAreaPicker();
		list = (ExpandableListView) area.findViewById(R.id.arealist);
		assertEquals("北京市", list.getExpandableListAdapter().getGroup(0));
		assertEquals("苏州市", list.getExpandableListAdapter().getChild(1, 4));
		// the cache keeps no description (the area table has no column for it)
		assertEquals("320500 苏州市 6 ", shown(openLogin(area, 1, 4)));
	}

	@Test
	public void firstOfflineStartSaysToConnect() {
		offline();
		// With neither a network nor a cache, the picker asks the user to connect instead of
		// listing.
		assertEquals("第一次使用请连接网络...", alertOf(() -> Robolectric.buildActivity(AreaActivity.class).setup()));
	}

	@Test
	public void onlineLoginReachesMainTabsAndIsRemembered() {
		AreaActivity area = openAreaPicker();
		LoginActivity1 login = openLogin(area, 0, -1);
		((CheckBox) login.findViewById(R.id.cb_remenber)).setChecked(true);
		typeAndTap(login, "zhangsan", "123456", R.id.btn_LoginOnline);
		waitFor(login::isFinishing);
		// An online login lands on the course tab.
		currentTab(follow(login, MainActivity.class), CourseActivity.class);
		// Type 1 stores only username and password; idcard and realName stay null.
		assertEquals("null|null|zhangsan|123456", userRow(101));

		// Because remember was checked, reopening the login prefills both fields from the stored
		// user.
		login = openLogin(area, 0, -1);
		assertEquals("zhangsan", text(login, R.id.et_idcardno));
		assertEquals("123456", text(login, R.id.et_name));
	}

	/**
	 * Types 2 to 6 (the cities of 江苏省), each on a fresh start: each sends its own fields and stores
	 * them, so offline login takes them too.
	 */
	@Test
	public void eachLoginTypeMapsItsFields() {
		AreaActivity area = openAreaPicker();
		// Round i types into child i of group 1, which is login type i+2.
		String[][] typed = { { "320102198203150016", "" }, { "320202198506210023", "王芳" },
				{ "32030012345", "320302197911080035" }, { "CZ2014001", "320402198807300041" },
				{ "6222000011112222", "654321" } };
		// Each entry is idcard|realName|username|password as saved for user 102+i, showing which
		// column each field lands in; the fourth entry puts the first field into username and the
		// second into idcard.
		String[] stored = { "320102198203150016|null|null|null", "320202198506210023|王芳|null|null",
				"320302197911080035|null|null|32030012345", "320402198807300041|null|CZ2014001|null",
				"null|null|6222000011112222|654321" };
		for (int i = 0; i < typed.length; i++) {
			// Resetting User makes each round start with no logged-in user, as a fresh start
			// would.
			ReflectionHelpers.setStaticField(User.class, "user", null);
			LoginActivity1 login = openLogin(area, 1, i);
			typeAndTap(login, typed[i][0], typed[i][1], R.id.btn_LoginOnline);
			waitFor(login::isFinishing);
			follow(login, MainActivity.class);
			// Users 102 to 106 belong to the five rounds in order.
			assertEquals(stored[i], userRow(102 + i));
			LoginActivity1 again = openLogin(area, 1, i);
			// The same fields succeed offline only because the online round stored them.
			typeAndTap(again, typed[i][0], typed[i][1], R.id.btn_LoginOffline);
			// Offline login finishes at once without a network round trip, so no waitFor is
			// needed.
			assertTrue(again.isFinishing());
		}
	}

	/** An empty field and wrong credentials each give the message of the area's login type. */
	@Test
	public void emptyAndWrongCredentialsGiveTheTypesOwnMessage() {
		AreaActivity area = openAreaPicker();
		// Row 0 belongs to the leaf area; row i above 0 belongs to child i-1 of group 1.
		String[][] messages = { { "用户名或密码不能为空", "用户名或密码错误" }, { "身份证号不能为空", "身份证号错误" },
				{ "姓名或身份证号不能为空", "姓名或身份证号错误" }, { "会计证号或身份证号不能为空", "会计证号或身份证号错误" },
				{ "订单号或身份证号不能为空", "订单号或身份证号错误" }, { "学习卡号或密码不能为空", "学习卡号或密码错误" } };
		for (int i = 0; i < messages.length; i++) {
			LoginActivity1 login = i == 0 ? openLogin(area, 0, -1) : openLogin(area, 1, i - 1);
			// An empty first field gives the row's first message, and credentials the server does
			// not know give its second.
			assertEquals(messages[i][0], alertOf(() -> typeAndTap(login, "", "x", R.id.btn_LoginOnline)));
			assertEquals(messages[i][1], alertOf(() -> typeAndTap(login, "110101190001010000", "x", R.id.btn_LoginOnline)));
			// Neither failure leaves the login screen.
			assertFalse(login.isFinishing());
		}
	}

	/** Each phone counts once against the user's device limit (zhangsan: two), from its first login on. */
	@Test
	public void deviceLimitCountsEachPhone() {
		AreaActivity area = openAreaPicker();
		for (String phone : new String[] { "phone-a", "phone-b" }) {
			// GlobalModel is reset together with the ANDROID_ID change, so each round presents a
			// different phone.
			ReflectionHelpers.setStaticField(GlobalModel.class, "globalModel", null);
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, phone);
			LoginActivity1 login = openLogin(area, 0, -1);
			typeAndTap(login, "zhangsan", "123456", R.id.btn_LoginOnline);
			waitFor(login::isFinishing);
		}
		ReflectionHelpers.setStaticField(GlobalModel.class, "globalModel", null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-c");
		LoginActivity1 login = openLogin(area, 0, -1);
		// A third phone goes past the limit of two and is refused.
		assertEquals("该账号登录的设备数已达上限，无法在本机登录",
				alertOf(() -> typeAndTap(login, "zhangsan", "123456", R.id.btn_LoginOnline)));
	}

	@Test
	public void offlineLoginAgainstTheStoredUser() {
		// The online login stores the user that the offline attempts are checked against.
		loginOnline();
		offline();
		LoginActivity1 login = openLogin(openAreaPicker(), 0, -1);
		// Offline, a wrong password gives the first-use message rather than a wrong-password one.
		assertEquals("第一次请使用在线登录...",
				alertOf(() -> typeAndTap(login, "zhangsan", "654321", R.id.btn_LoginOffline)));
		typeAndTap(login, "zhangsan", "123456", R.id.btn_LoginOffline);
		assertTrue(login.isFinishing());
		// After an offline login the main screen opens on the local course tab.
		currentTab(follow(login, MainActivity.class), LocalCourseActivity.class);
	}
}
