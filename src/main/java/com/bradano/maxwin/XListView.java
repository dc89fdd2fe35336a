/*
 * The header is opened by changing its container's layout height, and the footer is lifted by
 * changing its bottom padding; the list itself is not scrolled for this. onTouchEvent drives both
 * as the finger moves and decides on release whether to call startRefresh or startLoadMore, which
 * notify the listener. mPullRefreshing and mPullLoading stay true until the caller calls
 * stopRefresh or stopLoadMore, and until then no new pull starts. The footer view is attached on
 * the first setAdapter call, not in the constructor.
 */
package com.bradano.maxwin;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradano.dianshang.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header and a load-more footer.
 * The header is the list's first header view, so item positions start at 1 for the caller's rows
 * (or after the caller's own headers). The id given to setXListViewListener comes back in
 * onRefresh and onLoadMore. Pull to refresh is on by default, load more is off.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}

	/**
	 * Shared by header and footer: normal, ready (pulled past the threshold, so release will
	 * trigger) and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	// finger movement is divided by this, so the header follows the finger slower
	private static final float OFFSET_RADIO = 1.8f;
	// how far (dp) the footer must be pulled up to load more
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Duration in milliseconds of the header's slide-back animation.
	 */
	private static final int RESET_DURATION = 250;

	private IXListViewListener mListener;
	private int mListenerId;
	/**
	 * -1 means no gesture is being tracked; it is reset on release so the next gesture starts from
	 * its own first event.
	 */
	private float mLastY = -1;

	// header
	private View mHeaderView;
	/**
	 * Its layout height is the visible header height, starting closed at whatever the layout gives
	 * it.
	 */
	private LinearLayout mHeaderContainer;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Read from the content's layout params, so the layout must give it a fixed height. Pulling
	 * past it makes release refresh, and the header is held open at this height while refreshing.
	 */
	private int mHeaderContentHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private ValueAnimator mHeaderAnimator;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps a second setAdapter call from adding the footer twice.
	 */
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = (LinearLayout) mHeaderView
				.findViewById(R.id.xlistview_header_container);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		mHeaderContentHeight = mHeaderView.findViewById(
				R.id.xlistview_header_content).getLayoutParams().height;
		// Added in initView, so it is the first header; it is passed as not selectable, so it
		// cannot be selected as a row.
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(
				R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint);
		// A tap loads more too, under the same guards as a pull in startLoadMore.
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setRefreshTime();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, after any footer the caller added before
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListener = listener;
		mListenerId = id;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh runs, the header stays open; stopRefresh closes it later.
		if (!enable && !mPullRefreshing) {
			setVisibleHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Re-enabling clears any load still marked as running, so the next pull can start one.
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
			// Drops any footer lift left from a pull.
			setFooterBottom(0);
		}
	}

	/**
	 * Shows now as the time of the last refresh.
	 */
	public void setRefreshTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		mHeaderTime.setText("上次更新：" + format.format(new Date()));
	}

	/**
	 * The caller calls this when its onRefresh work is done; otherwise it does nothing. The flag
	 * is cleared before resetHeaderHeight, so the header slides to 0, not back to its content
	 * height.
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * Unlike the header, the footer is not animated back here; onTouchEvent already reset its
	 * padding on release.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * The flag is set before the listener runs, so a stopRefresh called inside onRefresh still
	 * finds it set and closes the header.
	 */
	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListener != null) {
			mListener.onRefresh(mListenerId);
		}
	}

	private void startLoadMore() {
		// A tap and a pull cannot start two loads at once, and neither can start one while load
		// more is off.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore(mListenerId);
		}
	}

	private int getVisibleHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeaderHeight(int height) {
		// Clamped because upward moves subtract from the height.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer
				.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		// Skips repeated texts while the finger moves; setFooterState has no such check.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在刷新...");
		} else if (state == STATE_READY) {
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHint.setText("下拉刷新");
		}
		mHeaderState = state;
	}

	/**
	 * Slides the header back: to its full content while refreshing, otherwise closed.
	 */
	private void resetHeaderHeight() {
		int from = getVisibleHeaderHeight();
		int to = mPullRefreshing ? mHeaderContentHeight : 0;
		// A running slide-back is cancelled first, so two animators never set the height at once.
		if (mHeaderAnimator != null) {
			mHeaderAnimator.cancel();
		}
		// Nothing to animate, for example on a release while the header is already closed.
		if (from == to) {
			return;
		}
		mHeaderAnimator = ValueAnimator.ofInt(from, to);
		mHeaderAnimator.setDuration(RESET_DURATION);
		mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setVisibleHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		mHeaderAnimator.start();
	}

	/**
	 * The footer's pull distance is its bottom padding.
	 */
	private int getFooterBottom() {
		return mFooterView.getPaddingBottom();
	}

	private void setFooterBottom(int bottom) {
		if (bottom < 0) {
			bottom = 0;
		}
		mFooterView.setPadding(0, 0, 0, bottom);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
		} else if (state == STATE_READY) {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHint.setText("松开载入更多");
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHint.setText("查看更多");
		}
	}

	private int dip(int value) {
		// Converts dp to px, rounded. For example, 50 dp at density 2.0 gives 100.5, which
		// truncates to 100 px; at density 1.5 it gives 75 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event seen may not be ACTION_DOWN, so the tracking starts from whatever event
		// arrives.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is positive when the finger moves down. A 90 px downward move grows the
			// header by 50 px (90 / 1.8).
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves also enter this branch and shrink it back
			// toward 0.
			if (mEnablePullRefresh && !mPullRefreshing
					&& getFirstVisiblePosition() == 0
					&& (getVisibleHeaderHeight() > 0 || deltaY > 0)) {
				// the list is at its top: the pull opens the header
				if (mHeaderAnimator != null) {
					// The finger takes over from a slide-back already in progress.
					mHeaderAnimator.cancel();
				}
				setVisibleHeaderHeight(getVisibleHeaderHeight()
						+ (int) (deltaY / OFFSET_RADIO));
				// Ready only once the visible height exceeds the content height, meaning the
				// header is pulled fully open and beyond.
				setHeaderState(getVisibleHeaderHeight() > mHeaderContentHeight ? STATE_READY
						: STATE_NORMAL);
				// Keeps the list pinned at its top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottom() > 0 || deltaY < 0)) {
				// the list is at its bottom: the pull lifts the footer
				setFooterBottom(getFooterBottom() - (int) (deltaY / OFFSET_RADIO));
				// Moving up gives a negative deltaY, so subtracting it adds padding. At density 2
				// the threshold is 100 px; a 189 px upward pull adds 105 px, which passes it and
				// sets the ready state.
				setFooterState(getFooterBottom() > dip(PULL_LOAD_MORE_DELTA) ? STATE_READY
						: STATE_NORMAL);
			}
			break;
		default:
			// up or cancel
			mLastY = -1;
			// If the header was pulled past its content height, a refresh starts.
			// resetHeaderHeight then animates it to the content height, or to 0 when no refresh
			// runs.
			if (getVisibleHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getVisibleHeaderHeight() > mHeaderContentHeight) {
					// Must run before resetHeaderHeight, which reads mPullRefreshing to choose the
					// target height.
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (getFooterBottom() > 0) {
				// Compares with the same dip threshold as the move branch. Below it, the hint is
				// restored unless a load is already running.
				if (getFooterBottom() > dip(PULL_LOAD_MORE_DELTA)) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(STATE_NORMAL);
				}
				// The footer snaps back without animation.
				setFooterBottom(0);
			}
			break;
		}
		// Every event still reaches ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
