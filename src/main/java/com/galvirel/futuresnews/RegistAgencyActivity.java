/*
 * Runs the registration screen for an institution account. It collects a phone number, check code,
 * two password entries, user and institution names, a licence number, one risk-tolerance choice
 * and two agreement confirmations, then submits them through HttpCommunicationUtil. Tapping the
 * check-code view sends a code request and starts a Timer whose background thread posts a message
 * each second to the handler, which counts down on the UI thread and re-enables the view at zero.
 * processRegist validates the fields in order and shows the progress layout while the request
 * runs. On a successful server reply it sets RESULT_FIRST_USER and finishes; otherwise the result
 * stays RESULT_CANCELED from onCreate.
 */
package com.galvirel.futuresnews;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.CommonRichTextActivity.RichTextContentType;
import com.galvirel.futuresnews.models.GetMobileRandomCodeResultModel;
import com.galvirel.futuresnews.models.RegistResultModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistAgencyActivity extends CommonBaseActivity {
	private EditText											etPhonenumber;
	private EditText											etCheckCode;
	private EditText											etPassword;
	private EditText											etPasswordAgain;
	private EditText											etUsername;
	private EditText											etUsernameReal;
	private EditText											etIdentifyNumber;
	private TextView											tvGetCheckCode;
	private Button												registButton;
	private RelativeLayout										progressingLayout;
	private TextView											questionPager1TextView;
	private TextView											agreement1TextView;
	private TextView											agreement2TextView;
	private CheckBox											agreement1Checkbox;
	private CheckBox											agreement2Checkbox;
	private CheckBox											type1Checkbox;
	private CheckBox											type2Checkbox;
	private CheckBox											type3Checkbox;
	private TextView											type1TextView;
	private TextView											type2TextView;
	private TextView											type3TextView;
	private MenuItem											returnMenuItem;

	/**
	 * Countdown length in seconds before a new check code can be requested; with one tick per 1000
	 * ms, 300 locks the view for about five minutes.
	 */
	private static int						REGIST_CHECKCODE_WAIT_TIME	= 300;

	/**
	 * Seconds left. It is set on each tap of the check-code view and decremented only by the
	 * handler on the UI thread.
	 */
	private int								checkCodeTimerCounter		= 0;
	/**
	 * Non-null once a code has been requested; the handler cancels it at zero, and onDestroy
	 * cancels it if present.
	 */
	private Timer							checkCodeCountdown			= null;
	private TimerTask						checkCodeCountdownTask		= null;

	/**
	 * One span instance is applied to three separate builders below; alpha 128 of 255 tints the
	 * bracketed titles half-transparent red.
	 */
	private ForegroundColorSpan				redSpan						= new ForegroundColorSpan(Color.argb(128, 255, 0, 0));

	/**
	 * Created as an Activity field on the main thread, so the no-argument Handler is bound to the
	 * main looper and handleMessage can touch views even though the Timer thread sends the
	 * messages.
	 */
	private Handler	handler	= new Handler() {
								public void handleMessage(Message msg) {
									switch (msg.what) {
									case 1:
										// The Timer's first run has delay 0, so the first tick
										// arrives at once and turns 300 into 299. Tick n lands
										// about n-1 seconds in, so the counter reaches 0 on tick
										// 300, roughly 299 seconds after the tap.
										checkCodeTimerCounter--;
										tvGetCheckCode.setText(String.format("剩余%d秒", checkCodeTimerCounter));
										if (checkCodeTimerCounter <= 0) {
											tvGetCheckCode.setText("获取验证码");
											tvGetCheckCode.setClickable(true);
											tvGetCheckCode.setBackgroundResource(R.drawable.regist_get_checknumber_background);
											// Stops further ticks. The view is clickable again,
											// and the next tap creates a fresh Timer, so only one
											// countdown runs at a time.
											checkCodeCountdown.cancel();
										}
										break;
									}

									super.handleMessage(msg);
								}
							};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_agency);

		// Default result for the caller; it is replaced with RESULT_FIRST_USER only when the
		// server confirms registration.
		setResult(RESULT_CANCELED);

		etPhonenumber = (EditText) findViewById(R.id.et_phonenumber);
		etCheckCode = (EditText) findViewById(R.id.et_checknumber);
		tvGetCheckCode = (TextView) findViewById(R.id.get_checknumber);
		etPassword = (EditText) findViewById(R.id.et_password);
		etPasswordAgain = (EditText) findViewById(R.id.et_confirm_password);
		etUsername = (EditText) findViewById(R.id.et_username);
		etUsernameReal = (EditText) findViewById(R.id.et_real_username);
		etIdentifyNumber = (EditText) findViewById(R.id.et_id_card);

		// +@{ 获取验证码
		tvGetCheckCode.setClickable(true);
		tvGetCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 检查手机号码
				if (etPhonenumber.getText().toString().trim().length() != 11) {
					displayDefaultAlert("请输入正确的手机号码");
					return;
				}

				// Disabling the view before the request blocks a second request while a countdown
				// runs. The countdown starts whatever the network outcome, so a failed request
				// still leaves the view locked until the countdown ends.
				tvGetCheckCode.setClickable(false);
				tvGetCheckCode.setBackgroundResource(R.drawable.regist_get_checknumber_disable_backgroud);

				checkCodeTimerCounter = REGIST_CHECKCODE_WAIT_TIME;
				tvGetCheckCode.setText(String.format("剩余%d秒", checkCodeTimerCounter));
				checkCodeCountdown = new Timer();
				checkCodeCountdownTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				};
				// Delay 0 and period 1000 ms: ticks start immediately on the Timer's own thread,
				// which only posts messages and never touches views.
				checkCodeCountdown.schedule(checkCodeCountdownTask, 0, 1000);

				// 获取验证码
				HttpCommunicationUtil.getMobileCheckcode(etPhonenumber.getText().toString().trim(), "register","", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						if (response != null) {
							GetMobileRandomCodeResultModel gmrcrm = HttpCommunicationUtil.parseGetMobileCheckcode(response);
							if (!gmrcrm.isResponseSucceeded()) {
								displayDefaultAlert(gmrcrm.getError());
							} else {
								displayDefaultAlert(gmrcrm.getError());
							}
						} else {
							displayDefaultToast("无法获取验证码");
						}
					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						super.onFailure(e, errorResponse);
						displayDefaultToast("无法获取验证码");
					}
				});				
			}
		});
		// @}

		registButton = (Button) findViewById(R.id.regist_button);
		progressingLayout = (RelativeLayout) findViewById(R.id.ready_wait_layout);

		// +@{ 审核条款
		questionPager1TextView = (TextView) findViewById(R.id.tv_question_2);
		SpannableStringBuilder questionBuilder = new SpannableStringBuilder(questionPager1TextView.getText().toString());

		// The layout text must contain 《 followed by 》, because indexOf returns -1 otherwise and
		// setSpan would get an out-of-range index. With endIdx + 1 the exclusive end includes the
		// closing bracket: for 请阅读《ABC》, 《 is at 3 and 》 at 7, so the span covers 3 up to 8.
		int startIdx = questionPager1TextView.getText().toString().indexOf("《");
		int endIdx = questionPager1TextView.getText().toString().indexOf("》");
		questionBuilder.setSpan(redSpan, startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		questionPager1TextView.setText(questionBuilder);

		questionPager1TextView.setClickable(true);
		questionPager1TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegistAgencyActivity.this, CommonRichTextActivity.class);
				// The extra tells CommonRichTextActivity which text to show; the two agreement
				// labels below use the same key with other enum values.
				intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE", RichTextContentType.QUESTION_INSTITUTE);
				startActivity(intent);
			}
		});
		// @}

		// +@{ 风险承受能力
		type1Checkbox = (CheckBox) findViewById(R.id.question_type1_checkbox);
		type2Checkbox = (CheckBox) findViewById(R.id.question_type2_checkbox);
		type3Checkbox = (CheckBox) findViewById(R.id.question_type3_checkbox);

		type1TextView = (TextView) findViewById(R.id.question_type1_textview);
		type1TextView.setClickable(true);
		type2TextView = (TextView) findViewById(R.id.question_type2_textview);
		type2TextView.setClickable(true);
		type3TextView = (TextView) findViewById(R.id.question_type3_textview);
		type3TextView.setClickable(true);

		// With the two listeners below, this makes the three risk boxes mutually exclusive:
		// checking one unchecks the others. Unchecking fires the peers' listeners with false,
		// which do nothing, so the calls never loop.
		type1Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
				}
			}
		});

		// The label toggles its box. When checking, it also clears the other two boxes, which the
		// box's own listener does as well.
		type1TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type1Checkbox.isChecked()) {
					type1Checkbox.setChecked(false);
				} else {
					type1Checkbox.setChecked(true);
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
				}
			}
		});

		type2Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type1Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
				}
			}
		});

		type2TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type2Checkbox.isChecked()) {
					type2Checkbox.setChecked(false);
				} else {
					type2Checkbox.setChecked(true);
					type1Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
				}
			}
		});

		type3Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
				}
			}
		});

		type3TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type3Checkbox.isChecked()) {
					type3Checkbox.setChecked(false);
				} else {
					type3Checkbox.setChecked(true);
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
				}
			}
		});
		// @}

		// +@{ 服务条款
		agreement1Checkbox = (CheckBox) findViewById(R.id.agreement_1_checkbox);
		agreement2Checkbox = (CheckBox) findViewById(R.id.agreement_2_checkbox);

		agreement1TextView = (TextView) findViewById(R.id.tv_agreement_1);
		agreement2TextView = (TextView) findViewById(R.id.tv_agreement_2);

		SpannableStringBuilder agreement1Builder = new SpannableStringBuilder(agreement1TextView.getText().toString());
		// Reuses startIdx and endIdx from the question text; the same bracket rule applies to both
		// agreement texts.
		startIdx = agreement1TextView.getText().toString().indexOf("《");
		endIdx = agreement1TextView.getText().toString().indexOf("》");
		agreement1Builder.setSpan(redSpan, startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreement1TextView.setText(agreement1Builder);

		SpannableStringBuilder agreement2Builder = new SpannableStringBuilder(agreement2TextView.getText().toString());
		startIdx = agreement2TextView.getText().toString().indexOf("《");
		endIdx = agreement2TextView.getText().toString().indexOf("》");
		agreement2Builder.setSpan(redSpan, startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreement2TextView.setText(agreement2Builder);

		agreement1TextView.setClickable(true);
		agreement2TextView.setClickable(true);
		agreement1Checkbox.setClickable(true);
		agreement2Checkbox.setClickable(true);

		agreement1TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegistAgencyActivity.this, CommonRichTextActivity.class);
				intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE", RichTextContentType.SITE_SERVICE_PROTOCOL);
				startActivity(intent);
			}
		});

		agreement2TextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegistAgencyActivity.this, CommonRichTextActivity.class);
				intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE", RichTextContentType.SITE_QUELIFIED_INVESTOR);
				startActivity(intent);
			}
		});
		// @}

		registButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				processRegist();
			}
		});

	}

	// +@{ 注册
	private void processRegist() {
		// 验证用户名
		if (etUsername.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入正确的用户名");
			return;
		}

		// 验证手机号码
		if (etPhonenumber.getText().toString().trim().length() != 11) {
			displayDefaultAlert("请输入正确的手机号码");
			return;
		}

		// 验证手机验证码
		if (etCheckCode.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入验证码");
			return;
		}

		// 验证登录密码
		if (etPassword.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入登录密码");
			return;
		}

		// 验证登录密码
		if (etPasswordAgain.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请再次输入登录密码");
			return;
		}

		// 验证两次密码
		if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
			displayDefaultAlert("两次输入的密码不相同");
			return;
		}

		// 验证用户名
		if (etUsername.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入用户名");
			return;
		}

		// 验证机构名称
		if (etUsernameReal.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入机构名称");
			return;
		}

		if (etIdentifyNumber.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入营业执照号码");
			return;
		}

		// +@{ 检查服务条款
		if (agreement1Checkbox.isChecked() != true) {
			displayDefaultAlert("请确认《示例站点网站服务协议》");
			return;
		}

		if (agreement2Checkbox.isChecked() != true) {
			displayDefaultAlert("请确认《基金产品合格投资者认定》");
			return;
		}
		// @}

		// 验证风险承受能力
		if (type1Checkbox.isChecked() != true && type2Checkbox.isChecked() != true && type3Checkbox.isChecked() != true) {
			displayDefaultAlert("请确认风险承受能力");
			return;
		}

		progressingLayout.setVisibility(View.VISIBLE);

		// 开始注册
		String mobileNumber = etPhonenumber.getText().toString().trim();
		String checkCode = etCheckCode.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		String username = etUsername.getText().toString().trim();
		String realUsername = etUsernameReal.getText().toString().trim();
		String idCard = etIdentifyNumber.getText().toString().trim();
		String riskType = null;

		if (type1Checkbox.isChecked()) {
			riskType = "保守型";
		} else if (type2Checkbox.isChecked()) {
			riskType = "稳健型";
		} else if (type3Checkbox.isChecked()) {
			riskType = "积极型";
		}

		// Sends the trimmed values; the second password field is used only for the comparison
		// above.
		HttpCommunicationUtil.registUser(mobileNumber, checkCode, password, username, realUsername, riskType, idCard, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// 停止
				progressingLayout.setVisibility(View.INVISIBLE);
				// Re-enables the return menu item. returnMenuItem is assigned in
				// onCreateOptionsMenu, so this relies on the menu having been created.
				setMenuItemValidation(true);

				if (response != null) {
					RegistResultModel rrm = HttpCommunicationUtil.parseGetRegist(response);
					if (!rrm.isResponseSucceeded()) {
						displayDefaultAlert(rrm.getError());
					} else {
						// Set before finish so the caller receives RESULT_FIRST_USER instead of
						// the RESULT_CANCELED set in onCreate.
						setResult(RESULT_FIRST_USER);

						displayDefaultAlert("注册成功");
						finish();
					}
				} else {
					// 无法注册，请检查网络设置
					displayDefaultAlert("无法注册，请检查网络设置");
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);

				// 停止
				progressingLayout.setVisibility(View.INVISIBLE);
				setMenuItemValidation(true);

				// 无法注册，请检查网络设置
				displayDefaultAlert("无法注册，请检查网络设置");
			}
		});
	}

	// @}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its thread no longer posts ticks after the screen is gone.
		if (checkCodeCountdown != null) {
			// Timer.cancel may be called repeatedly and later calls have no effect, so cancelling
			// a countdown that already ended changes nothing.
			checkCodeCountdown.cancel();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_regist_menu, menu);

		// Looks the item up by position rather than by id, so the constant must match the item
		// order in activity_regist_menu.
		returnMenuItem = menu.getItem(Consts.REGIST_MENU_ITEM_RETURN_POSITION);
		return true;
	}

	private void setMenuItemValidation(boolean isEnabled) {
		returnMenuItem.setEnabled(isEnabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the return item after finishing; other ids take the superclass result.
		boolean isProcessed = true;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_return:
			finish();
			break;
		default:
			isProcessed = super.onOptionsItemSelected(item);
			break;
		}

		return isProcessed;
	}
}
