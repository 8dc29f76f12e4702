/*
 * Stand-in for the looping banner pager of the cycleviewpager widget (served by no registry),
 * written from the app's calls; not the library.
 *
 * The app's adapter supplies one page per ad (n pages). The pager shows them at positions 1..n
 * between two fake ends, 0 showing ad n - 1 and n + 1 showing ad 0, and jumps back into 1..n
 * without animation once a scroll settles on an end, so paging never runs out either way.
 * Positions seen through getCurrentItem and setCurrentItem are these pager positions (so ad i is
 * setCurrentItem(i + 1)), while the page change listener is told the 0-based ad index. Setting an
 * adapter shows ad 0. A tap (down and up without moving past the touch slop) calls the single
 * touch listener, and the timer advances one page every 4 seconds while it runs.
 */
package com.vane.widget.cycleviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class CycleViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private static final long TIMER_INTERVAL = 4000;

	/** The app's adapter, one page per ad. */
	private PagerAdapter pagerAdapter;

	private OnPageChangeListener onPageChangeListener;

	private OnSingleTouchListener onSingleTouchListener;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final int touchSlop;

	private float downX;

	private float downY;

	private boolean isTap;

	private final Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
				moveOffFakePage();
				setCurrentItem(getCurrentItem() + 1, true);
			}
			handler.postDelayed(this, TIMER_INTERVAL);
		}
	};

	public CycleViewPager(Context context) {
		this(context, null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		super.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(toAdIndex(position, pagerAdapter.getCount()));
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(toAdIndex(position, pagerAdapter.getCount()),
							positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE) {
					moveOffFakePage();
				}
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * Pager position 0 is ad count - 1, positions 1..count are ads 0..count - 1, and count + 1 is
	 * ad 0.
	 */
	private static int toAdIndex(int position, int count) {
		return count == 0 ? position : (position - 1 + count) % count;
	}

	private void moveOffFakePage() {
		int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();
		if (count == 0) {
			return;
		}
		if (getCurrentItem() == 0) {
			setCurrentItem(count, false);
		} else if (getCurrentItem() == count + 1) {
			setCurrentItem(1, false);
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		pagerAdapter = adapter;
		super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
		setCurrentItem(1, false);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		onSingleTouchListener = listener;
	}

	public void startTimer() {
		handler.removeCallbacks(timerTask);
		handler.postDelayed(timerTask, TIMER_INTERVAL);
	}

	public void stopTimer() {
		handler.removeCallbacks(timerTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				isTap = true;
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
					isTap = false;
				}
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && isTap && onSingleTouchListener != null) {
					onSingleTouchListener.onSingleTouch();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				isTap = false;
				break;
		}
		return handled;
	}

	/**
	 * Shows the app's pages at count + 2 pager positions, handing the app the ad index.
	 */
	private static class LoopAdapter extends PagerAdapter {

		private final PagerAdapter adapter;

		LoopAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			int count = adapter.getCount();
			return count == 0 ? 0 : count + 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return adapter.instantiateItem(container, toAdIndex(position, adapter.getCount()));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			adapter.destroyItem(container, toAdIndex(position, adapter.getCount()), object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}
	}
}
