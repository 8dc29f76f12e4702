package com.galvirel.futuresnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Base activity that keeps itself in the application's activity list from onCreate until
 * onDestroy, like CommonBaseFragmentActivity. Subclasses that override either method must call
 * super to keep that pairing.
 */
public class CommonBaseActivity extends Activity {

	/**
	 * The last alert shown; dismissed in onDestroy, because some callers show an alert and then
	 * finish() at once.
	 */
	private AlertDialog defaultAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FuturesNewsApplication app = (FuturesNewsApplication) getApplication();
		app.mActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		if (defaultAlert != null && defaultAlert.isShowing()) {
			defaultAlert.dismiss();
		}
		FuturesNewsApplication app = (FuturesNewsApplication) getApplication();
		app.mActivityList.remove(this);
		super.onDestroy();
	}

	protected void displayDefaultToast(String content) {
		// Uses the application context, so the toast holds no reference to this activity.
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * A modal alert with the message and one OK button.
	 */
	protected void displayDefaultAlert(String content) {
		defaultAlert = new AlertDialog.Builder(this)
				.setMessage(content)
				.setPositiveButton("确定", null)
				.show();
	}
}
