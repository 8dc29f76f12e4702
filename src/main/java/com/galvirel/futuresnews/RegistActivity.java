/*
 * Runs the user registration screen. It collects account, identity and contact fields, one of five
 * risk-tolerance choices and two agreement confirmations, then sends them through
 * HttpCommunicationUtil.registUser. Requesting an SMS check code starts a Timer; its background
 * ticks are posted as messages to a main-thread Handler, which counts down and then re-enables the
 * request link. processRegist checks the fields in a fixed order and shows the first failure; on
 * server success it sets the success result and finishes. Texts with a 《…》 title open
 * CommonRichTextActivity with the content type for that text.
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
import com.galvirel.futuresnews.models.GetMobileRandomCodeResultModel;
import com.galvirel.futuresnews.models.RegistResultModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistActivity extends CommonBaseActivity { 
	/**
	 * Countdown length in seconds before another check code can be requested; each Timer tick is
	 * 1000 ms.
	 */
	private static int REGIST_CHECKCODE_WAIT_TIME = 300;
	
	/**
	 * Set only in onCreateOptionsMenu. setMenuItemValidation dereferences it, so it relies on the
	 * menu having been created before a registration response arrives.
	 */
	private MenuItem returnMenuItem;								// 返回菜单项
	
	private EditText etUsername;									// 用户名
	private EditText etUsernameReal;								// 真实姓名
	private EditText etIdentifyNumber;								// 身份证
	private EditText etPhonenumber;									// 手机号码
	private EditText etCheckCode;
	private EditText etPassword;									// 密码
	private EditText etPasswordAgain;								// 再次输入密码
	private TextView tvGetCheckCode;
	
	private TextView questionPager1TextView;
	
	private CheckBox type1Checkbox;
	private CheckBox type2Checkbox;
	private CheckBox type3Checkbox;
	private CheckBox type4Checkbox;
	private CheckBox type5Checkbox;
	private TextView type1TextView;
	private TextView type2TextView;
	private TextView type3TextView;
	private TextView type4TextView;
	private TextView type5TextView;
	
	private CheckBox agreement1Checkbox;
	private CheckBox agreement2Checkbox;
	private TextView agreement1TextView;
	private TextView agreement2TextView;
	    
	private Button registButton;									// 注册按钮
	private RelativeLayout progressingLayout;						// 用于阻挡界面的进度显示
	
	/**
	 * Seconds left on the check-code countdown. The click listener sets it and only handleMessage
	 * decrements it, on the main thread.
	 */
	private int checkCodeTimerCounter = 0;
	/**
	 * A new Timer is created for each accepted check-code request; the end of the countdown and
	 * onDestroy cancel the current one.
	 */
	private Timer checkCodeCountdown = null;
    private TimerTask checkCodeCountdownTask = null;
		
    /**
     * Half-transparent red: 255 / 2 is integer division, giving alpha 127. The one instance is
     * attached to all three bracketed titles.
     */
    private ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.argb(255 / 2, 255, 0, 0));	// 超链接颜色
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		
		// The default result is RESULT_CANCELED. Only a successful registration sets
		// MAINACTIVITY_TO_REGISTACTIVITY_RESULT_OK (1, the value of RESULT_FIRST_USER), so the
		// caller must test for that, not RESULT_OK.
		setResult(RESULT_CANCELED);
		
		etPhonenumber = (EditText)findViewById(R.id.et_phonenumber);
		etCheckCode = (EditText)findViewById(R.id.et_checknumber);
		tvGetCheckCode = (TextView)findViewById(R.id.get_checknumber);
		etPassword = (EditText)findViewById(R.id.et_password);
		etPasswordAgain = (EditText)findViewById(R.id.et_confirm_password);
		etUsername = (EditText)findViewById(R.id.et_username);
		etUsernameReal = (EditText)findViewById(R.id.et_real_username);
		etIdentifyNumber = (EditText)findViewById(R.id.et_id_card);
		
		// Starts enabled. Disabling it during the countdown is what prevents a second Timer from
		// being started while one is running.
		tvGetCheckCode.setClickable(true);
		tvGetCheckCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed length is checked: exactly 11 characters, with no digit check.
				// processRegist repeats the same rule.
				if(etPhonenumber.getText().toString().trim().length() != 11){
					displayDefaultAlert("请输入正确的手机号码");
				}
				else{
					// The countdown starts before the server answers and keeps running if the
					// request fails, so a failed request still locks the link for the full wait.
					tvGetCheckCode.setClickable(false);
					tvGetCheckCode.setBackgroundResource(R.drawable.regist_get_checknumber_disable_backgroud);
					
					checkCodeTimerCounter = REGIST_CHECKCODE_WAIT_TIME;
					tvGetCheckCode.setText(String.format("剩余%d秒", checkCodeTimerCounter));
					checkCodeCountdown = new Timer();
					checkCodeCountdownTask = new TimerTask() {
						public void run() {
							// The TimerTask runs on the Timer's own thread, so it does not touch
							// views; it only posts what = 1 to the handler, which updates the text
							// on the main thread.
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					};
					
					// With a delay of 0 the first tick fires at once, so 300 shows only briefly
					// and drops to 299. After k more seconds it reads 299 − k, so it reaches 0 and
					// resets the link about 299 seconds after the click.
					checkCodeCountdown.schedule(checkCodeCountdownTask, 0, 1000);
					
					// The loopj handler delivers callbacks on the thread that created it, here the
					// UI thread, so the callbacks can show dialogs and toasts directly.
					HttpCommunicationUtil.getMobileCheckcode(etPhonenumber.getText().toString().trim(), 
																							"register", 
																							"", 
																							new JsonHttpResponseHandler() {
						
						@Override
						public void onSuccess(JSONObject response) {
							if (response != null) {
								GetMobileRandomCodeResultModel gmrcrm = HttpCommunicationUtil.parseGetMobileCheckcode(response);
								// Both branches show the model's getError text, so the server's
								// message is displayed whether or not the request succeeded.
								if (gmrcrm.isResponseSucceeded()) {
									displayDefaultAlert(gmrcrm.getError());
								} 
								else {
									displayDefaultAlert(gmrcrm.getError());
								}
							}
							else {
								// (数据异常)获取验证码异常
								displayDefaultToast("无法获取验证码");
							}
						}
						
						@Override
					    public void onFailure(Throwable e, String errorResponse) {
							super.onFailure(e, errorResponse);
							
							// (数据异常)获取验证码异常
							displayDefaultToast("无法获取验证码");
					    }
					} );
				}
			}
		});
		
		registButton = (Button)findViewById(R.id.regist_button);
		progressingLayout = (RelativeLayout) findViewById(R.id.ready_wait_layout);
		
		questionPager1TextView = (TextView) findViewById(R.id.tv_question_2);
		// Colors the title from 《 through 》 inclusive, because endIdx + 1 is the exclusive end.
		// For the text 读《规则》, 《 is at 1 and 》 at 4, so the span covers [1, 5). Both brackets must
		// appear with 《 first, or setSpan throws on the -1 index.
		SpannableStringBuilder builder00 = new SpannableStringBuilder( 
																	questionPager1TextView.getText().toString());
		int startIdx = questionPager1TextView.getText().toString().indexOf("《");
		int endIdx =  questionPager1TextView.getText().toString().indexOf("》");
		builder00.setSpan(redSpan, startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		questionPager1TextView.setText(builder00);
		questionPager1TextView.setClickable(true);
		// Tapping the colored question text opens the rich-text screen with the QUESTION_NATURAL
		// content type.
		questionPager1TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent(RegistActivity.this, CommonRichTextActivity.class);
				intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE",
						CommonRichTextActivity.RichTextContentType.QUESTION_NATURAL);
				startActivity(intent); 
			}
		});
		
		type1Checkbox = (CheckBox) findViewById(R.id.question_type1_checkbox);
		type2Checkbox = (CheckBox) findViewById(R.id.question_type2_checkbox);
		type3Checkbox = (CheckBox) findViewById(R.id.question_type3_checkbox);
		type4Checkbox = (CheckBox) findViewById(R.id.question_type4_checkbox);
		type5Checkbox = (CheckBox) findViewById(R.id.question_type5_checkbox);
		type1TextView = (TextView) findViewById(R.id.question_type1_textview);
		type1TextView.setClickable(true);
		type2TextView = (TextView) findViewById(R.id.question_type2_textview);
		type2TextView.setClickable(true);
		type3TextView = (TextView) findViewById(R.id.question_type3_textview);
		type3TextView.setClickable(true);
		type4TextView = (TextView) findViewById(R.id.question_type4_textview);
		type4TextView.setClickable(true);
		type5TextView = (TextView) findViewById(R.id.question_type5_textview);
		type5TextView.setClickable(true);
		
		// The listeners on the five risk boxes make them mutually exclusive: checking one clears
		// the other four. Unchecking does nothing, so zero or one box is checked at any time.
		// setChecked(false) fires the other boxes' listeners with false, and they return without
		// changes, so no loop occurs.
		type1Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		// The label toggles its box. setChecked(true) also fires that box's listener, which clears
		// the other boxes as well; the explicit clears here give the same end state.
		type1TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type1Checkbox.isChecked()) {
					type1Checkbox.setChecked(false);
				}
				else {
					type1Checkbox.setChecked(true);
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		type2Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type1Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		type2TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type2Checkbox.isChecked()) {
					type2Checkbox.setChecked(false);
				}
				else {
					type2Checkbox.setChecked(true);
					type1Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		type3Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		type3TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type3Checkbox.isChecked()) {
					type3Checkbox.setChecked(false);
				}
				else {
					type3Checkbox.setChecked(true);
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		type4Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		type4TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type4Checkbox.isChecked()) {
					type4Checkbox.setChecked(false);
				}
				else {
					type4Checkbox.setChecked(true);
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type5Checkbox.setChecked(false);
				}
			}
		});
		
		type5Checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
				}
			}
		});
		
		type5TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type5Checkbox.isChecked()) {
					type5Checkbox.setChecked(false);
				}
				else {
					type5Checkbox.setChecked(true);
					type1Checkbox.setChecked(false);
					type2Checkbox.setChecked(false);
					type3Checkbox.setChecked(false);
					type4Checkbox.setChecked(false);
				}
			}
		});
		
		agreement1Checkbox = (CheckBox) findViewById(R.id.agreement_1_checkbox);
		agreement2Checkbox = (CheckBox) findViewById(R.id.agreement_2_checkbox);
		agreement1TextView = (TextView) findViewById(R.id.tv_agreement_1);
		agreement2TextView = (TextView) findViewById(R.id.tv_agreement_2);
		// The two agreement texts get the same bracket coloring as the question text, so each must
		// contain 《 before 》.
		SpannableStringBuilder builder1 = new SpannableStringBuilder( 
				agreement1TextView.getText().toString());
		startIdx = agreement1TextView.getText().toString().indexOf("《");
		endIdx =  agreement1TextView.getText().toString().indexOf("》");
		builder1.setSpan(redSpan, startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreement1TextView.setText(builder1);
		SpannableStringBuilder builder2 = new SpannableStringBuilder( 
				agreement2TextView.getText().toString());
		startIdx = agreement2TextView.getText().toString().indexOf("《");
		endIdx =  agreement2TextView.getText().toString().indexOf("》");
		builder2.setSpan(redSpan, startIdx, endIdx + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreement2TextView.setText(builder2);
		agreement1TextView.setClickable(true);
		agreement2TextView.setClickable(true);
		agreement1Checkbox.setClickable(true);
		agreement2Checkbox.setClickable(true);
		
		// The agreement texts only open their documents. Consent is recorded by the checkboxes
		// alone, and processRegist requires both of them.
		agreement1TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistActivity.this, CommonRichTextActivity.class);
				intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE",
						CommonRichTextActivity.RichTextContentType.SITE_SERVICE_PROTOCOL);
				startActivity(intent); 
			}
		});
		
		agreement2TextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistActivity.this, CommonRichTextActivity.class);
				intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE",
						CommonRichTextActivity.RichTextContentType.SITE_QUELIFIED_INVESTOR);
				startActivity(intent); 
			}
		});
		
		// 设置注册事件
		registButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				processRegist();
			}
						
		});
		
	}
	
	/**
	 * Runs the checks in order and stops at the first failure with an alert, so one tap shows at
	 * most one message. Only when every check passes is the progress layer shown and the request
	 * sent.
	 */
	private void processRegist() {
		if (etUsername.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入正确的用户名");
		}
		else if (etPhonenumber.getText().toString().trim().length() != 11) {
			displayDefaultAlert("请输入正确的手机号码");
		}
		else if (etCheckCode.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入验证码");
		}
		else if (etPassword.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入登录密码");
		}
		else if (etPasswordAgain.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请再次输入登录密码");
		}
		else if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
			displayDefaultAlert("两次输入的密码不相同");
		}
		else if (etUsername.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入用户名");
		}
		else if (etUsernameReal.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入真实姓名");
		}
		else if (etIdentifyNumber.getText().toString().trim().length() == 0) {
			displayDefaultAlert("请输入有效证件号码");
		}
		else if (!agreement1Checkbox.isChecked()) {
			displayDefaultAlert("请确认《示例平台网站服务协议》");
		}
		else if (!agreement2Checkbox.isChecked()) {
			displayDefaultAlert("请确认《基金产品合格投资者认定》");
		}
		else if (!type1Checkbox.isChecked() 
				 && !type2Checkbox.isChecked() 
				 && !type3Checkbox.isChecked() 
				 && !type4Checkbox.isChecked() 
				 && !type5Checkbox.isChecked()
				 ) {
			displayDefaultAlert("请确认风险承受能力");
		}
		else {
			// The layer is hidden again in both onSuccess and onFailure, so every response path
			// clears it.
			progressingLayout.setVisibility(View.VISIBLE);
			
			String mobileNumber = etPhonenumber.getText().toString().trim();
			String checkCode = etCheckCode.getText().toString().trim();
			String password = etPassword.getText().toString().trim();					
			String username = etUsername.getText().toString().trim();					
			String realUsername = etUsernameReal.getText().toString().trim();				
			String idCard = etIdentifyNumber.getText().toString().trim();
			// Because of the check above, riskType is not left null here. The checked box maps to
			// its Chinese label, which is sent as is.
			String riskType = null;
			if (type1Checkbox.isChecked()) {
				riskType = "保守型";
			}
			else if (type2Checkbox.isChecked()) {
				riskType = "稳健型";
			}
			else if (type3Checkbox.isChecked()) {
				riskType = "平衡型";
			}
			else if (type4Checkbox.isChecked()) {
				riskType = "成长型";
			}
			else if (type5Checkbox.isChecked()) {
				riskType = "进取型";
			}
			
			// 调用注册Async接口，进行注册处理
			HttpCommunicationUtil.registUser(mobileNumber, checkCode, password, 
											 username, realUsername, riskType, 
											 idCard, new JsonHttpResponseHandler() {
								
				@Override
				public void onSuccess(JSONObject response) {
					progressingLayout.setVisibility(View.INVISIBLE);
					// Requires returnMenuItem to be set, which happens only after
					// onCreateOptionsMenu has run.
					setMenuItemValidation(true);
					
					if (response != null) {
						RegistResultModel rrm = HttpCommunicationUtil.parseGetRegist(response);
						// On success the result code is set before finish(). On a server error the
						// screen stays open with the fields intact, and getError is shown.
						if (rrm.isResponseSucceeded()) {
							setResult(Consts.MAINACTIVITY_TO_REGISTACTIVITY_RESULT_OK);
							// The alert is shown before finish(). The success result code is
							// already set, so the caller sees success.
							displayDefaultAlert("注册成功");
							finish();
						}
						else {
							displayDefaultAlert(rrm.getError());
						}
					}
					else {
						// (数据异常)获取注册信息异常
						displayDefaultAlert("无法注册，请检查网络设置");
					}
				}
				
				@Override
			    public void onFailure(Throwable e, String errorResponse) {
					super.onFailure(e, errorResponse);
					progressingLayout.setVisibility(View.INVISIBLE);
					setMenuItemValidation(true);
					
					// (数据异常)获取注册信息异常
					displayDefaultAlert("无法注册，请检查网络设置");
			    }
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_regist_menu, menu);
		
		// Fetches the return item by position, not by id, so the constant must match the item's
		// index in activity_regist_menu.
		returnMenuItem = menu.getItem(Consts.REGIST_MENU_ITEM_RETURN_POSITION);
		
		return true;
	}
	
	/**
	 * Enables or disables the return menu item; the callers in this class pass only true.
	 */
	private void setMenuItemValidation(boolean isEnabled) {
		returnMenuItem.setEnabled(isEnabled);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {	
			// Leaving through the return item finishes with whatever result is set, which is
			// RESULT_CANCELED unless registration succeeded.
			case R.id.action_return:
				finish();
				return true;
		
			default:
				return super.onOptionsItemSelected(item);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its thread no longer posts ticks after the screen is gone.
		if (checkCodeCountdown != null) {
			checkCodeCountdown.cancel();
		}

		super.onDestroy();
	}

	/**
	 * The field is initialized while the activity is constructed on the main thread, so the
	 * no-argument Handler binds to the main Looper and handleMessage runs there. This is what lets
	 * Timer ticks update views.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Each what = 1 message counts one second. When the counter reaches 0, the link gets
        	// back its original text, background and clickability, and the Timer stops; a new
        	// request creates a fresh Timer.
        	if (msg.what == 1) {
        		checkCodeTimerCounter--;
        		tvGetCheckCode.setText(String.format("剩余%d秒", checkCodeTimerCounter));
        		
        		if (checkCodeTimerCounter <= 0) {
        			// 时间结束
        			tvGetCheckCode.setText("获取验证码");
        			tvGetCheckCode.setClickable(true);
        			tvGetCheckCode.setBackgroundResource(R.drawable.regist_get_checknumber_background);
        			checkCodeCountdown.cancel();
        		}
         	}
         	super.handleMessage(msg);
        }
	};

}
