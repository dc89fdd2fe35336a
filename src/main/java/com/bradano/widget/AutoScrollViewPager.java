package com.bradano.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval milliseconds while auto scroll is on,
 * and goes back to the first page after the last. A finger on the pager holds it still.
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int DEFAULT_INTERVAL = 3000;

	private int interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	private boolean stoppedByTouch = false;
	/**
	 * Tied to the main looper, so page changes always run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable scrollTask = new Runnable() {

		@Override
		public void run() {
			// The task reposts itself only while auto scroll is on.
			if (!isAutoScroll) {
				return;
			}
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Time between two pages, in milliseconds.
	 */
	public void setInterval(int interval) {
		this.interval = interval > 0 ? interval : DEFAULT_INTERVAL;
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		// Removing first keeps repeated starts from queuing several tasks that would flip pages
		// faster.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		// With zero or one page nothing moves, but the task keeps rescheduling.
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			// back to the first page without sliding across all of them
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Masked so that secondary-pointer actions compare correctly.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			if (isAutoScroll) {
				// Only a touch-caused stop is undone on release. A caller's stopAutoScroll stays
				// in effect.
				stoppedByTouch = true;
				stopAutoScroll();
			}
		} else if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			if (stoppedByTouch) {
				stoppedByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// isAutoScroll is left as is, so onAttachedToWindow resumes scrolling.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			startAutoScroll();
		}
	}
}
