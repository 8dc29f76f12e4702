/*
 * Robolectric tests that drive LoginActivity and the two password-recovery screens by typing into
 * their fields and clicking their buttons, then check the alerts, toasts, result codes, the stored
 * user and the posted login events. A shared LoginEvents recorder is registered only by the tests
 * that inspect events. tearDown unregisters it and calls Accounts.logout(), so the next test
 * starts with no signed-in user. Tests that send requests call TestServer.start() before the click
 * that needs a reply. The server-failure test puts its clicks inside TestServer.whileFailing, and
 * the error messages it expects show that each request fails there.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.eventbus.UserLoginEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Records the login events the app posts. */
	public static class LoginEvents {
		/**
		 * Keeps each event's isSucceeded() value in arrival order, so a test can compare the whole
		 * list as a string: "[true]" means exactly one successful login and nothing else.
		 */
		public final List<Boolean> got = new ArrayList<Boolean>();

		/**
		 * Receives UserLoginEvent only while this recorder is registered through EventBusWrapper;
		 * tests that never register expect nothing here.
		 */
		public void onEventMainThread(UserLoginEvent event) {
			got.add(event.isSucceeded());
		}
	}

	/**
	 * JUnit 4 makes a new test instance for each test method, so each test gets an empty list and
	 * nothing carries over from an earlier test.
	 */
	private final LoginEvents events = new LoginEvents();

	@After
	public void tearDown() {
		// Runs after every test, including those that never registered, and clears the login so no
		// test inherits a signed-in user.
		EventBusWrapper.unregister(events);
		Accounts.logout();
		TestServer.closeWindows();
	}

	private static LoginActivity open() {
		// setup() runs the activity through create, start and resume, so its views exist and
		// respond to clicks as soon as this returns.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Types the name and password and taps 登录, then waits for the reply. */
	private static LoginActivity logIn(LoginActivity activity, String name, String password) throws Exception {
		// The server is started before typing so the click has something to answer it; the same
		// activity is returned so callers can check its state once the reply is handled.
		TestServer.start();
		Accounts.type(activity, R.id.et_username, name);
		Accounts.type(activity, R.id.et_password, password);
		Accounts.reply(activity, R.id.login_button);
		return activity;
	}

	@Test
	public void refusesBlankUserNameThenBlankPassword() {
		LoginActivity activity = open();
		EditText username = (EditText) activity.findViewById(R.id.et_username);
		assertNotNull(activity.findViewById(R.id.et_password));

		// A name of spaces only counts as blank, so the first click must stop at the user-name
		// message before the password is checked.
		username.setText("  ");
		activity.findViewById(R.id.login_button).performClick();
		assertEquals("请输入手机名/用户名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With a name present but the password still empty, the second click gets the password
		// message, and the dialog still showing means the login went no further.
		username.setText("demo");
		activity.findViewById(R.id.login_button).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入登录密码", shadowOf(alert).getMessage().toString());
		assertTrue(alert.isShowing());
	}

	@Test
	public void loginStoresTheUserPostsTheEventAndPrefillsNextTime() throws Exception {
		EventBusWrapper.register(events);
		LoginActivity activity = logIn(open(), "demo", "demo123");

		assertTrue(activity.isFinishing());
		// Result code 1 is what a successful login hands back to its caller; MainScreenTest
		// delivers code 1 to MainActivity as "logged in".
		assertEquals(1, shadowOf(activity).getResultCode());
		UserCommonDataManager user = UserCommonDataManager.getInstance();
		assertTrue(user.isUserLogin());
		assertEquals("demo", user.getUsername());
		// Any non-empty hashcode is accepted; the test checks only that the login stored one.
		assertTrue(user.getHashcode().length() > 0);
		// Exactly one event, and a successful one: a second or a failed post would change the
		// string.
		assertEquals("[true]", events.got.toString());

		// only the name is kept for the next time, not the password
		assertFalse(activity.getSharedPreferences("7hcn_app_preference", Context.MODE_PRIVATE).contains("previous_password"));
		// A fresh LoginActivity fills the name field from what the earlier login remembered and
		// leaves the password empty.
		LoginActivity again = open();
		assertEquals("demo", ((TextView) again.findViewById(R.id.et_username)).getText().toString());
		assertEquals("", ((TextView) again.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		EventBusWrapper.register(events);
		LoginActivity activity = logIn(open(), "demo", "wrong");

		// A refused login shows the alert, keeps the screen open, stores no user and posts exactly
		// one failed event.
		assertEquals("无法登录，请检查用户名及密码", Accounts.alert());
		assertFalse(activity.isFinishing());
		assertFalse(UserCommonDataManager.getInstance().isUserLogin());
		assertEquals("[false]", events.got.toString());
	}

	@Test
	public void serverFailureIsReportedByLoginAndBothRecoverySteps() throws Exception {
		// All three screens are filled with usable input before the server starts, so when each
		// click fails the cause is the server and not the input; step 2 is built without an
		// intent, so it carries no user name.
		LoginActivity activity = open();
		Accounts.type(activity, R.id.et_username, "demo");
		Accounts.type(activity, R.id.et_password, "demo123");
		FindPasswordActivity step1 = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		Accounts.type(step1, R.id.et_username, "demo");
		Accounts.type(step1, R.id.et_phonenumber, "13800000000");
		Accounts.type(step1, R.id.et_checkcode, "1234");
		FindPasswordStep2Activity step2 = Robolectric.buildActivity(FindPasswordStep2Activity.class).setup().get();
		Accounts.type(step2, R.id.et_new_password, "new456");
		Accounts.type(step2, R.id.et_confirm_password, "new456");
		TestServer.start();
		// Accounts.reply returns the message each click produces, and each screen reports the
		// failure in its own words.
		TestServer.whileFailing(() -> {
			assertEquals("无法登录，请检查用户名及密码", Accounts.reply(activity, R.id.login_button));
			assertEquals("无法检查验证码，请检查用户名及密码。", Accounts.reply(step1, R.id.next_button));
			assertEquals("连接服务器失败，请检查网络设置。", Accounts.reply(step2, R.id.next_button));
		});
		// After a failure every screen hides its wait layout and stays open.
		for (Activity a : new Activity[] {activity, step1, step2}) {
			assertEquals(View.INVISIBLE, a.findViewById(R.id.ready_wait_layout).getVisibility());
			assertFalse(a.isFinishing());
		}
		// Both next buttons are enabled again, so the user can retry.
		assertTrue(step1.findViewById(R.id.next_button).isEnabled());
		assertTrue(step2.findViewById(R.id.next_button).isEnabled());
	}

	@Test
	public void registMenuItemReturnsTwoAndCanBeHidden() {
		LoginActivity activity = open();
		// The register item finishes the screen with result code 2, which MainActivity answers by
		// offering registration, as MainScreenTest checks.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.action_regist));
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());

		// With the hide-regist extra set, onCreateOptionsMenu is called on a RoboMenu directly so
		// its items can be inspected; only the register item is hidden.
		Intent intent = new Intent().putExtra(LoginActivity.LOGINACTIVITY_PARAMS_HIDE_REGIST, true);
		LoginActivity fromArticle = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		RoboMenu menu = new RoboMenu(fromArticle);
		fromArticle.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.action_regist).isVisible());
		assertTrue(menu.findItem(R.id.action_return).isVisible());
	}

	@Test
	public void forgottenPasswordIsResetThroughBothStepsAndTheNewOneLogsIn() throws Exception {
		// Accounts.register returns the account as an array: user[0] is the user name and user[1]
		// the phone number, as the steps below use them.
		String[] user = Accounts.register("old123");
		LoginActivity login = open();
		// The forgot-password link starts step 1 for a result; that intent is reused to build each
		// step 1 screen below and to deliver step 1's result back to login.
		login.findViewById(R.id.forgot_password).performClick();
		Intent step1Intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(FindPasswordActivity.class.getName(), step1Intent.getComponent().getClassName());

		FindPasswordActivity other = Robolectric.buildActivity(FindPasswordActivity.class, step1Intent).setup().get();
		Accounts.type(other, R.id.et_phonenumber, user[1]);
		Accounts.type(other, R.id.et_username, "demo");
		// A user name that belongs to a different phone number is refused when the code is
		// requested.
		assertEquals("获取验证码错误。用户名与手机号不匹配", Accounts.reply(other, R.id.get_checkcode));

		FindPasswordActivity step1 = Robolectric.buildActivity(FindPasswordActivity.class, step1Intent).setup().get();
		Accounts.type(step1, R.id.et_phonenumber, user[1]);
		assertEquals("请输入用户名", Accounts.reply(step1, R.id.get_checkcode));
		Accounts.type(step1, R.id.et_username, user[0]);
		assertEquals("验证码已发送，请注意查收短信", Accounts.reply(step1, R.id.get_checkcode));
		// Once the code is sent, the get-code button stops taking clicks.
		assertFalse(step1.findViewById(R.id.get_checkcode).isClickable());
		// TestServer.start() returns the server, and lastCode gives the code it sent to that phone
		// number.
		String code = TestServer.start().lastCode(user[1]);

		// Picks a code certain to differ from the real one: "1111" if the real code is "0000",
		// otherwise "0000".
		Accounts.type(step1, R.id.et_checkcode, code.equals("0000") ? "1111" : "0000");
		assertEquals("验证码错误，请等待2分钟后再次获取。", Accounts.reply(step1, R.id.next_button));
		Accounts.type(step1, R.id.et_checkcode, code);
		Accounts.reply(step1, R.id.next_button);
		assertTrue(step1.isFinishing());
		assertEquals(1, shadowOf(step1).getResultCode());

		// Handing step 1's result (code 1) back to login makes login start step 2, passing the
		// user name under FINDPASSWORD1_RETURN_PARAMS_USERNAME.
		shadowOf(login).receiveResult(step1Intent, 1, shadowOf(step1).getResultIntent());
		Intent step2Intent = shadowOf(login).getNextStartedActivity();
		assertEquals(user[0], step2Intent.getStringExtra("FINDPASSWORD1_RETURN_PARAMS_USERNAME"));
		FindPasswordStep2Activity step2 = Robolectric.buildActivity(FindPasswordStep2Activity.class, step2Intent).setup().get();
		// Step 2 checks in order: new password empty, confirmation empty, then the two not
		// matching.
		assertEquals("请输入新密码。", Accounts.reply(step2, R.id.next_button));
		Accounts.type(step2, R.id.et_new_password, "new456");
		assertEquals("请再次输入新密码。", Accounts.reply(step2, R.id.next_button));
		Accounts.type(step2, R.id.et_confirm_password, "new457");
		assertEquals("两次输入密码不一致。", Accounts.reply(step2, R.id.next_button));
		// A confirmation with spaces around it is accepted as matching "new456", so the spaces
		// play no part in the comparison.
		Accounts.type(step2, R.id.et_confirm_password, " new456 ");
		Accounts.reply(step2, R.id.next_button);
		assertTrue(step2.isFinishing());
		assertEquals("密码设置成功。请再次登录。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(step2).getResultCode());

		// The old password is refused after the reset, and the new one logs in.
		logIn(open(), user[0], "old123");
		assertEquals("无法登录，请检查用户名及密码", Accounts.alert());
		assertTrue(logIn(open(), user[0], "new456").isFinishing());
	}
}
