package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvirel.futuresnews.CommonRichTextActivity.RichTextContentType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	@After
	public void tearDown() {
		// The code button's countdown keeps posting to the main looper, so leftover windows are
		// removed before the next test builds its activity.
		TestServer.closeWindows();
	}

	/** Asks a code for the mobile with 获取验证码 and returns the one the server printed. */
	static String askCode(Activity a, String mobile) throws Exception {
		TestServer.start();
		Accounts.type(a, R.id.et_phonenumber, mobile);
		// A code is recorded by the server only once this success reply appears.
		assertEquals("验证码已发送，请注意查收短信", Accounts.reply(a, R.id.get_checknumber));
		// start() hands back the same server object, whose lastCode looks the code up by mobile.
		return TestServer.start().lastCode(mobile);
	}

	/** Fills every field of either form; the caller ticks or clears what the test needs. */
	static void fill(Activity a, String name, String mobile, String code, String password) {
		Accounts.type(a, R.id.et_username, name);
		Accounts.type(a, R.id.et_phonenumber, mobile);
		Accounts.type(a, R.id.et_checknumber, code);
		Accounts.type(a, R.id.et_password, password);
		Accounts.type(a, R.id.et_confirm_password, password);
		Accounts.type(a, R.id.et_real_username, "测试");
		Accounts.type(a, R.id.et_id_card, "110101199001010011");
		((CheckBox) a.findViewById(R.id.agreement_1_checkbox)).setChecked(true);
		((CheckBox) a.findViewById(R.id.agreement_2_checkbox)).setChecked(true);
		// Tapping a risk label toggles its box, so on a fresh form this selects type 2.
		a.findViewById(R.id.question_type2_textview).performClick();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void personalRegistersWithThePrintedCodeAndATakenNameIsRefused() throws Exception {
		RegistActivity activity = Robolectric.buildActivity(RegistActivity.class).setup().get();
		TextView getCode = (TextView) activity.findViewById(R.id.get_checknumber);
		// A seven-digit number is refused before any request, and the button stays clickable
		// because no countdown starts.
		Accounts.type(activity, R.id.et_phonenumber, "1380000");
		assertEquals("请输入正确的手机号码", Accounts.reply(activity, R.id.get_checknumber));
		assertTrue(getCode.isClickable());

		String mobile = Accounts.nextMobile();
		String code = askCode(activity, mobile);
		assertFalse(getCode.isClickable());
		// Once a code is sent, the button shows 剩余 followed by the seconds left.
		assertTrue(getCode.getText().toString().matches("剩余\\d+秒"));

		fill(activity, "u" + mobile, mobile, code, "pw1234");
		assertEquals("注册成功", Accounts.reply(activity, R.id.regist_button));
		assertTrue(activity.isFinishing());
		// The activity sets result code 1 before finishing on success.
		assertEquals(1, shadowOf(activity).getResultCode());

		RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		String other = Accounts.nextMobile();
		// A fresh mobile with a valid code means only the reused name can cause the refusal.
		fill(again, "u" + mobile, other, askCode(again, other), "pw1234");
		assertEquals("用户名已存在", Accounts.reply(again, R.id.regist_button));
		assertFalse(again.isFinishing());
		// The waiting overlay is hidden again after a refused registration.
		assertEquals(View.INVISIBLE, again.findViewById(R.id.ready_wait_layout).getVisibility());
	}

	@Test
	public void personalFormRefusesEachMissingFieldInOrderThenAWrongCode() throws Exception {
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		String mobile = Accounts.nextMobile();
		String code = askCode(a, mobile);
		// Each row holds the expected reply, the name of a field to type before pressing, and its
		// value. Presses move through the validation order one field at a time. The code row
		// deliberately uses a wrong code (1111 if the real one is 0000, else 0000), so the final
		// press fails on the server. The confirm field is first given pw12345 to trigger the
		// mismatch, then pw1234.
		String[][] steps = {
				{"请输入正确的用户名", null, null},
				{"请输入正确的手机号码", "et_username", "u" + mobile},
				{"请输入验证码", "et_phonenumber", mobile},
				{"请输入登录密码", "et_checknumber", code.equals("0000") ? "1111" : "0000"},
				{"请再次输入登录密码", "et_password", "pw1234"},
				{"两次输入的密码不相同", "et_confirm_password", "pw12345"},
				{"请输入真实姓名", "et_confirm_password", "pw1234"},
				{"请输入有效证件号码", "et_real_username", "测试"},
				{"请确认《示例平台网站服务协议》", "et_id_card", "110101199001010011"},
		};
		// askCode left a mobile in its field, so it is cleared to make the second row's complaint
		// reachable.
		Accounts.type(a, R.id.et_phonenumber, "");
		for (String[] step : steps) {
			if (step[1] != null) {
				// Turns the field name into its view id via getIdentifier.
				Accounts.type(a, a.getResources().getIdentifier(step[1], "id", a.getPackageName()), step[2]);
			}
			assertEquals(step[0], Accounts.reply(a, R.id.regist_button));
		}
		((CheckBox) a.findViewById(R.id.agreement_1_checkbox)).setChecked(true);
		assertEquals("请确认《基金产品合格投资者认定》", Accounts.reply(a, R.id.regist_button));
		((CheckBox) a.findViewById(R.id.agreement_2_checkbox)).setChecked(true);
		assertEquals("请确认风险承受能力", Accounts.reply(a, R.id.regist_button));

		// the risk types are a single choice, and a label tap toggles its box
		a.findViewById(R.id.question_type1_textview).performClick();
		((CheckBox) a.findViewById(R.id.question_type5_checkbox)).setChecked(true);
		// Ticking type 5 cleared type 1, which shows the choice is single.
		assertFalse(checked(a, R.id.question_type1_checkbox));
		a.findViewById(R.id.question_type5_textview).performClick();
		assertEquals("请确认风险承受能力", Accounts.reply(a, R.id.regist_button));
		a.findViewById(R.id.question_type3_textview).performClick();

		// All local checks pass, and the server rejects the wrong code.
		assertEquals("验证码错误", Accounts.reply(a, R.id.regist_button));
		assertFalse(a.isFinishing());
		// With no result set, the code stays 0.
		assertEquals(0, shadowOf(a).getResultCode());
	}

	@Test
	public void agencyRegistersAfterItsOwnChecks() throws Exception {
		RegistAgencyActivity a = Robolectric.buildActivity(RegistAgencyActivity.class).setup().get();
		String mobile = Accounts.nextMobile();
		fill(a, "u" + mobile, mobile, askCode(a, mobile), "pw1234");
		// A lone space counts as empty. In this form the real-name field holds the institution
		// name and the ID-card field holds the licence number.
		Accounts.type(a, R.id.et_real_username, " ");
		assertEquals("请输入机构名称", Accounts.reply(a, R.id.regist_button));
		Accounts.type(a, R.id.et_real_username, "测试公司");
		Accounts.type(a, R.id.et_id_card, "");
		assertEquals("请输入营业执照号码", Accounts.reply(a, R.id.regist_button));
		Accounts.type(a, R.id.et_id_card, "91110000");
		((CheckBox) a.findViewById(R.id.agreement_1_checkbox)).setChecked(false);
		assertEquals("请确认《示例站点网站服务协议》", Accounts.reply(a, R.id.regist_button));
		((CheckBox) a.findViewById(R.id.agreement_1_checkbox)).setChecked(true);
		a.findViewById(R.id.question_type3_textview).performClick();
		// Choosing type 3 clears type 2, which fill had selected.
		assertFalse(checked(a, R.id.question_type2_checkbox));

		assertEquals("注册成功", Accounts.reply(a, R.id.regist_button));
		assertTrue(a.isFinishing());
		assertEquals(1, shadowOf(a).getResultCode());
	}

	@Test
	public void linksOpenTheQuestionnaireAndAgreements() {
		Activity personal = Robolectric.buildActivity(RegistActivity.class).setup().get();
		Activity agency = Robolectric.buildActivity(RegistAgencyActivity.class).setup().get();
		Object[][] links = {
				{personal, R.id.tv_question_2, RichTextContentType.QUESTION_NATURAL},
				{personal, R.id.tv_agreement_1, RichTextContentType.SITE_SERVICE_PROTOCOL},
				{personal, R.id.tv_agreement_2, RichTextContentType.SITE_QUELIFIED_INVESTOR},
				{agency, R.id.tv_question_2, RichTextContentType.QUESTION_INSTITUTE},
				{agency, R.id.tv_agreement_1, RichTextContentType.SITE_SERVICE_PROTOCOL},
				{agency, R.id.tv_agreement_2, RichTextContentType.SITE_QUELIFIED_INVESTOR},
		};
		for (Object[] link : links) {
			Activity a = (Activity) link[0];
			a.findViewById((Integer) link[1]).performClick();
			// Each call takes the next intent, so every row checks the one its own click started.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(CommonRichTextActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(link[2], started.getSerializableExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE"));
		}
	}
}
