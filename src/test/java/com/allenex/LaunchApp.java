/*
 * Runs the app's launch path as a test and prints what the area picker shows, one visible text per
 * line. It waits through the splash, pages to the last intro page, taps it, and then dumps the
 * window once the area list has rows.
 */
package com.allenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.allenex.activity.AreaActivity;
import com.allenex.activity.IntroduceActivity;
import com.allenex.activity.R;
import com.allenex.activity.WELCOMEActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start under Robolectric, its host here: `mvn -q test -Dtest=LaunchApp`. Launches the
 * splash as the launcher would, follows it through the intro to the area picker and prints the
 * texts on screen.
 */
public class LaunchApp extends AppTestBase {

	@Test
	public void launch() {
		WELCOMEActivity splash = Robolectric.buildActivity(WELCOMEActivity.class).setup().get();
		// Advances the main looper's clock by 2 seconds, so the splash's timed messages run before
		// follow looks for the intro.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		IntroduceActivity intro = follow(splash, IntroduceActivity.class);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.myviewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// The idle lays out the last page, so it exists as the pager's last child and can be
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		AreaActivity area = follow(intro, AreaActivity.class);
		ExpandableListView list = (ExpandableListView) area.findViewById(R.id.arealist);
		// The areas load asynchronously. Printing waits for the adapter and at least one laid-out
		// row.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
		print(area);
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped along with its whole subtree, and empty texts are
		// never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
