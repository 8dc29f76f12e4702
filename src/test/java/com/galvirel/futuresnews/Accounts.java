package com.galvirel.futuresnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/** Fresh users on the stand-in server, and small UI helpers for the account tests. */
final class Accounts {
	private static long next = 1377_0000_000L + (System.nanoTime() / 1000) % 9_000_000L;

	private Accounts() {
	}

	/** A mobile number (and user name "u" + it) no other test of this JVM uses. */
	static synchronized String nextMobile() {
		return String.valueOf(next++);
	}

	/** Registers a fresh user through the app's own requests; returns {username, mobile}. */
	static String[] register(String password) throws Exception {
		String mobile = nextMobile();
		String name = "u" + mobile;
		call(h -> HttpCommunicationUtil.getMobileCheckcode(mobile, "register", "", h));
		String code = TestServer.start().lastCode(mobile);
		JSONObject r = call(h -> HttpCommunicationUtil.registUser(mobile, code, password, name, "测试", "保守型", "110", h));
		if (r.optInt("response") != 200) {
			throw new AssertionError(r.toString());
		}
		return new String[] {name, mobile};
	}

	/** Logs in through the app's request and sets the login state the screens read. */
	static void login(String name, String password) throws Exception {
		JSONObject r = call(h -> HttpCommunicationUtil.loginUser(name, password, h));
		UserCommonDataManager.getInstance().setUserLogin(true);
		UserCommonDataManager.getInstance().setUsername(name);
		UserCommonDataManager.getInstance().setHashcode(r.getJSONObject("data").getString("hash"));
	}

	static void logout() {
		UserCommonDataManager.getInstance().setUserLogin(false);
		UserCommonDataManager.getInstance().setUsername(null);
		UserCommonDataManager.getInstance().setHashcode(null);
	}

	interface Request {
		void send(JsonHttpResponseHandler handler);
	}

	static JSONObject call(Request request) throws Exception {
		TestServer.start();
		JSONObject[] reply = new JSONObject[1];
		request.send(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				reply[0] = response;
			}
		});
		TestServer.await("reply", () -> reply[0] != null);
		return reply[0];
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Clicks, waits until the reply shows an alert or finishes the screen, and returns the alert. */
	static String reply(Activity a, int id) throws Exception {
		ShadowAlertDialog.reset();
		a.findViewById(id).performClick();
		TestServer.await("reply", () -> a.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null : alert();
	}
}
