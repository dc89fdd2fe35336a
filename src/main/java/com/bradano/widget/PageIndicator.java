/*
 * Dot size and spacing come from the screen density, and the dots are drawn in onDraw from the
 * attached pager's adapter count. setViewPager registers this view as the pager's page-change
 * listener, so onPageSelected moves the red dot. notifyDataSetChanged re-measures the view for a
 * new page count. With no pager, no adapter, or just one page, nothing is drawn.
 */
package com.bradano.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled red.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int currentPage = 0;
	private float radius;
	private float gap;
	private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PageIndicator(Context context) {
		super(context);
		init();
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		radius = 3.5f * density;
		gap = 8 * density;
		normalPaint.setColor(Color.parseColor("#CCFFFFFF"));
		selectedPaint.setColor(Color.parseColor("#FF4630"));
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// setOnPageChangeListener replaces any listener already set on the pager.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	/**
	 * Reads the page count again, after the pager's adapter changed.
	 */
	public void notifyDataSetChanged() {
		if (viewPager != null) {
			currentPage = viewPager.getCurrentItem();
		}
		requestLayout();
		invalidate();
	}

	private int getCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// For 3 pages at density 2 (radius 7, gap 16), the width is 3·14 + 2·16 + 1 = 75 px plus
		// padding. The +1 makes up for the int truncation.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2
				* radius + (count > 0 ? (count - 1) * gap : 0) + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		// A single dot would carry no information, so zero or one page draws nothing.
		if (count <= 1) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * gap;
		// the dots are centred in the view
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x, y, radius, i == currentPage ? selectedPaint
					: normalPaint);
			// Advances one dot diameter plus one gap.
			x += 2 * radius + gap;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Redraws only; the page count and size do not change here.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
