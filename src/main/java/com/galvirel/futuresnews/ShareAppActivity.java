/*
 * Shows a share screen whose menu offers return and share. Share opens ShareUtil's type-selection
 * dialog; the chosen type comes back to dialogSelected, which writes a bundled drawable as a PNG
 * into a temporary file in the external cache directory and passes its path, a fixed page address
 * and captions to ShareUtil.executeShare. Without mounted external storage it shows a toast and
 * shares nothing.
 */
package com.galvirel.futuresnews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareAppActivity extends CommonBaseActivity {
	private LayoutInflater layoutInflater;
	private MenuItem	shareMenuItem;
	private MenuItem	returnMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_share_app);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_share_app_menu, menu);
		// Menu items are taken by position: share comes first and return second. The menu
		// resource must keep this order.
		shareMenuItem = menu.getItem(Consts.SHARE_MENU_ITEM_SHARE_POSITION);
		returnMenuItem = menu.getItem(Consts.SHARE_MENU_ITEM_RETURN_POSITION);
		return true;
	}
	/**
	 * Enables or disables both items together; both fields stay null until onCreateOptionsMenu has
	 * run.
	 */
	private void setMenuItemValidation(boolean isEnabled) {
		shareMenuItem.setEnabled(isEnabled);
		returnMenuItem.setEnabled(isEnabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Return closes the screen and share opens the dialog; any other item goes to the base
		// class.
		switch(item.getItemId())
		{
			case R.id.action_return:
				finish();
				return true;
			case R.id.action_share:
				displayShareDialog();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void displayShareDialog() {
		// Held in a final local so the anonymous callback can read it.
		final int imageResId = R.drawable.icon_for_share_publish;
		ShareUtil.createShareTypeSelectDialog(this, 
		    new ShareUtil.ShareDialogSelectInterface(){
		      @Override
		      public String dialogSelected(String typeString) {
		    	try {
					// write the file in the external cache dir
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// there is no SDCARD, abandon the share
						Toast.makeText(ShareAppActivity.this, "没有检测到SD卡，无法分享", Toast.LENGTH_LONG).show();
						return null;
					}
					File externalStorage = ShareAppActivity.this.getExternalCacheDir();
					// createTempFile adds a unique middle part to the name, so repeated shares get
					// separate files.
					File pictureFile = File.createTempFile("futuresnews", "share_image", externalStorage);
					try
					{
						String[] command = {"chmod", "777", pictureFile.toString()};
						ProcessBuilder builder = new ProcessBuilder(command);
						// The chmod process is started without waiting for it; any exception is
						// printed and the share goes on.
						builder.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					FileOutputStream out = new FileOutputStream(pictureFile);
					if (out != null) {
						Bitmap b = BitmapFactory.decodeResource(ShareAppActivity.this.getResources(), imageResId);
						if (out != null) {
							// 90 is the quality; the stream is closed even when the write fails
							try {
								b.compress(Bitmap.CompressFormat.PNG, 90, out);
								out.flush();
							} finally {
								out.close();
							}
							String imagePath = pictureFile.getAbsolutePath();
							// The temporary file's absolute path is handed over together with the
							// type the user picked.
							ShareUtil.executeShare(ShareAppActivity.this, "分享", "http://www.share-host.example/page/app-share.html?from=singlemessage", 
									"分享示例网二维码", imagePath, "分享示例网二维码", null, null, typeString);
						} 
					}
					// The file is only marked for removal when the virtual machine exits.
					pictureFile.deleteOnExit();
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    		Toast.makeText(ShareAppActivity.this, "分享失败", Toast.LENGTH_LONG).show();
				}
				return null;
			} 
		});
	}
}
