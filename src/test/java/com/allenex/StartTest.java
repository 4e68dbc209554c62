package com.allenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import com.allenex.activity.AreaActivity;
import com.allenex.activity.IntroduceActivity;
import com.allenex.activity.R;
import com.allenex.activity.WELCOMEActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: splash, intro pages, area picker. */
public class StartTest extends AppTestBase {

	private WELCOMEActivity splash() {
		WELCOMEActivity splash = Robolectric.buildActivity(WELCOMEActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstLaunchShowsIntroThenAreaPicker() {
		IntroduceActivity intro = follow(splash(), IntroduceActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) intro.findViewById(R.id.myviewpager);
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		AreaActivity area = follow(intro, AreaActivity.class);
		assertTrue(intro.isFinishing());
		ExpandableListView list = (ExpandableListView) area.findViewById(R.id.arealist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
	}

	@Test
	public void laterLaunchGoesStraightToAreaPicker() {
		follow(splash(), IntroduceActivity.class);
		follow(splash(), AreaActivity.class);
	}
}
