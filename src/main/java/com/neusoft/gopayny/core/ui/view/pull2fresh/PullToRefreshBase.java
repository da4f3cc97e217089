/*
 * Stacks a header, the wrapped view and a footer vertically and turns vertical drags into refresh
 * calls. onInterceptTouchEvent leaves touches to the child until startPull sees a move past the
 * touch slop, in a direction the mode allows, at the matching edge. From then on onTouchEvent
 * relabels the indicator, and a release past the threshold calls refresh. refresh sets a flag that
 * only onRefreshComplete clears, and while it is set the child loses touches unless scrolling
 * while refreshing is enabled.
 */
package com.neusoft.gopayny.core.ui.view.pull2fresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view T. Dragging down at its top past a threshold refreshes, dragging up at
 * its end loads more, as the mode allows; an indicator above or below shows the drag and stays
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	/**
	 * This is 60 dp in pixels, so on a density-3 screen a release must land at least 180 px from
	 * the down point.
	 */
	private final float threshold;

	private Mode mode = Mode.PULL_FROM_START;
	private boolean scrollingWhileRefreshingEnabled;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	/**
	 * Set only by refresh and cleared only by onRefreshComplete; while it is true, onTouchEvent
	 * consumes touches without acting on them.
	 */
	private boolean refreshing;
	/**
	 * Y of the last ACTION_DOWN. Every drag distance is measured from this point, not from the
	 * previous move.
	 */
	private float initialY;
	/** The header or the footer while a drag goes on, else null. */
	private TextView pullingIndicator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = 60 * getResources().getDisplayMetrics().density;
		headerView = createIndicator(context);
		refreshableView = createRefreshableView(context, attrs);
		footerView = createIndicator(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 lets the wrapped view fill whatever space the visible indicators
		// leave, so a shown header pushes it down instead of overlapping it.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView createIndicator(Context context) {
		TextView indicator = new TextView(context);
		indicator.setGravity(Gravity.CENTER);
		// This padding is in raw pixels, not dp.
		indicator.setPadding(0, 24, 0, 24);
		indicator.setVisibility(GONE);
		return indicator;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether T shows its start, so that a drag down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether T shows its end, so that a drag up may begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		this.scrollingWhileRefreshingEnabled = enabled;
	}

	/**
	 * Setting either listener kind clears the other, so refresh calls at most one of them.
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerView.setVisibility(GONE);
		footerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			// With scrolling enabled, this returns false and every touch goes to the child for as
			// long as the refresh lasts.
			return !scrollingWhileRefreshingEnabled;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initialY = event.getY();
			pullingIndicator = null;
			// The down is left to the child so that its taps and scrolls still work; only a later
			// move can be intercepted.
			return false;
		}
		// Once startPull accepts a move, returning true routes the rest of the gesture to
		// onTouchEvent. pullingIndicator is already set at that point, and initialY still holds
		// the down point.
		return event.getAction() == MotionEvent.ACTION_MOVE && startPull(event.getY() - initialY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return true;
		}
		float dy = event.getY() - initialY;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initialY = event.getY();
				pullingIndicator = null;
				break;
			case MotionEvent.ACTION_MOVE:
				// After startPull succeeds pullingIndicator is non-null, so it can be used safely
				// inside. A move that stays within the slop changes nothing.
				if (null != pullingIndicator || startPull(dy)) {
					boolean fromStart = pullingIndicator == headerView;
					// With a threshold of 180 px, a header drag at dy 200 shows the release label
					// and one at dy 100 shows the pull label; a footer drag measures -dy instead.
					boolean past = (fromStart ? dy : -dy) >= threshold;
					pullingIndicator.setText(fromStart ? (past ? "松开刷新" : "下拉刷新") : (past ? "松开加载更多" : "上拉加载更多"));
				}
				break;
			case MotionEvent.ACTION_UP:
				// The release must be past the threshold in the direction the drag started. A
				// header drag that moved back above the down point falls to onRefreshComplete,
				// which hides the indicator.
				if (null != pullingIndicator && (pullingIndicator == headerView ? dy : -dy) >= threshold) {
					refresh(pullingIndicator == headerView);
				} else {
					onRefreshComplete();
				}
				pullingIndicator = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				pullingIndicator = null;
				break;
			default:
				break;
		}
		return true;
	}

	private boolean startPull(float dy) {
		// The first move beyond the slop fixes the direction. Down needs the start of T visible
		// and a mode other than PULL_FROM_END; up needs the end visible and a mode other than
		// PULL_FROM_START. BOTH allows either.
		if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
			pullingIndicator = headerView;
		} else if (dy < -touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
			pullingIndicator = footerView;
		} else {
			return false;
		}
		pullingIndicator.setVisibility(VISIBLE);
		return true;
	}

	private void refresh(boolean fromStart) {
		// This stays true until some caller invokes onRefreshComplete, whether or not a listener
		// is set.
		refreshing = true;
		(fromStart ? headerView : footerView).setText("正在加载…");
		// A plain OnRefreshListener gets both directions through onRefresh, while
		// OnRefreshListener2 gets down and up as separate calls.
		if (null != onRefreshListener) {
			onRefreshListener.onRefresh(this);
		} else if (null != onRefreshListener2 && fromStart) {
			onRefreshListener2.onPullDownToRefresh(this);
		} else if (null != onRefreshListener2) {
			onRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
