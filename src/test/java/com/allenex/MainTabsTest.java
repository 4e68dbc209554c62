/*
 * Robolectric tests that drive MainActivity's tab host through its four radio buttons. They check
 * which tab tag is current and that only the tapped button carries the selected background colour.
 * An offline login lands on the second tab, and the first button then raises a dialog each time:
 * declining keeps the current tab, and accepting finishes the main screen and leads to
 * AreaActivity. Back must be pressed twice within a short window before the settings tab and the
 * main activity both finish.
 */
package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;

import com.allenex.activity.AreaActivity;
import com.allenex.activity.LoginActivity1;
import com.allenex.activity.MainActivity;
import com.allenex.activity.R;
import com.allenex.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The main tabs, the offline course tab, back twice. */
public class MainTabsTest extends AppTestBase {

	/**
	 * Order matters: index i pairs with tab i, so RADIOS[0] is the button for TAB_ITEM_1, and the
	 * wrap-around index in the first test relies on exactly four entries.
	 */
	private static final int[] RADIOS = { R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4 };

	/** Taps a radio button and checks that only it is marked. */
	private static void tap(MainActivity main, int radio) {
		main.findViewById(radio).performClick();
		// The click handler may post work to the main looper, so it is run before the background
		// colours are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertMarked(main, radio);
	}

	/**
	 * All four buttons are checked, not just the tapped one, so a mark left on the previous button
	 * also fails; the cast assumes each background is a plain ColorDrawable.
	 */
	private static void assertMarked(MainActivity main, int radio) {
		for (int id : RADIOS)
			assertEquals(main.getColor(id == radio ? R.color.tabselectbackground : R.color.allenex_orange),
					((ColorDrawable) main.findViewById(id).getBackground()).getColor());
	}

	/**
	 * Only an ACTION_DOWN event is sent; the assertions show the screens react to that alone.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void onlineLoginShowsCourseTabAndEachButtonItsTab() {
		MainActivity main = loginOnline();
		assertEquals(MainActivity.TAB_ITEM_1, main.getTabHost().getCurrentTabTag());
		assertMarked(main, R.id.radio_button1);
		// tags[i] is expected after tapping RADIOS[(i + 1) % 4]: i = 0 taps button 2 for
		// TAB_ITEM_2, and i = 3 wraps to button 1 for TAB_ITEM_1, so the loop ends back on the
		// first tab.
		String[] tags = { MainActivity.TAB_ITEM_2, MainActivity.TAB_ITEM_3, MainActivity.TAB_ITEM_4, MainActivity.TAB_ITEM_1 };
		for (int i = 0; i < 4; i++) {
			tap(main, RADIOS[(i + 1) % 4]);
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void offlineLoginShowsLocalTabAndCourseTabOffersLoginAgain() {
		loginOnline();
		LoginActivity1 login = openLogin(openAreaPicker(), 0, -1);
		typeAndTap(login, "zhangsan", "123456", R.id.btn_LoginOffline);
		MainActivity main = follow(login, MainActivity.class);
		assertEquals(MainActivity.TAB_ITEM_2, main.getTabHost().getCurrentTabTag());
		assertMarked(main, R.id.radio_button2);
		// No: the local tab stays shown and marked, and the course tab offers again.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			// The second pass (positive) can only reach a dialog because the negative answer left
			// the activity open.
			main.findViewById(R.id.radio_button1).performClick();
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("目前为离线状态,是否在线登录?", shadowOf(offer).getMessage().toString());
			offer.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			if (button == DialogInterface.BUTTON_NEGATIVE) {
				assertEquals(MainActivity.TAB_ITEM_2, main.getTabHost().getCurrentTabTag());
				assertMarked(main, R.id.radio_button2);
				assertFalse(main.isFinishing());
			}
		}
		// Only the positive answer finishes the main screen, and follow then requires its next
		// started activity to be the area picker.
		assertTrue(main.isFinishing());
		follow(main, AreaActivity.class);
	}

	@Test
	public void backTwiceClosesEveryScreen() throws InterruptedException {
		MainActivity main = loginOnline();
		main.findViewById(R.id.radio_button4).performClick();
		SettingActivity settings = currentTab(main, SettingActivity.class);
		back(settings);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first press is forgotten after 2 s (on the Timer's thread), each time: the next press only warns.
		for (int toasts = 2; toasts <= 3; toasts++) {
			// 2500 ms is past the 2 s window, so each press counts as a first press again: the
			// toast count goes to 2, then 3, and nothing finishes.
			Thread.sleep(2500);
			back(settings);
			assertFalse(settings.isFinishing());
			assertEquals(toasts, ShadowToast.shownToastCount());
		}
		// This press comes right after the third warning, inside the window, so it closes the
		// settings tab and its host main activity together.
		back(settings);
		assertTrue(settings.isFinishing() && main.isFinishing());

		// A fresh login repeats the rule on the main activity itself, with no sleep between
		// presses.
		MainActivity again = loginOnline();
		back(again);
		assertFalse(again.isFinishing());
		back(again);
		assertTrue(again.isFinishing());
	}
}
