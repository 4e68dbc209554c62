/*
 * Shows a six-page swipeable introduction. Each page is built from the same layout and filled with
 * the image and the two texts at the same index of three parallel arrays. onCreate builds all
 * pages and one indicator dot per page, then hands the prebuilt pages to a ViewPager adapter. The
 * page-change listener keeps the dots in step through markDot. Tapping the last page opens the
 * area picker and finishes this screen.
 */
package com.allenex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 第一次使用时的介绍页面，点击最后一页进入区域选择
 */
public class IntroduceActivity extends Activity {

	/**
	 * The three arrays are read together by index, so they must keep the same length and order;
	 * IMAGES.length also sizes the dot array and the page count.
	 */
	private static final int[] IMAGES = { R.drawable.help1, R.drawable.help2,
			R.drawable.help3, R.drawable.help4, R.drawable.help5, R.drawable.help6 };
	private static final int[] BIGTEXTS = { R.string.help1big, R.string.help2big,
			R.string.help3big, R.string.help4big, R.string.help5big, R.string.help6big };
	private static final int[] SMALLTEXTS = { R.string.help1small, R.string.help2small,
			R.string.help3small, R.string.help4small, R.string.help5small,
			R.string.help6small };

	/**
	 * Pages are created once here and reused by the adapter, never inflated per position.
	 */
	private List<View> mPages = new ArrayList<View>();
	private ImageView[] mDots = new ImageView[IMAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introduce);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout dotGroup = (LinearLayout) findViewById(R.id.mybottomviewgroup);
		for (int i = 0; i < IMAGES.length; i++) {
			// Inflated with a null parent because the adapter attaches the page to the pager
			// later, in instantiateItem.
			View page = inflater.inflate(R.layout.introduce_view, null);
			((ImageView) page.findViewById(R.id.image2)).setImageResource(IMAGES[i]);
			((TextView) page.findViewById(R.id.helpbigtext)).setText(BIGTEXTS[i]);
			((TextView) page.findViewById(R.id.helpsmalltext)).setText(SMALLTEXTS[i]);
			mPages.add(page);
			// Dots start as bare ImageViews; markDot gives each its image, so they stay blank
			// until it first runs.
			mDots[i] = new ImageView(this);
			dotGroup.addView(mDots[i]);
		}
		// 最后一页点击进入区域选择
		mPages.get(IMAGES.length - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(IntroduceActivity.this, AreaActivity.class));
				// Finishing removes the introduction from the back stack, so back from the area
				// picker does not return here.
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.myviewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This matches because instantiateItem returns the page View itself as its key
				// object.
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(mPages.get(position));
				// The returned page doubles as the key that isViewFromObject compares against.
				return mPages.get(position);
			}

			// Removes the page from the pager but keeps it in mPages, so it can be added back when
			// the user swipes to it again.
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(mPages.get(position));
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
		// No page-change event fires for the initial page, so the first dot is marked here; with
		// six pages, dot 0 gets the focused image and dots 1 to 5 get the unfocused one.
		markDot(0);
	}

	/**
	 * 标记当前页的圆点
	 */
	private void markDot(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}
}
