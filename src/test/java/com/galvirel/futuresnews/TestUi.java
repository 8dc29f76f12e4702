package com.galvirel.futuresnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galvirel.futuresnews.models.CategoryModel;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.time.Duration;

import org.json.JSONObject;

/** The category menus and finger gestures, for the news and article tests. */
final class TestUi {

	private TestUi() {
	}

	/** Loads the menus from the stand-in server and keeps them as the splash screen does. */
	static void loadCategories() throws Exception {
		final CategoryModel[] model = new CategoryModel[1];
		HttpCommunicationUtil.getCategory("12", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				model[0] = HttpCommunicationUtil.parseCategory(response);
			}
		});
		TestServer.await("categories", () -> model[0] != null);
		FuturesNewsApplication.getApplicationInstance().setCategoryModel(model[0]);
	}

	/** Lets the main looper run its due work, including a frame. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A short tap in the middle of the view. */
	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** Drags the list down from its top (down) or up from its end, far enough to release. */
	static void pull(PullToRefreshListView ptr, boolean down) {
		ListView lv = ptr.getRefreshableView();
		// the last row is the refresh footer, which cannot be selected
		lv.setSelection(down ? 0 : lv.getCount() - 2);
		idle();
		float y = ptr.getHeight() / 2f;
		int sign = down ? 1 : -1;
		touch(ptr, MotionEvent.ACTION_DOWN, 10, y);
		for (int step : new int[] {40, 50, 400}) {
			touch(ptr, MotionEvent.ACTION_MOVE, 10, y + sign * step);
		}
		touch(ptr, MotionEvent.ACTION_UP, 10, y + sign * 400);
	}
}
