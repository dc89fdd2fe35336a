package com.bradano.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child is a header that folds away when the content below is
 * dragged up, and opens again when it is dragged down while the content is at its top (the
 * listener says when: giveUpTouchEvent returns true). A released header snaps fully open or
 * closed.
 */
public class StickyLayout extends LinearLayout {

	public interface OnGiveUpTouchEventListener {
		boolean giveUpTouchEvent(MotionEvent event);
	}

	private static final int SETTLE_DURATION = 300;

	private OnGiveUpTouchEventListener mGiveUpTouchEventListener;
	private int mOriginalHeaderHeight = 0;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	private ValueAnimator mAnimator;

	public StickyLayout(Context context) {
		super(context);
		init(context);
	}

	public StickyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnGiveUpTouchEventListener(OnGiveUpTouchEventListener l) {
		mGiveUpTouchEventListener = l;
	}

	private View getHeader() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/**
	 * The full height of the header. Before the first layout the header is measured here.
	 */
	public int getHeaderHeight() {
		View header = getHeader();
		if (header == null) {
			return 0;
		}
		if (mOriginalHeaderHeight <= 0) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			int width = getWidth() > 0 ? getWidth() : getResources()
					.getDisplayMetrics().widthPixels;
			int widthSpec = getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
					lp.width);
			int heightSpec = getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
					lp.height);
			header.measure(widthSpec, heightSpec);
			mOriginalHeaderHeight = header.getMeasuredHeight();
		}
		return mOriginalHeaderHeight;
	}

	private int getCurrentHeaderHeight() {
		View header = getHeader();
		if (header == null) {
			return 0;
		}
		int height = header.getLayoutParams().height;
		return height >= 0 ? height : header.getHeight();
	}

	private void setHeaderHeight(int height) {
		View header = getHeader();
		if (header == null) {
			return;
		}
		int max = getHeaderHeight();
		if (height < 0) {
			height = 0;
		} else if (height > max) {
			height = max;
		}
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	/**
	 * Moves the header height from from to to (pixels) in duration milliseconds.
	 */
	public void smoothSetHeaderHeight(int from, int to, long duration) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		getHeaderHeight();
		mAnimator = ValueAnimator.ofInt(from, to);
		mAnimator.setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastY = mDownY;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				int height = getCurrentHeaderHeight();
				boolean fold = dy < 0 && height > 0;
				boolean open = dy > 0
						&& height < getHeaderHeight()
						&& (mGiveUpTouchEventListener == null || mGiveUpTouchEventListener
								.giveUpTouchEvent(ev));
				if (fold || open) {
					if (mAnimator != null) {
						mAnimator.cancel();
					}
					mLastY = ev.getY();
					return true;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(getCurrentHeaderHeight() + (int) (ev.getY() - mLastY));
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int height = getCurrentHeaderHeight();
			int full = getHeaderHeight();
			smoothSetHeaderHeight(height, height > full / 2 ? full : 0,
					SETTLE_DURATION);
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
