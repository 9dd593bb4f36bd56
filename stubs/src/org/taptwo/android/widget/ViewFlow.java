/*
 * Stand-in for the ViewFlow widget library: ViewFlow, a horizontal pager that shows one view of
 * its adapter at a time, full width. A horizontal drag moves between the views and a release
 * snaps to the nearest one (or the next one in the direction of a fling). It rebuilds its views
 * when the adapter reports a change, keeps an attached CircleFlowIndicator up to date and tells
 * a ViewSwitchListener when another view is shown.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ViewFlow extends ViewGroup {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private static final int SNAP_DURATION = 300;

	private Adapter adapter = null;
	private CircleFlowIndicator indicator = null;
	private ViewSwitchListener viewSwitchListener = null;
	private int currentPosition = 0;

	private final Scroller scroller;
	private VelocityTracker velocityTracker = null;
	private final int touchSlop;
	private final int minFlingVelocity;
	private float downX;
	private float downY;
	private float lastMotionX;
	private boolean dragging = false;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reloadViews();
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(Adapter newAdapter) {
		adapter = newAdapter;
		// An adapter set earlier stays registered with this observer in this stub, whereas the
		// library unregisters the old adapter's observer first.
		adapter.registerDataSetObserver(dataSetObserver);
		reloadViews();
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	/**
	 * The adapter position of the view shown; 0 when the adapter is empty.
	 */
	public int getSelectedItemPosition() {
		return currentPosition;
	}

	int getViewsCount() {
		return getChildCount();
	}

	/**
	 * In this stub every adapter view is built and kept as a child at once, whereas the library
	 * loads only a side buffer of views around the current one.
	 */
	private void reloadViews() {
		List<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = (i < oldViews.size()) ? oldViews.get(i) : null;
			View child = adapter.getView(i, convertView, this);
			addViewInLayout(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT), true);
		}
		if (currentPosition >= count) {
			currentPosition = Math.max(0, count - 1);
		}
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	/**
	 * The width is the parent's and the height is the one set in the layout params; the views are
	 * given the same size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any width mode is accepted in this stub, whereas the library's ViewFlow throws an
		// IllegalStateException unless the width is measured EXACTLY.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(0, heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (scroller.isFinished() && !dragging) {
			scrollTo(currentPosition * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			// A drag that starts while a snap is still running takes over at once.
			dragging = !scroller.isFinished();
			if (dragging) {
				scroller.abortAnimation();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfHorizontal(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			releaseVelocityTracker();
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				startDragIfHorizontal(ev);
			}
			if (dragging) {
				float x = ev.getX();
				int maxScroll = (getChildCount() - 1) * getWidth();
				int newScroll = getScrollX() + (int) (lastMotionX - x);
				lastMotionX = x;
				scrollTo(Math.max(0, Math.min(maxScroll, newScroll)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				int width = getWidth();
				int target;
				velocityTracker.computeCurrentVelocity(1000);
				float velocityX = velocityTracker.getXVelocity();
				if (velocityX > minFlingVelocity) {
					target = getScrollX() / width;
				} else if (velocityX < -minFlingVelocity) {
					target = getScrollX() / width + 1;
				} else {
					target = (getScrollX() + width / 2) / width;
				}
				snapToPosition(target);
			}
			dragging = false;
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				snapToPosition((getScrollX() + getWidth() / 2) / getWidth());
			}
			dragging = false;
			releaseVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void startDragIfHorizontal(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy) {
			dragging = true;
			lastMotionX = ev.getX();
		}
	}

	private void snapToPosition(int position) {
		int target = Math.max(0, Math.min(getChildCount() - 1, position));
		int dx = target * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
		invalidate();
		if (target != currentPosition) {
			currentPosition = target;
			if (viewSwitchListener != null) {
				viewSwitchListener.onSwitched(getChildAt(target), target);
			}
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
