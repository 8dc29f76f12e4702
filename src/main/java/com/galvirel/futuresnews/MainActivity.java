/*
 * Runs the app's main screen: a five-tab TabHost switched by five clickable TextViews that act as
 * a tab bar, plus action-bar search and personal items whose visibility follows the chosen tab and
 * the login state. On a fresh start it asks the server for the latest version and compares it with
 * the installed versionCode. If the user accepts an update, it checks for Wi-Fi, downloads the APK
 * on a background thread behind a progress dialog, checks its signatures and hands it to the
 * system installer. Login and registration screens are started for results that onActivityResult
 * handles, and Back must be pressed twice within three seconds to end the application.
 */
package com.galvirel.futuresnews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.jgduan.utils.CustomDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.models.CategoryModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.galvirel.futuresnews.views.mainsubviews.BillboardView;
import com.galvirel.futuresnews.views.mainsubviews.DuXiangView;
import com.galvirel.futuresnews.views.mainsubviews.GuanDianView;
import com.galvirel.futuresnews.views.mainsubviews.WoView;
import com.galvirel.futuresnews.views.mainsubviews.XueXiView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends CommonBaseFragmentActivity {
	private TextView tvGuanDian;
	private TextView tvPaiHang;
	private TextView tvXueXi;
	private TextView tvDuXiang;
	private TextView tvWo;
	
	private TabHost thTabHost;
	private GuanDianView guandianView;
	private BillboardView paihangView;
	private XueXiView xuexiView;
	private DuXiangView duxiangView;
	private WoView woView;
	
	private MenuItem searchMenuItem;
	private MenuItem personalMenuItem;
	private MenuItem settingMenuItem;
	
	/**
	 * Volatile because the dialog's cancel listener sets it on the UI thread while the download
	 * thread polls it after each buffer it writes.
	 */
	private volatile boolean isDownloadAPKCanceled=false;
	
	/**
	 * Intent extra holding a news id; a non-empty value makes onCreate open that item in
	 * CommonURLActivity at once.
	 */
	public static final String AUTOMATIC_JUMP_ADVERTISEMENT_KEY="AUTOMATIC_JUMP_ADVERTISEMENT_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initControls must find the views before initTabs and initToolbar use
		// them, and tab 0 is then selected with its icon highlighted to match.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initControls();
		initTabs();
		initToolbar();
		
		getActionBar().setIcon(R.drawable.logo_7hcn);
	
		thTabHost.setCurrentTab(0);
		adjustToolbalIcons(0,-1);
		
		// Runs only when savedInstanceState is null, so recreating the activity, for example on
		// rotation, does not ask about the update a second time.
		if(savedInstanceState==null)
			startUpdateCheck();
		
		Bundle params=getIntent().getExtras();
		if(params!=null){
			// A missing extra defaults to "", so the jump happens only for a non-empty id.
			String newsId=params.getString(AUTOMATIC_JUMP_ADVERTISEMENT_KEY, "");
			if(newsId.length()>0){
				Intent intent=new Intent(this,CommonURLActivity.class);
				intent.putExtra("COMMONURLACTIVITY_PARAMS_NEWSID", newsId);
				startActivity(intent);
			}
		}
	}
	
	private void startUpdateCheck(){
		// The response must contain an object "qixiAnalyse" with "version", "url" and "log"; a
		// missing object or a failed request shows nothing.
		HttpCommunicationUtil.getAppUpdateDataInfomation(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				if(response!=null){
					String appversion="";
					PackageManager pm = MainActivity.this.getPackageManager();
					try {
						PackageInfo pi = pm.getPackageInfo(
								MainActivity.this.getPackageName(), 0);
						// the version name is derived from versionCode, e.g. 12 -> "1.2"
						appversion=String.format("%.1f", (float)pi.versionCode / 10);
						
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
					// appversion stays empty only if the package lookup failed, and then no
					// comparison is made.
					if(appversion.length()>0){
						JSONObject qixiAnalyse=response.optJSONObject("qixiAnalyse");
						if(qixiAnalyse!=null){
							String version=qixiAnalyse.optString("version");
							final String url=qixiAnalyse.optString("url");
							String log=qixiAnalyse.optString("log");
							if(version!=null && url!=null){
								float latestVersion=Float.parseFloat(version);
								float currentVersion=Float.parseFloat(appversion);
								
								// Both sides are parsed floats, so the 0.01 margin absorbs
								// rounding. Example: installed 1.2 and server "1.3" differ by
								// about 0.1, so the dialog appears; equal versions give 0 and no
								// dialog.
								if(currentVersion<latestVersion && latestVersion-currentVersion>0.01f){
									 
									final CustomDialog dialog=new CustomDialog(MainActivity.this, R.style.CustomDialogStyle, R.layout.update_app_dialog_layout);
									dialog.setCustonDialogListener(new CustomDialog.CustomDialogListener() {
										
										@Override
										public void onYesButtonClicked() {
											dialog.dismiss();
											checkWIFI(url);
										}
										
										@Override
										public void onNoButtonClicked() {
											dialog.dismiss();
										}
									});
									// The dialog's TextViews are looked up and filled only after
									// show(), with the server's change log and the two version
									// strings.
									dialog.show();
									TextView contentTV=(TextView)dialog.findViewById(R.id.update_content);
									contentTV.setText(log);
									TextView versionTV=(TextView)dialog.findViewById(R.id.current_version);
									versionTV.setText(String.format("当前版本：%s     待更新版本：%s", appversion,version));
								}
							}
						}
					}
				}
			}
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
			}
		});
	}
	
	/**
	 * Takes the APK address from the update dialog and ends in executeDownloadAPK, either at once
	 * on Wi-Fi or after the user confirms on another network.
	 */
	private void checkWIFI(final String apkAddress){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean isWIFI=false;
		// With no active network the user is also warned about mobile data.
		if(info!=null && info.getType()==ConnectivityManager.TYPE_WIFI){			
		    isWIFI=true;
		}
		 
	    if(!isWIFI){
	    	final CustomDialog dialog=new CustomDialog(MainActivity.this, R.style.CustomDialogStyle, R.layout.custom_dialog_layout);
			dialog.setCustonDialogListener(new CustomDialog.CustomDialogListener() {
				
				@Override
				public void onYesButtonClicked() {
					dialog.dismiss();
					executeDownloadAPK(apkAddress);
				}
				
				@Override
				public void onNoButtonClicked() {
					dialog.dismiss();
				}
			});	
			// The user must pick a button, because touching outside the dialog does not close it,
			// and only the confirm button starts the download.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			TextView titleTV=(TextView)dialog.findViewById(R.id.dialog_title);
			// The shared dialog layout's title is hidden, and the two buttons are relabeled as
			// cancel download and confirm download.
			titleTV.setVisibility(View.GONE);
			
			TextView contentTV=(TextView)dialog.findViewById(R.id.dialog_content);
			contentTV.setText("当前网络类型为2G/3G/4G，继续下载将会消耗流量。");
			
			Button cancelBTN=(Button)dialog.findViewById(R.id.cancel_btn);
			cancelBTN.setText("取消下载");
			
			Button confirmBTN=(Button)dialog.findViewById(R.id.confirm_btn);
			confirmBTN.setText("确认下载");
	    }
	    else
	    	executeDownloadAPK(apkAddress);
	}
	
	
	/**
	 * Used as the suffix of the temporary file the APK is written to.
	 */
	public static final String UPDATE_SAVENAME = "updateapk.apk";
	private void executeDownloadAPK(final String apkAddress){
		// The flag is reset on each download, so a cancel from an earlier attempt cannot stop this
		// one.
		isDownloadAPKCanceled=false;
		final ProgressDialog dialog=new ProgressDialog(MainActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back can cancel the dialog, which stops the download, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		// The same listener is attached to the spinner dialog too, so cancelling either dialog
		// stops the loop.
		final DialogInterface.OnCancelListener cancelDownload=new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				isDownloadAPKCanceled=true;
			}
		};
		dialog.setOnCancelListener(cancelDownload);
		dialog.setTitle("下载更新");
		dialog.setMax(100);
		dialog.setMessage("正在下载更新APK，请稍候。");
		dialog.show();
		
		new Thread() {
			// Set on the UI thread by the spinner runnable and read by the finally runnable, which
			// chooses which dialog to dismiss.
			private ProgressDialog newDialog = null;

			public void run() {
				URL url;
				InputStream in = null;
				FileOutputStream out = null;
				HttpURLConnection conn = null;
				try {
					url = new URL(apkAddress);
					conn = (HttpURLConnection) url
							.openConnection();
					// Requesting identity encoding keeps the transfer uncompressed, so the
					// Content-Length reported matches the bytes read and the progress and
					// completion checks can compare against it.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.connect();
					// getContentLength returns -1 when the server gives no length, which leads to
					// the spinner branch below.
					final int fileSize = conn.getContentLength();
					if (fileSize < 0) {
						// unknown size: replace the progress bar with a spinner
						thTabHost.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								newDialog = new ProgressDialog(MainActivity.this);
								newDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								newDialog.setCancelable(true);
								newDialog.setCanceledOnTouchOutside(false);
								newDialog.setOnCancelListener(cancelDownload);
								newDialog.setTitle("下载更新");
								newDialog.setMessage("正在下载更新APK，请稍候。");
								newDialog.show();
							}
						});
					} else if (fileSize == 0) {
						// A zero-length response shows the error for 1.5 s and returns; the
						// finally block then dismisses the dialog. The text is set on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.setMessage("下载文件发生错误。");
							}
						});
						try {
							sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return;
					}

					in = conn.getInputStream();
					File file = File.createTempFile("futuresnews", UPDATE_SAVENAME);
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					out = new FileOutputStream(file);
					
					// The loop reads 512 bytes at a time. Progress is the fraction of fileSize as
					// a percent; for example, 256000 of 1024000 bytes gives 25. It runs only when
					// the size is known.
					byte[] buffer = new byte[512];
					int readsize = 0;
					int downloadsize = 0;
					int progress = 0;
					while ((readsize = in.read(buffer)) > 0) {
						downloadsize += readsize;
						if (fileSize > 0) {
							progress = (int) (((float) downloadsize / fileSize) * 100);
							dialog.setProgress(progress);
						}
						out.write(buffer, 0, readsize);
						
						// A cancel returns at once from inside the loop; the finally block still
						// dismisses the dialog, closes the streams and disconnects.
						if(isDownloadAPKCanceled)
							return;
					}
					
					// The install runs only if the download is complete, meaning exactly fileSize
					// bytes when the size was known or read() returned -1 when it was unknown. The
					// archive must also pass hasSameSignatures.
					if (((downloadsize == fileSize && fileSize > 0)
							|| (readsize < 0 && fileSize < 0))
							&& hasSameSignatures(getPackageManager().getPackageArchiveInfo(
									file.getPath(), PackageManager.GET_SIGNATURES))) {
						try {
							// The mode is set to 644 so the system installer, which runs as
							// another process, can read the file in this app's temporary
							// directory.
							String[] command = {"chmod", "644", file.toString()};
							ProcessBuilder builder = new ProcessBuilder(command);
							builder.start();

							// ACTION_VIEW with the APK MIME type hands the file to the system
							// package installer.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							startActivity(intent);
							
						} catch (Exception e) {
						}
					}
					file.deleteOnExit();
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
				finally {
					// Dismisses whichever dialog is showing; newDialog is set only when the size
					// was unknown and the spinner replaced the bar. Posted after the spinner's own
					// post, so it runs on the UI thread once newDialog is set.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(newDialog!=null)
								newDialog.dismiss();
							else
								dialog.dismiss();
						}
					});
					// Streams are closed output first, and any exception from closing is only
					// printed.
					try {
						if (out != null)
							out.close();
						if (in != null)
							in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}
	
	/**
	 * Returns true only when the archive was parsed, carries at least one signature, has this
	 * app's package name, and its signature array equals the installed app's in count and order.
	 */
	private boolean hasSameSignatures(PackageInfo archive) {
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName))
			return false;
		try {
			PackageInfo self = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		
		// The three items are found by the positions in Consts, so those constants must match the
		// order in the menu resource. The fields stay null until the menu is created.
		searchMenuItem=menu.getItem(Consts.MAIN_MENU_ITEM_SEARCH_POSITION);
		personalMenuItem=menu.getItem(Consts.MAIN_MENU_ITEM_PERSONAL_POSITION);
		settingMenuItem=menu.getItem(Consts.MAIN_MENU_ITEM_SETTING_POSITION);
		
		return true;
	}
	
	/**
	 * Search and personal follow the flag, but personal stays hidden while a user is logged in,
	 * and setting is hidden whatever the flag. The first four tabs pass true and the last tab
	 * passes false.
	 */
	private void showMenuItem(boolean flag){
		if(searchMenuItem!=null)
			searchMenuItem.setVisible(flag);
		
		if(personalMenuItem!=null){
			personalMenuItem.setVisible(flag);
			if(UserCommonDataManager.getInstance().isUserLogin())
				personalMenuItem.setVisible(false);
		}
		
		if(settingMenuItem!=null)
			settingMenuItem.setVisible(false);
	}
	
	@Override
	protected void onRestart() {
		// Hides the personal item when the activity returns to the foreground after a login made
		// elsewhere.
		if(personalMenuItem!=null && UserCommonDataManager.getInstance().isUserLogin()){
			personalMenuItem.setVisible(false);
		}
		super.onRestart();
	}

	private void initControls(){
		tvGuanDian=(TextView)findViewById(R.id.tv_guandian);
		tvPaiHang=(TextView)findViewById(R.id.tv_paihang);
		tvXueXi=(TextView)findViewById(R.id.tv_xuexi);
		tvDuXiang=(TextView)findViewById(R.id.tv_duxiang);
		tvWo=(TextView)findViewById(R.id.tv_wo);
		
		// Only three of the five labels come from the application's CategoryModel; the ranking and
		// last tab labels, and any label whose model is null, keep their layout text.
		CategoryModel category=FuturesNewsApplication.getApplicationInstance().getCategoryModel();
		if(category!=null){
			CategoryModel.MenuModel model=category.getGuanDian();
			if(model!=null)
				tvGuanDian.setText(model.getTitle());
			
			model=category.getXueXi();
			if(model!=null)
				tvXueXi.setText(model.getTitle());
			
			model=category.getDuXiang();
			if(model!=null)
				tvDuXiang.setText(model.getTitle());
		}
		
		thTabHost=(TabHost)findViewById(android.R.id.tabhost);
		guandianView=(GuanDianView)findViewById(R.id.view1);
		paihangView=(BillboardView)findViewById(R.id.view2);
		xuexiView=(XueXiView)findViewById(R.id.view3);
		duxiangView=(DuXiangView)findViewById(R.id.view4);
		woView=(WoView)findViewById(R.id.view5);
	}
	
	private void initTabs(){
		// setup() must be called before adding tabs to a TabHost found by id. Tabs 0 to 4 hold
		// view1 to view5, and these indices match the cases in adjustToolbalIcons and the click
		// handlers.
		thTabHost.setup();
		
		TabHost.TabSpec spec=thTabHost.newTabSpec("1");
		spec.setIndicator("1");
		spec.setContent(R.id.view1);
		thTabHost.addTab(spec);
		
		spec=thTabHost.newTabSpec("2");
		spec.setIndicator("2");
		spec.setContent(R.id.view2);
		thTabHost.addTab(spec);
		
		spec=thTabHost.newTabSpec("3");
		spec.setIndicator("3");
		spec.setContent(R.id.view3);
		thTabHost.addTab(spec);
		
		spec=thTabHost.newTabSpec("4");
		spec.setIndicator("4");
		spec.setContent(R.id.view4);
		thTabHost.addTab(spec);
		
		spec=thTabHost.newTabSpec("5");
		spec.setIndicator("5");
		spec.setContent(R.id.view5);
		thTabHost.addTab(spec);
	}
	
	/**
	 * Resets all five labels to the plain icon and color, then highlights only currentSel; a value
	 * outside 0 to 4 leaves none highlighted.
	 */
	private void adjustToolbalIcons(int currentSel,int preSel){
		tvGuanDian.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_guandian, 0, 0);
		tvPaiHang.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_paihang, 0, 0);
		tvXueXi.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_xuexi, 0, 0);
		tvDuXiang.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_duxiang, 0, 0);
		tvWo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_wo, 0, 0);
		
		tvGuanDian.setTextColor(getResources().getColor(R.color.main_text_color));
		tvPaiHang.setTextColor(getResources().getColor(R.color.main_text_color));
		tvXueXi.setTextColor(getResources().getColor(R.color.main_text_color));
		tvDuXiang.setTextColor(getResources().getColor(R.color.main_text_color));
		tvWo.setTextColor(getResources().getColor(R.color.main_text_color));
		
		switch(currentSel){
			case 0:tvGuanDian.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_guandian_selected, 0, 0);
				   tvGuanDian.setTextColor(getResources().getColor(R.color.main_text_selected));
				   break;
			case 1:tvPaiHang.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_paihang_selected, 0, 0);
				   tvPaiHang.setTextColor(getResources().getColor(R.color.main_text_selected));
				   break;
			case 2:tvXueXi.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_xuexi_selected, 0, 0);
				   tvXueXi.setTextColor(getResources().getColor(R.color.main_text_selected));
				   break;
			case 3:tvDuXiang.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_duxiang_selected, 0, 0);
				   tvDuXiang.setTextColor(getResources().getColor(R.color.main_text_selected));
				   break;
			case 4:tvWo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_tabbar_wo_selected, 0, 0);
				   tvWo.setTextColor(getResources().getColor(R.color.main_text_selected));
				   break;
		}
	}
	
	private void initToolbar(){
		tvGuanDian.setClickable(true);
		tvPaiHang.setClickable(true);
		tvXueXi.setClickable(true);
		tvDuXiang.setClickable(true);
		tvWo.setClickable(true);
		
		// Each handler reads the current tab before switching, so it can be passed as the previous
		// selection, then shows the action bar and updates the menu items.
		tvGuanDian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int perSel=thTabHost.getCurrentTab();
				thTabHost.setCurrentTab(0);
				adjustToolbalIcons(0,perSel);
				getActionBar().show();
				showMenuItem(true);
			}
		});
		
		tvPaiHang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int perSel=thTabHost.getCurrentTab();
				thTabHost.setCurrentTab(1);
				adjustToolbalIcons(1,perSel);
				getActionBar().show();
				showMenuItem(true);
			}
		});
		
		tvXueXi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int perSel=thTabHost.getCurrentTab();
				thTabHost.setCurrentTab(2);
				adjustToolbalIcons(2,perSel);
				getActionBar().show();
				showMenuItem(true);
			}
		});
		
		tvDuXiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int perSel=thTabHost.getCurrentTab();
				thTabHost.setCurrentTab(3);
				adjustToolbalIcons(3,perSel);
				getActionBar().show();
				showMenuItem(true);
			}
		});
		
		tvWo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int perSel=thTabHost.getCurrentTab();
				thTabHost.setCurrentTab(4);
				adjustToolbalIcons(4,perSel);
				getActionBar().show();
				showMenuItem(false);
				// Opening the last tab also refreshes its view, so it reflects a login made since
				// it was last shown.
				woView.refreshWhenUserLogin();
			}
		});
	}

	// related to exit
	private volatile boolean isExitingFlag=false;
	/**
	 * Runs the task that clears isExitingFlag three seconds after the first Back press. The flag
	 * is volatile because this timer's thread writes it.
	 */
	private final Timer timer=new Timer();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=true;
		   // Only the first, non-repeating Back press is taken; holding the key does not count as
		   // a second press.
		   if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0)
		   {	
			   if(!isExitingFlag){
				   isExitingFlag=true;
				   timer.schedule(new TimerTask(){
					
					@Override
					public void run() {
						isExitingFlag=false;
					 }
				   }, 3000);
				   displayExitMessage();	   
			   }
			   else{
				   // A second press within the window cancels the pending reset and ends the
				   // application through FuturesNewsApplication instead of just finishing this
				   // activity.
				   timer.cancel();
				   
				   FuturesNewsApplication app=(FuturesNewsApplication)getApplication();
				   app.finish();
			   }
		   }
		   else res=super.onKeyDown(keyCode, event);
		   return res;
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops the timer's thread and drops any pending reset task when the activity
		// goes away.
		timer.cancel();
		super.onDestroy();
	}
	
	private void displayExitMessage(){
        Toast toast = Toast.makeText(this, "再按一次退出七禾网", Toast.LENGTH_LONG );
		// Sets a 2000 ms display time on the exit prompt, shorter than the three-second window in
		// which a second press exits.
		toast.setDuration(2000);
		toast.show();
	}

	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=true;
		switch(item.getItemId()){
			case R.id.action_search:
				Intent intent=new Intent(this,SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.action_personal:
				// When the user is already logged in, the item only shows a toast and no screen
				// opens.
				if(UserCommonDataManager.getInstance().isUserLogin()){
					displayDefaultToast("已经登录");
				}
				else{
					intent=new Intent(MainActivity.this,LoginActivity.class);
					// MAINACTIVITY_TO_LOGINACTIVITY comes back in onActivityResult: the OK result
					// hides the personal item, and the REGIST result offers the registration type
					// choice.
					startActivityForResult(intent, Consts.MAINACTIVITY_TO_LOGINACTIVITY);
				}
				break;
			default:
				flag=super.onOptionsItemSelected(item);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests MAINACTIVITY_TO_LOGINACTIVITY and MAINACTIVITY_WOVIEW_TO_LOGINACTIVITY handle
		// their results the same way, except that the WoView one also refreshes the last tab on the
		// OK result. Both registration screens are started with request
		// MAINACTIVITY_TO_REGISTACTIVITY, which is not handled here.
		if(requestCode==Consts.MAINACTIVITY_TO_LOGINACTIVITY){
			if(resultCode==Consts.MAINACTIVITY_TO_LOGINACTIVITY_RESULT_OK){
				personalMenuItem.setVisible(false);
			}
			else if(resultCode==Consts.MAINACTIVITY_TO_LOGINACTIVITY_RESULT_REGIST){
				// The dialog offers personal or agency registration and closes before starting the
				// chosen screen.
				final Dialog dialog=new Dialog(this, R.style.FlexibleTableFilterDialog);  
				dialog.setContentView(R.layout.regist_type_select_dialog);  
				Button personalBTN=(Button)dialog.findViewById(R.id.personal_regist);  
	            Button agencyBTN=(Button)dialog.findViewById(R.id.agency_regist); 
	            
	            personalBTN.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent=new Intent(MainActivity.this,RegistActivity.class);
						startActivityForResult(intent,Consts.MAINACTIVITY_TO_REGISTACTIVITY);
					}
				});
		        
	            agencyBTN.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent=new Intent(MainActivity.this,RegistAgencyActivity.class);
						startActivityForResult(intent,Consts.MAINACTIVITY_TO_REGISTACTIVITY);
					}
				});
	            dialog.show();
			}
		}
		else if(requestCode==Consts.MAINACTIVITY_WOVIEW_TO_LOGINACTIVITY){
			// The WoView path also refreshes the last tab so it shows the logged-in state at once.
			if(resultCode==Consts.MAINACTIVITY_TO_LOGINACTIVITY_RESULT_OK){
				personalMenuItem.setVisible(false);
				woView.refreshWhenUserLogin();
			}
			else if(resultCode==Consts.MAINACTIVITY_TO_LOGINACTIVITY_RESULT_REGIST){
				final Dialog dialog=new Dialog(this, R.style.FlexibleTableFilterDialog);  
				dialog.setContentView(R.layout.regist_type_select_dialog);  
				Button personalBTN=(Button)dialog.findViewById(R.id.personal_regist);  
	            Button agencyBTN=(Button)dialog.findViewById(R.id.agency_regist); 
	            
	            personalBTN.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent=new Intent(MainActivity.this,RegistActivity.class);
						startActivityForResult(intent,Consts.MAINACTIVITY_TO_REGISTACTIVITY);
					}
				});
		        
	            agencyBTN.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent=new Intent(MainActivity.this,RegistAgencyActivity.class);
						startActivityForResult(intent,Consts.MAINACTIVITY_TO_REGISTACTIVITY);
					}
				});
	            dialog.show();
			}
		}
		
        // The superclass is called after handling, so it also receives every result, including
        // those not handled here.
        super.onActivityResult(requestCode, resultCode, data);
	}
}
