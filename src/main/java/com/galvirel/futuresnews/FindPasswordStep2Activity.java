/*
 * Runs the second step of password recovery. It takes the user name, phone number and verification
 * code handed over in its launching intent, asks for a new password twice, and sends all four
 * values to the server. While the request runs, the next button and return item are disabled, and
 * both callbacks re-enable them. A successful reset sets LOGINACTIVITY_TO_FINDPASSWORD2_RESULT_OK
 * and finishes; any other exit leaves RESULT_CANCELED.
 */
package com.galvirel.futuresnews;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.models.FindPasswordResultModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import org.json.JSONObject;

public class FindPasswordStep2Activity extends CommonBaseActivity {
    private Button nextButton;
    private MenuItem returnMenuItem;

    private RelativeLayout progressingLayout;

    private EditText newPassword;
    private EditText newPasswordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_step2);

        nextButton = (Button) findViewById(R.id.next_button);
        progressingLayout = (RelativeLayout) findViewById(R.id.ready_wait_layout);

        newPassword = (EditText) findViewById(R.id.et_new_password);
        newPasswordConfirm = (EditText) findViewById(R.id.et_confirm_password);

        // RESULT_CANCELED stands unless the reset succeeds, in which case it becomes
        // LOGINACTIVITY_TO_FINDPASSWORD2_RESULT_OK.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        // Read once and captured as finals for the click listener. getStringExtra yields null for
        // any key absent from the intent, and such a null is passed to the request unchanged.
        final String username = intent.getStringExtra("FINDPASSWORD1_RETURN_PARAMS_USERNAME");
        final String phoneNumber = intent.getStringExtra("FINDPASSWORD1_RETURN_PARAMS_PHONENUMBER");
        final String vCode = intent.getStringExtra("FINDPASSWORD1_RETURN_PARAMS_VCODE");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processFindPasswordStep2(username, phoneNumber, vCode);
            }
        });
    }

    private void processFindPasswordStep2(String username, String phoneNumber, String vCode) {
        // Both fields are trimmed before the empty checks and the comparison, so surrounding
        // spaces neither count as input nor cause a mismatch, and the trimmed value is what gets
        // sent.
        if (newPassword.getText().toString().trim().length() == 0) {
            displayDefaultAlert("请输入新密码。");
        } else if (newPasswordConfirm.getText().toString().trim().length() == 0) {
            displayDefaultAlert("请再次输入新密码。");
        } else {
            final String newPassword = this.newPassword.getText().toString().trim();
            final String confPassword = newPasswordConfirm.getText().toString().trim();

            // Equality is checked only after both fields are non-empty; for example "abc " and
            // "abc" match because both trim to "abc".
            if (!newPassword.equals(confPassword)) {
                displayDefaultAlert("两次输入密码不一致。");
            } else {
                progressingLayout.setVisibility(View.VISIBLE);
                // Disabling both controls keeps the user from resubmitting or leaving while the
                // request is pending. As in step 1, this needs onCreateOptionsMenu to have set
                // returnMenuItem.
                setMenuItemValidation(false);
                setButtonValidation(false);

                // Argument order is phone, code, user name, then new password, which differs from
                // the order the values are read from the intent.
                HttpCommunicationUtil.findPassword(phoneNumber, vCode, username, newPassword, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        progressingLayout.setVisibility(View.INVISIBLE);
                        setMenuItemValidation(true);
                        setButtonValidation(true);

                        // A null body gets the same connection message as onFailure, so the user
                        // cannot tell the two cases apart.
                        if (response != null) {
                            FindPasswordResultModel fprm = HttpCommunicationUtil.parseFindPassword(response);
                            if (!fprm.isResponseSucceeded()) {
                                displayDefaultAlert("找回密码错误。" + fprm.getError());
                            } else {
                                displayDefaultToast("密码设置成功。请再次登录。");

                                // LOGINACTIVITY_TO_FINDPASSWORD2_RESULT_OK tells the caller the password
                                // was changed.
                                setResult(Consts.LOGINACTIVITY_TO_FINDPASSWORD2_RESULT_OK);
                                finish();
                            }
                        } else {
                            displayDefaultAlert("连接服务器失败，请检查网络设置。");
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        super.onFailure(e, errorResponse);

                        progressingLayout.setVisibility(View.INVISIBLE);
                        setMenuItemValidation(true);
                        setButtonValidation(true);

                        displayDefaultAlert("连接服务器失败，请检查网络设置。");
                    }
                });
            }
        }
    }

    private void setMenuItemValidation(boolean isEnabled) {
        returnMenuItem.setEnabled(isEnabled);
    }

    private void setButtonValidation(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_find_password_menu, menu);
        // Uses the same menu resource and position constant as step 1, so both screens depend on
        // the return item keeping that placement.
        returnMenuItem = menu.getItem(Consts.FIND_PASSWORD_MENU_ITEM_RETURN_POSITION);

        return true;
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
}
