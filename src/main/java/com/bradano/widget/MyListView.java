package com.bradano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bradano.maxwin.XListView;

/**
 * The home screen list: an XListView whose header banner (bannerView, set by the caller) keeps
 * its sideways swipes for the banner pager. Placed in a scroll view it measures all its rows.
 */
public class MyListView extends XListView {

	/**
	 * The banner header; a sideways move that starts on it is not taken by the list.
	 */
	public FrameLayout bannerView;

	private float mDownX;
	private float mDownY;
	private boolean mDownOnBanner = false;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Counts only when the banner is a direct child of this list and the down lands within
			// its vertical bounds.
			mDownOnBanner = bannerView != null && bannerView.getParent() == this
					&& mDownY >= bannerView.getTop()
					&& mDownY < bannerView.getBottom();
			break;
		case MotionEvent.ACTION_MOVE:
			// A mostly sideways move is left to the banner. A mostly vertical one goes to the
			// list. The check repeats on every move.
			if (mDownOnBanner
					&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// inside a ScrollView the height is unbounded: show every row then
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Only for an unbounded height. Bounded parents keep the normal scrolling list.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
