/*
 * Builds one equal-width TextView tab per adapter page and draws a bar under the tab of the
 * pager's current item. setViewPager wires both directions: tapping a tab selects its page, and a
 * page change invalidates the strip so that onDraw moves the bar.
 */
package com.selrerex.siirimtech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// A tab strip: one tab per page title of a ViewPager, the current tab marked by an indicator
public class PagerSlidingTabStrip extends LinearLayout {

	private ViewPager pager;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default; without this call the indicator would never be
		// drawn.
		setWillNotDraw(false);
		// Three density-independent pixels in screen pixels, for example 6 at density 2.0, cut to
		// an int.
		indicatorHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
	}

	/**
	 * The pager's adapter must be set first. Calling this again rebuilds every tab, and
	 * setOnPageChangeListener replaces any listener set on the pager earlier.
	 */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 shares the width equally, so three tabs on a 900 px strip
			// get 300 px each.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				invalidate();
			}
		});
	}

	public void setIndicatorColor(int color) {
		// Until this is called, the paint keeps its default black.
		indicatorPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager != null && getChildCount() > 0) {
			// Relies on one tab per page, so the current item index is also the child index.
			View tab = getChildAt(pager.getCurrentItem());
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight,
					tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
