/*
 * Runs the first step of password recovery. The user enters a user name and an 11-digit phone
 * number, asks the server to text a verification code, then submits the 4-digit code for checking.
 * Requesting a code starts a Timer whose ticks reach the UI thread through a Handler. The Handler
 * counts down a shared counter and re-enables the request control at zero. Checking the code
 * disables the next button and return item while the request runs; on success the three entered
 * values go back to the caller in a result intent and the activity finishes.
 */
package com.galvirel.futuresnews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.models.CheckVerifyCodeResultModel;
import com.galvirel.futuresnews.models.GetMobileRandomCodeResultModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindPasswordActivity extends CommonBaseActivity {
    /**
     * Seconds the request control stays disabled after a code is requested; it is copied into
     * checkCodeTimerCounter on each request.
     */
    private static int FIND_PASSWORD_CHECKCODE_WAIT_TIME = 300;

    /**
     * Set by the click listener and decremented by the handler, and both run on the UI thread, so
     * the Timer thread never touches it directly.
     */
    private int checkCodeTimerCounter = 0;
    /**
     * Recreated on each code request and kept here so the handler can cancel it at zero and
     * onDestroy can cancel it early.
     */
    private Timer checkCodeCountdown = null;
    private TimerTask checkCodeCountdownTask = null;

    private Button nextButton;
    private MenuItem returnMenuItem;

    private RelativeLayout progressingLayout;

    private TextView getCheckCode;
    private EditText username;
    private EditText phoneNumber;
    private EditText checkCode;

    /**
     * Created during construction on the UI thread, so the default Handler binds to that thread's
     * looper and the Timer's background messages are handled where view updates are allowed. Each
     * tick decrements the counter before showing it. From 300, the first tick fires at once and
     * shows 299. The tick 299 seconds later reaches 0, restores the label and background, and
     * cancels the Timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                checkCodeTimerCounter--;
                getCheckCode.setText(String.format("剩余%d秒", checkCodeTimerCounter));

                if (checkCodeTimerCounter <= 0) {
                    getCheckCode.setText("获取验证码");
                    getCheckCode.setClickable(true);
                    getCheckCode.setBackgroundResource(R.drawable.regist_get_checknumber_background);

                    checkCodeCountdown.cancel();
                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        nextButton = (Button) findViewById(R.id.next_button);
        progressingLayout = (RelativeLayout) findViewById(R.id.ready_wait_layout);

        getCheckCode = (TextView) findViewById(R.id.get_checkcode);
        username = (EditText) findViewById(R.id.et_username);
        phoneNumber = (EditText) findViewById(R.id.et_phonenumber);
        checkCode = (EditText) findViewById(R.id.et_checkcode);

        getCheckCode.setClickable(true);
        // RESULT_CANCELED is what the caller receives if the user leaves through the return item or
        // back. LOGINACTIVITY_TO_FINDPASSWORD1_RESULT_OK is set only after the code checks out.
        setResult(RESULT_CANCELED);

        getCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone is checked before user name here, while processFindPasswordStep1 checks
                // them in the opposite order; both accept only exactly 11 characters after
                // trimming.
                if (phoneNumber.getText().toString().trim().length() != 11) {
                    displayDefaultAlert("请输入正确的手机号码");
                } else if (username.getText().toString().trim().length() == 0) {
                    displayDefaultAlert("请输入用户名");
                } else {
                    // The control is locked before the request goes out, so repeated taps cannot
                    // start a second Timer while this one runs; the countdown proceeds whatever
                    // the request's outcome.
                    getCheckCode.setClickable(false);
                    getCheckCode.setBackgroundResource(R.drawable.regist_get_checknumber_disable_backgroud);
                    checkCodeTimerCounter = FIND_PASSWORD_CHECKCODE_WAIT_TIME;
                    getCheckCode.setText(String.format("剩余%d秒", checkCodeTimerCounter));

                    checkCodeCountdown = new Timer();
                    checkCodeCountdownTask = new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    };

                    // Zero delay with a one-second period, so the first tick arrives immediately
                    // rather than a second later.
                    checkCodeCountdown.schedule(checkCodeCountdownTask, 0, 1000);

                    // The "findpwd" tag is the same one later passed to checkVerifyCode, pairing
                    // this code request with its check.
                    HttpCommunicationUtil.getMobileCheckcode(phoneNumber.getText().toString().trim(), "findpwd", username.getText().toString().trim(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (response != null) {
                                GetMobileRandomCodeResultModel gmrcrm = HttpCommunicationUtil.parseGetMobileCheckcode(response);
                                // Both branches show the model's error text; only the failure
                                // branch prefixes it with a request-error message.
                                if (!gmrcrm.isResponseSucceeded()) {
                                    displayDefaultAlert("获取验证码错误。" + gmrcrm.getError());
                                } else {
                                    displayDefaultAlert(gmrcrm.getError());
                                }
                            } else {
                                displayDefaultToast("无法获取验证码。");
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String errorResponse) {
                            super.onFailure(e, errorResponse);
                            displayDefaultToast("无法获取验证码。");
                        }
                    });
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processFindPasswordStep1();
            }
        });
    }

    private void processFindPasswordStep1() {
        // The code must be exactly 4 characters after trimming; any other length, including empty,
        // stops here with an alert.
        if (username.getText().toString().trim().length() == 0) {
            displayDefaultAlert("请输入正确的用户名。");
        } else if (phoneNumber.getText().toString().trim().length() != 11) {
            displayDefaultAlert("请输入正确的手机号码。");
        } else if (checkCode.getText().toString().trim().length() != 4) {
            displayDefaultAlert("请输入验证码。");
        } else {
            progressingLayout.setVisibility(View.VISIBLE);

            // Trimmed copies are captured as finals so the callback returns exactly the values
            // that were checked, even if the fields are edited while the request is in flight.
            final String username = this.username.getText().toString().trim();
            final String phone = phoneNumber.getText().toString().trim();
            final String checkcode = checkCode.getText().toString().trim();

            progressingLayout.setVisibility(View.VISIBLE);
            // returnMenuItem is assigned only in onCreateOptionsMenu, so this relies on the
            // options menu having been created.
            setMenuItemValidation(false);
            setButtonValidation(false);

            HttpCommunicationUtil.checkVerifyCode(phone, checkcode, "findpwd", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Controls are restored before the response is inspected, so every outcome,
                    // including a null body, leaves the screen usable again.
                    progressingLayout.setVisibility(View.INVISIBLE);
                    setMenuItemValidation(true);
                    setButtonValidation(true);

                    if (response != null) {
                        CheckVerifyCodeResultModel cvcrm = HttpCommunicationUtil.parseCheckVerifyCode(response);
                        if (!cvcrm.isResponseSucceeded()) {
                            displayDefaultAlert("验证码错误，请等待2分钟后再次获取。");
                        } else {
                            Intent data = new Intent();
                            // These extra keys are the ones FindPasswordStep2Activity reads from
                            // its launching intent.
                            data.putExtra("FINDPASSWORD1_RETURN_PARAMS_USERNAME", username);
                            data.putExtra("FINDPASSWORD1_RETURN_PARAMS_PHONENUMBER", phone);
                            data.putExtra("FINDPASSWORD1_RETURN_PARAMS_VCODE", checkcode);

                            // Replaces the RESULT_CANCELED set in onCreate, so only a verified
                            // code reports success.
                            setResult(Consts.LOGINACTIVITY_TO_FINDPASSWORD1_RESULT_OK, data);
                            finish();
                        }
                    } else {
                        displayDefaultAlert("无法检查验证码，请检查网络设置。");
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    super.onFailure(e, errorResponse);
                    progressingLayout.setVisibility(View.INVISIBLE);
                    setMenuItemValidation(true);
                    setButtonValidation(true);
                    displayDefaultAlert("无法检查验证码，请检查用户名及密码。");
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_find_password_menu, menu);
        // The return item is found by position rather than by id, so the constant must match its
        // place in the menu resource.
        returnMenuItem = menu.getItem(Consts.FIND_PASSWORD_MENU_ITEM_RETURN_POSITION);

        return true;
    }

    private void setMenuItemValidation(boolean isEnabled) {
        returnMenuItem.setEnabled(isEnabled);
    }

    private void setButtonValidation(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        switch (item.getItemId()) {
            case R.id.action_return:
                finish();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    protected void onDestroy() {
        // Null if no code was ever requested; cancelling stops further ticks from reaching the
        // handler after the activity is gone.
        if (checkCodeCountdown != null) {
            checkCodeCountdown.cancel();
        }

        super.onDestroy();
    }
}
