package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void refusesBlankUserNameThenBlankPassword() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText username = (EditText) activity.findViewById(R.id.et_username);
		assertNotNull(activity.findViewById(R.id.et_password));

		username.setText("  ");
		activity.findViewById(R.id.login_button).performClick();
		assertEquals("请输入手机名/用户名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		username.setText("demo");
		activity.findViewById(R.id.login_button).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请输入登录密码", shadowOf(alert).getMessage().toString());
		assertTrue(alert.isShowing());
	}
}
