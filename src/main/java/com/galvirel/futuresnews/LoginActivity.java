/*
 * Logs a user in with a username and password, and reports the result both as an activity result
 * and through EventBusWrapper. It prefills the last username saved in SharedPreferences and trims
 * both inputs before sending. On success it saves that username, stores the login state, username,
 * password and hashcode in UserCommonDataManager, then finishes. The menu can send the user to
 * registration, or close the screen while no request is pending. A forgot-password link runs two
 * steps, starting the second step with the extras returned by the first.
 */
package com.galvirel.futuresnews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.models.LoginResultModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import org.json.JSONObject;

public class LoginActivity extends CommonBaseActivity {
	private Button loginButton;
	private EditText username;
	private EditText password;
	private TextView forgotPasswordLabel;
	private RelativeLayout progressingLayout;
	
	private MenuItem registMenuItem;
	private MenuItem returnMenuItem;
	
	/**
	 * Boolean extra; when true, the register menu item is hidden.
	 */
	public static final String LOGINACTIVITY_PARAMS_HIDE_REGIST = "LOGINACTIVITY_PARAMS_HIDE_REGIST";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The default result, so closing the screen by back or the return item reports cancelled
		// unless a later branch sets another code.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.activity_login);
		
		loginButton = (Button) findViewById(R.id.login_button);
		
		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);
		
		SharedPreferences sp = getSharedPreferences("7hcn_app_preference", MODE_PRIVATE);
		// Empty when nothing was saved, and then the field is left as is.
		String prevUsername = sp.getString("previous_username", "");
		
		if(prevUsername.length() != 0) {
			username.setText(prevUsername);
		}
		
		progressingLayout = (RelativeLayout) findViewById(R.id.ready_wait_layout);
		
		forgotPasswordLabel = (TextView) findViewById(R.id.forgot_password);
		forgotPasswordLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		forgotPasswordLabel.getPaint().setAntiAlias(true);
		forgotPasswordLabel.setClickable(true);
		forgotPasswordLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				
				startActivityForResult(intent, Consts.LOGINACTIVITY_TO_FINDPASSWORD1);
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, and the trimmed text is what gets sent,
				// so spaces at either end of a password are dropped.
				if(username.getText().toString().trim().length() == 0) {
					displayDefaultAlert("请输入手机名/用户名");
				} else if(password.getText().toString().trim().length() == 0) {
					displayDefaultAlert("请输入登录密码");
				} else {
					processLogin(username.getText().toString().trim(), password.getText().toString().trim());
				}
			}
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_login_menu, menu);
		
		// Looked up by position constant, so these positions must match the order in
		// activity_login_menu.
		registMenuItem = menu.getItem(Consts.LOGIN_MENU_ITEM_REGIST_POSITION);
		returnMenuItem = menu.getItem(Consts.LOGIN_MENU_ITEM_RETURN_POSITION);
		
		Bundle params = getIntent().getExtras();
		if(params != null) {
			boolean hideRegist = params.getBoolean(LOGINACTIVITY_PARAMS_HIDE_REGIST, false);
			
			if(hideRegist) {
				registMenuItem.setVisible(false);
			}
		}
		
		return true;
	}
	
	private void processLogin(final String username, final String password) {
		// Both menu items are disabled while the request runs; each failure path enables them
		// again, while success leaves them disabled because the activity finishes.
		setMenuItemValidation(false);
		progressingLayout.setVisibility(View.VISIBLE);
		
		HttpCommunicationUtil.loginUser(username, password, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				progressingLayout.setVisibility(View.INVISIBLE);
				
				if(response != null) {
					LoginResultModel lrm = HttpCommunicationUtil.parseLoginResult(response);
					
					// Success needs both the success flag and a null or blank error string; either
					// one failing counts as bad credentials.
					if(lrm.isResponseSucceeded() && (lrm.getError() == null || lrm.getError().trim().length() <= 0)) {
						SharedPreferences sp = getSharedPreferences("7hcn_app_preference", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("previous_username", username);
						// Only the username is kept in preferences, and any older
						// "previous_password" entry is deleted.
						editor.remove("previous_password");
						editor.commit();
						
						UserCommonDataManager.getInstance().setUserLogin(true);
						UserCommonDataManager.getInstance().setUsername(username);
						UserCommonDataManager.getInstance().setPassword(password);
						UserCommonDataManager.getInstance().setHashcode(lrm.getHashCode());
						
						EventBusWrapper.postLoginEvent(true);
						// Tells the caller that login succeeded; the login event is posted first,
						// so subscribers see it before the activity finishes.
						setResult(Consts.MAINACTIVITY_TO_LOGINACTIVITY_RESULT_OK);
						finish();
						
					} else {
						displayDefaultAlert("无法登录，请检查用户名及密码");
						setMenuItemValidation(true);
						
						EventBusWrapper.postLoginEvent(false);
					}
				} else {
					displayDefaultAlert("无法登录，请检查网络设置");
					setMenuItemValidation(true);
					
					EventBusWrapper.postLoginEvent(false);
				}
			}
			
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				progressingLayout.setVisibility(View.INVISIBLE);
				
				setMenuItemValidation(true);
				displayDefaultAlert("无法登录，请检查用户名及密码");
			}
		});
	}
	
	/**
	 * Needs onCreateOptionsMenu to have run, because both fields are assigned only there.
	 */
	private void setMenuItemValidation(boolean enabled) {
		registMenuItem.setEnabled(enabled);
		returnMenuItem.setEnabled(enabled);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch(item.getItemId()) {
			case R.id.action_return:
				finish();
				break;
			case R.id.action_regist:
				setResult(Consts.MAINACTIVITY_TO_LOGINACTIVITY_RESULT_REGIST);
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first step's OK result starts the second step with the same three extras; any other
		// result code does nothing here.
		if(requestCode == Consts.LOGINACTIVITY_TO_FINDPASSWORD1) {
			if(resultCode == Consts.LOGINACTIVITY_TO_FINDPASSWORD1_RESULT_OK) {
				String un = data.getStringExtra("FINDPASSWORD1_RETURN_PARAMS_USERNAME");
				String pn = data.getStringExtra("FINDPASSWORD1_RETURN_PARAMS_PHONENUMBER");
				String vcode = data.getStringExtra("FINDPASSWORD1_RETURN_PARAMS_VCODE");
				
				Intent intent = new Intent(LoginActivity.this, FindPasswordStep2Activity.class);
				intent.putExtra("FINDPASSWORD1_RETURN_PARAMS_USERNAME", un);
				intent.putExtra("FINDPASSWORD1_RETURN_PARAMS_PHONENUMBER", pn);
				intent.putExtra("FINDPASSWORD1_RETURN_PARAMS_VCODE", vcode);
				
				startActivityForResult(intent, Consts.LOGINACTIVITY_TO_FINDPASSWORD2);
			}
		}
		
		// Passed to the superclass for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
