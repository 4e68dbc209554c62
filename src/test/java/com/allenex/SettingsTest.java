/*
 * Tests for the settings tab and its sub-screens, the feedback form and the app update. The
 * settings screen is reached through an online login and the fourth tab, and the main activity is
 * kept so its closing can be checked. Sub-screen results must be delivered by hand before the
 * settings entries accept clicks again. The tests check the 3G switch's saved per-user state, the
 * logout confirmation, feedback sending with success, empty and failing input, and an update
 * download handed to the package installer.
 */
package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.allenex.activity.AboutActivity;
import com.allenex.activity.AreaActivity;
import com.allenex.activity.LoginActivity1;
import com.allenex.activity.MainActivity;
import com.allenex.activity.QAActivity;
import com.allenex.activity.R;
import com.allenex.activity.SendMsgActivity;
import com.allenex.activity.SettingActivity;
import com.allenex.model.DownloadFile;
import com.allenex.model.GlobalModel;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, feedback, update. */
public class SettingsTest extends AppTestBase {

	/**
	 * Set only by openSettings; the logout test uses it to check that the host screen closes too.
	 */
	private MainActivity main;

	private SettingActivity openSettings() {
		main = loginOnline();
		main.findViewById(R.id.radio_button4).performClick();
		return currentTab(main, SettingActivity.class);
	}

	private static int switchDrawable(SettingActivity settings) {
		// Compares the resource id the switch background was inflated from, since the drawables
		// cannot be compared directly.
		return shadowOf(settings.findViewById(R.id.btn3G).getBackground()).getCreatedFromResId();
	}

	private static AlertDialog waitForDialog(String message) {
		// Polls for a showing dialog whose message equals the text exactly; String.valueOf keeps a
		// null message from throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsSwitchScreensAndUpdateCheck() {
		SettingActivity settings = openSettings();
		int[] entries = { R.id.layout2, R.id.layout4, R.id.layout3 };
		Class<?>[] screens = { AboutActivity.class, QAActivity.class, SendMsgActivity.class };
		for (int i = 0; i < 3; i++) {
			View entry = settings.findViewById(entries[i]);
			entry.performClick();
			// An entry stays disabled while its screen is open and is enabled again only after the
			// result arrives, so a second tap cannot open a second copy.
			assertFalse(entry.isEnabled());
			Activity screen = follow(settings, screens[i].asSubclass(Activity.class));
			screen.findViewById(R.id.btnNavBack).performClick();
			assertTrue(screen.isFinishing());
			// Robolectric does not deliver the finished screen's result, so it is passed in here;
			// without this the entry would stay disabled.
			shadowOf(settings).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
			assertTrue(entry.isEnabled());
		}

		// No newer version: the button says so, the area picker's silent check said nothing.
		settings.findViewById(R.id.btnUpdateApp).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		// A count of exactly 1 shows that the area picker's earlier silent check raised no toast.
		assertEquals(1, ShadowToast.shownToastCount());

		assertEquals(R.drawable.switch_off, switchDrawable(settings));
		settings.findViewById(R.id.btn3G).performClick();
		assertEquals(R.drawable.switch_on, switchDrawable(settings));
		// A new settings screen reads the saved switch state, so the value persists beyond the
		// instance that changed it.
		assertEquals(R.drawable.switch_on, switchDrawable(Robolectric.buildActivity(SettingActivity.class).setup().get()));
		// Another user (南京市, by ID card) has the switch off.
		LoginActivity1 login = openLogin(openAreaPicker(), 1, 0);
		// ID-card login with an empty second field; the other user's switch must still be off, so
		// the setting is kept per user.
		typeAndTap(login, "320102198203150016", "", R.id.btn_LoginOnline);
		waitFor(login::isFinishing);
		MainActivity other = follow(login, MainActivity.class);
		other.findViewById(R.id.radio_button4).performClick();
		assertEquals(R.drawable.switch_off, switchDrawable(currentTab(other, SettingActivity.class)));
	}

	@Test
	public void logOutStopsDownloadsAndClosesEveryScreen() {
		SettingActivity settings = openSettings();
		DownloadFile paused = new DownloadFile(app);
		// A file in state 2 is added; logout must reset it to 0 and empty the download task.
		paused.setState(2);
		service.get().addDownloadFile(paused);
		settings.findViewById(R.id.btnExitSetting).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出登录?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, paused.getState());
		assertTrue(GlobalModel.getInstance().getDownloadTask().getFiles().isEmpty());
		assertTrue(settings.isFinishing() && main.isFinishing());
		follow(settings, AreaActivity.class);
	}

	@Test
	public void feedbackReachesServer() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.layout3).performClick();
		SendMsgActivity send = follow(settings, SendMsgActivity.class);
		EditText field = (EditText) send.findViewById(R.id.ed_msg);
		field.setText("课件能否增加字幕？");
		send.findViewById(R.id.btn_submit).performClick();
		waitFor(send::isFinishing);
		assertEquals(List.of("课件能否增加字幕？"), server.getSuggestions());
		assertEquals("", field.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交成功"));
	}

	@Test
	public void emptyFeedbackRefusedAndFailedSendKeepsText() {
		SendMsgActivity send = Robolectric.buildActivity(SendMsgActivity.class).setup().get();
		EditText field = (EditText) send.findViewById(R.id.ed_msg);
		field.setText("  ");
		send.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填写留言信息...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// From here the send is expected to fail: the text is kept, the screen stays open and the
		// server records nothing.
		System.setProperty("http.proxyPort", "1");
		field.setText("意见");
		send.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("意见", field.getText().toString());
		assertFalse(send.isFinishing());
		assertTrue(server.getSuggestions().isEmpty());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
		// The server now offers versionCode 2 named 1.1, so the area picker's check asks to
		// update.
		server.setLatestVersion(2, "1.1");
		AreaActivity area = openAreaPicker();
		waitForDialog("发现新版本1.1,是否更新?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
		// The installer intent is started only after the download, by which point the bar reads
		// 100 and the progress dialog is gone.
		waitFor(() -> shadowOf(area).peekNextStartedActivity() != null);
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
		Intent install = shadowOf(area).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be a readable zip whose version properties carry versionCode=2.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
			assertTrue(new String(apk.getInputStream(apk.getEntry("assets/version.properties")).readAllBytes()).contains("versionCode=2"));
		}
	}
}
