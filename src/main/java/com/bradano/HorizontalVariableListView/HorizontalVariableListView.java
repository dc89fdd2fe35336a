package com.bradano.HorizontalVariableListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: the adapter's rows side by side in a sideways scrolling strip, rebuilt when
 * the adapter's data changes. Rows keep their own width; setEdgeGravityY places them vertically.
 * The rows handle their own clicks; a tapped row is also marked selected (View.setSelected)
 * and the one before is unmarked (SelectionMode.Single, the one mode).
 */
public class HorizontalVariableListView extends HorizontalScrollView {

	public static enum SelectionMode {
		Single
	}

	/**
	 * The one child a HorizontalScrollView allows; every row lives in this horizontal strip.
	 */
	private LinearLayout container;
	private ListAdapter adapter;
	private SelectionMode selectionMode = SelectionMode.Single;
	private int edgeGravityY = Gravity.TOP;
	/**
	 * How far a finger may move, in pixels and scaled for screen density, and still count as a
	 * tap.
	 */
	private int touchSlop;
	private float downX;
	private float downY;

	/**
	 * Any change or invalidation rebuilds every row from scratch, which also drops the selection.
	 */
	private DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public HorizontalVariableListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalVariableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalVariableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to at least the view's width when the rows together are narrower.
		setFillViewport(true);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(edgeGravityY);
		// Width wraps so the strip grows with its rows and can scroll. Height matches so vertical
		// gravity has room to act.
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Unregisters from the old adapter first, so its later changes no longer rebuild this list. A
	 * null adapter leaves the strip empty, and scrolling returns to the start.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		fillRows();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setSelectionMode(SelectionMode mode) {
		selectionMode = mode;
	}

	/**
	 * Vertical place of the rows in the strip (Gravity.TOP, CENTER or BOTTOM).
	 */
	public void setEdgeGravityY(int gravity) {
		// Horizontal bits are dropped: Gravity.CENTER keeps CENTER_VERTICAL, and LEFT|BOTTOM keeps
		// BOTTOM.
		edgeGravityY = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (edgeGravityY == 0 && (gravity & Gravity.CENTER) == Gravity.CENTER) {
			edgeGravityY = Gravity.CENTER_VERTICAL;
		}
		container.setGravity(edgeGravityY);
		// Rows already shown are updated here; rows built later take edgeGravityY in fillRows.
		for (int i = 0; i < container.getChildCount(); i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container
					.getChildAt(i).getLayoutParams();
			lp.gravity = edgeGravityY;
		}
		container.requestLayout();
	}

	/**
	 * Sets the over-scroll mode; the context is the screen the list is on.
	 */
	public void setOverScrollMode(int mode, Context context) {
		setOverScrollMode(mode);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This runs before children and scroll handling see the event, so a tap is noticed even
		// when the row consumes the click. The event always goes on to super, so rows still click
		// and the strip still scrolls.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// a tap (not a drag) selects the row under the finger
			if (Math.abs(ev.getX() - downX) < touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				// Touch x is relative to the view; adding the scroll offset gives strip
				// coordinates. Scrolled by 300 with a touch at x=50, the strip x is 350.
				selectRowAt((int) ev.getX() + getScrollX());
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void selectRowAt(int x) {
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			// The range is half-open, so at most one row is selected. A tap on a gap or past the
			// last row unselects all of them.
			row.setSelected(x >= row.getLeft() && x < row.getRight());
		}
	}

	private void fillRows() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView means nothing is recycled; every row is built anew.
			View row = adapter.getView(i, null, container);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Only the row's own width and height carry over; margins do not. Without params the
			// row wraps its content.
			ViewGroup.LayoutParams old = row.getLayoutParams();
			if (old != null) {
				lp.width = old.width;
				lp.height = old.height;
			}
			lp.gravity = edgeGravityY;
			container.addView(row, lp);
		}
	}
}
