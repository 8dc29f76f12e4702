/*
 * Base activity that keeps itself in the application's shared mActivityList from onCreate to
 * onDestroy and gives subclasses a short-toast helper. Its menu callbacks only delegate to
 * FragmentActivity, and actionAlertDialog has an empty body here, so any list dialog must come
 * from a subclass override.
 */
package com.galvirel.futuresnews;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

public class CommonBaseFragmentActivity extends FragmentActivity {

	/**
	 * Callback that receives the index of the chosen list entry.
	 */
	public interface PopupListViewInterface {
		public void onListViewSelected(int position);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// "getApplication();" Get Global Application
		FuturesNewsApplication app = (FuturesNewsApplication) getApplication();
		app.mActivityList.add(this);
	}

	@Override
	protected void onDestroy() {
		FuturesNewsApplication app = (FuturesNewsApplication) getApplication();
		app.mActivityList.remove(this);
		super.onDestroy();
	}

	protected void displayDefaultToast(String content) {
		// Uses the application context rather than the activity to build the toast.
		Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT)
				.show();
	}

	protected void actionAlertDialog(ArrayList<String> listString, 
			PopupListViewInterface plv) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
