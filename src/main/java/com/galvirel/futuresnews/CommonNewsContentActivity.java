/*
 * Shows one article in a WebView, either by building a mobile detail URL from a news ID or by
 * loading a direct URL passed in the intent extras. A favourite button carries a tag flag.
 * checkFavouriteAndUpdateUI asks the server whether the current ID is a favourite and sets the
 * button's text, colour and tag. A click sends addFavourite and flips the tag when the reply
 * succeeds. The WebViewClient intercepts page navigation. A favourite fragment switches newsID and
 * rechecks the button, an article link reloads through getHTML, and login or join fragments open
 * the login or registration screens; a successful login reloads the article. Sharing writes an
 * icon to a temp file and shares the article or direct URL with the title recorded by the
 * WebChromeClient.
 */
package com.galvirel.futuresnews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.models.AddFavouriteModel;
import com.galvirel.futuresnews.models.IsFavouriteResultModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.galvirel.futuresnews.utils.ShareUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonNewsContentActivity extends CommonBaseActivity
{
	/**
	 * Tag values kept on addFavoriteButton; the click handler reads the tag to decide which way to
	 * flip, so every place that sets the button's label also sets the matching tag.
	 */
	private final static String BUTTON_NOT_IN_FAVOURITE_FLAG = "0";
	private final static String BUTTON_IN_FAVOURITE_FLAG = "1";
	
	/**
	 * Request codes for the screens opened from inside the article; onActivityResult acts only on
	 * the login code.
	 */
	private final static int LOGIN_IN_ARTICLE_REQUEST_CODE = 999;
	private final static int REGIST_IN_ARTICLE_REQUEST_CODE = 9999;
	
	/**
	 * Appended to the getFilesDir() path in initWebView to form the directory used for both the
	 * WebView database and its app cache.
	 */
	private final static String APP_CACHE_DIRNAME = "/commonnewscontentactivitycache";
	
	private Button returnButton;
	private Button addFavoriteButton;
	private Button shareArticleButton;

	private RelativeLayout reloadLayout;
	private WebView newsText;
	
	/**
	 * Changes after onCreate when page navigation matches the favourite or article patterns, so
	 * sharing, reloading and favouriting all use the article currently shown.
	 */
	private String newsID;
	/**
	 * When non-empty, the page is loaded straight from this URL, the favourite button is hidden,
	 * and both reload and share use it instead of newsID.
	 */
	private String directURL;
	/**
	 * Set by onReceivedTitle and used as the share title and text; it stays null until the page
	 * reports a title.
	 */
	private String webViewTitle;
	
	// whether we need to hide the favourite button
	// taken from the extras, and forced when newsID is empty
	private boolean needHideFavourite = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // remove the window's title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Comes after requestWindowFeature because Android rejects feature requests once content
        // has been added to the window.
        setContentView(R.layout.activity_common_news_content);
        
        // initialize ShareSDK
        ShareSDK.initSDK(this);
        
        // retrieve the extras from intent
        Bundle bundle = this.getIntent().getExtras();
        // Missing keys give null strings and false for the boolean, so an intent with neither an
        // ID nor a URL falls through to getHTML with a null ID.
        this.newsID = bundle.getString("COMMONNEWSACTIVITY_PARAMS_NEWSID");
        this.directURL = bundle.getString("COMMONNEWSACTIVITY_PARAMS_DIRECT_URL");
        this.needHideFavourite = bundle.getBoolean("COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE");
        
        // if newsID is null or length is zero
        // we have to hide the favourite button
        if (this.newsID == null || this.newsID.length() == 0)
        {
        	this.needHideFavourite = true;
        }
        
        // retrieve the elements in view
        newsText = (WebView)findViewById(R.id.text);
        this.newsText.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        
        reloadLayout = (RelativeLayout) findViewById(R.id.please_reload_layout);
        
        returnButton = (Button)findViewById(R.id.return_button);
        returnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
        
        addFavoriteButton = (Button)findViewById(R.id.add_favourite);
        // The label starts blank and the tag starts as not-in-favourite; a real label appears only
        // after checkFavouriteAndUpdateUI gets a succeeded reply.
        addFavoriteButton.setText("");
        // set the tag of this button
        addFavoriteButton.setTag(BUTTON_NOT_IN_FAVOURITE_FLAG);
        addFavoriteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logged-out users get an alert and no request is sent.
				if (!UserCommonDataManager.getInstance().isUserLogin())
				{
					CommonNewsContentActivity.this.displayDefaultAlert("请先登录");
				}
				else
				{
					// do the addFavourite
		        	HttpCommunicationUtil.addFavourite(UserCommonDataManager.getInstance().getHashcode(), 
		        			CommonNewsContentActivity.this.newsID, 
		        			new JsonHttpResponseHandler() 
		        	{
		        		@Override
		        		public void onSuccess(JSONObject response)
		        		{
		        			if (response != null)
		        			{
		        				AddFavouriteModel afm = HttpCommunicationUtil.parseAddFavourite(response);
		        				// check if the response success, above all
		        				// if result success, then check if error exist
		        				if (!afm.isResponseSucceeded() || 
		        						(afm.getError() != null && afm.getError().trim().length() > 0))
		        				{
		    						// A failed reply, or a succeeded one carrying a non-blank
		    						// error, shows the error; a succeeded reply with an error both
		    						// alerts and toggles below.
		    						CommonNewsContentActivity.this.displayDefaultAlert(afm.getError());
		        				}
		        				// only a succeeded reply changes the favourite state
		        				if (afm.isResponseSucceeded())
		        				{
		    						// The same addFavourite call is sent in both directions, and
		    						// only the tag decides the new look: not-in becomes the gray
		    						// collected label with the in-tag, otherwise the red collect
		    						// label with the not-in tag.
		    						if (CommonNewsContentActivity.this.addFavoriteButton.getTag().equals(BUTTON_NOT_IN_FAVOURITE_FLAG))
		    			        	{
		    			        		CommonNewsContentActivity.this.addFavoriteButton.setText("已收藏");
		    			        		CommonNewsContentActivity.this.addFavoriteButton.setTextColor(Color.GRAY);
		    			        		
		    			        		CommonNewsContentActivity.this.addFavoriteButton.setTag(BUTTON_IN_FAVOURITE_FLAG);
		    			        	}
		    						else
		    			        	{
		    			        		CommonNewsContentActivity.this.addFavoriteButton.setText("收藏");
		    			        		CommonNewsContentActivity.this.addFavoriteButton.setTextColor(Color.RED);
		    			        		
		    			        		CommonNewsContentActivity.this.addFavoriteButton.setTag(BUTTON_NOT_IN_FAVOURITE_FLAG);
		    			        	}
		        				}
		        			}
		        			else
		        			{
		        				// A null body is treated as a failed add.
		        				CommonNewsContentActivity.this.displayDefaultAlert("无法添加至收藏夹");
		        			}
		        		}
		        		
		        		@Override
		        		public void onFailure(Throwable e, String content)
		        		{
		        			super.onFailure(e, content);
		        			// Transport failures only alert; the button keeps its current state.
		        			CommonNewsContentActivity.this.displayDefaultAlert("无法添加至收藏夹。请检查网络设置");
		        		}
		        	});
				}
			}
		});
        
        // initialize the WebView
        this.initWebView();
        
        // check if the newsID is in favourite, and set the button
    	this.checkFavouriteAndUpdateUI(this.newsID);
    	
        shareArticleButton = (Button)findViewById(R.id.share_article);
        this.shareArticleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CommonNewsContentActivity.this.displayShareDialog();
			}
		});
        
        // set onClickListener to the reload layout
        reloadLayout.setClickable(true);
        // Without a direct URL, getHTML rebuilds page 1 and hides this layout itself; with one,
        // the layout is hidden here before reloading the same URL.
        reloadLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// here we will reload the WebView
				// if this is a directURL open activity, we will do it differently
				if (CommonNewsContentActivity.this.directURL == null || CommonNewsContentActivity.this.directURL.length() <= 0)
				{
					CommonNewsContentActivity.this.getHTML(CommonNewsContentActivity.this.newsID, 1);
				}
				else
				{
					// just directly open the direct URL
					CommonNewsContentActivity.this.reloadLayout.setVisibility(View.INVISIBLE);
					CommonNewsContentActivity.this.newsText.loadUrl(CommonNewsContentActivity.this.directURL);
				}
			}
		});
        
        // INVISIBLE keeps the button's space in the layout; when newsID is empty,
        // checkFavouriteAndUpdateUI has already set it to GONE.
        if (this.directURL != null && this.directURL.length() > 0)
        {
        	// hide the addFavourite Button
        	this.addFavoriteButton.setVisibility(View.INVISIBLE);
        	
        	reloadLayout.setVisibility(View.INVISIBLE);
        	newsText.loadUrl(this.directURL);
        }
        else
        {
        	// get the HTML
        	this.getHTML(this.newsID, 1);
        }
    }
    
    /**
     * When needHideFavourite is set, the button is removed and no request is made. Otherwise only
     * logged-in users trigger the asynchronous isFavourite request, and logged-out users keep
     * whatever label the button already has.
     */
    private void checkFavouriteAndUpdateUI(String newsID)
    {
    	// if we need to hide the Favourite, let's return;
    	if (this.needHideFavourite)
    	{
    		this.addFavoriteButton.setVisibility(View.GONE);
    		return;
    	}
    	// first we need to check if favourite exist
    	if (UserCommonDataManager.getInstance().isUserLogin())
    	{
    		String hashcode = UserCommonDataManager.getInstance().getHashcode();
    		
    		// Disabled while the check is pending so a click cannot toggle from a stale tag; only
    		// a succeeded reply enables it again.
    		this.addFavoriteButton.setEnabled(false);
    		
    		HttpCommunicationUtil.isFavourite(hashcode, newsID, new JsonHttpResponseHandler() 
        	{
        		@Override
        		public void onSuccess(JSONObject response)
        		{
        			if (response != null)
        			{
        				IsFavouriteResultModel isFavouriteModel = HttpCommunicationUtil.parseIsFavourite(response);
        				// A null body or a non-succeeded reply leaves the button disabled, the
        				// same as onFailure.
        				if (isFavouriteModel.isResponseSucceeded())
        				{
        					// if result succeeded, we enable the button
        					CommonNewsContentActivity.this.addFavoriteButton.setEnabled(true);
        					
        					if (isFavouriteModel.isInFavourite())
        					{
        						// if it's in favourite, we set the button to be 已收藏
        						CommonNewsContentActivity.this.addFavoriteButton.setText("已收藏");
        						CommonNewsContentActivity.this.addFavoriteButton.setTextColor(Color.GRAY);
        						
        						CommonNewsContentActivity.this.addFavoriteButton.setTag(BUTTON_IN_FAVOURITE_FLAG);
        					}
        					else
        					{
        						// not in favourite, we set the button to be 收藏
        						CommonNewsContentActivity.this.addFavoriteButton.setText("收藏");
        						CommonNewsContentActivity.this.addFavoriteButton.setTextColor(Color.RED);
        						
        						CommonNewsContentActivity.this.addFavoriteButton.setTag(BUTTON_NOT_IN_FAVOURITE_FLAG);
        					}
        				}
        			}
        		}
        		
        		@Override
        		public void onFailure(Throwable e, JSONArray errorResponse)
        		{
        			super.onFailure(e, errorResponse);
        			// on failure the button just stays disabled
        		}
        	});
    	}
    }
    
    @Override
	protected void onPause()
    {
    	super.onPause();
    	
    	// Each pause requests transient music-stream focus, so a player holding music focus gets a
    	// transient focus loss; the listener ignores later focus changes.
    	AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    	
    	mAudioManager.requestAudioFocus(
    	    new AudioManager.OnAudioFocusChangeListener() 
    	    {
    	        @Override
    	        public void onAudioFocusChange(int focusChange) 
    	        {
    	            // nothing to do on focus change
    	        }
    	    },
    	    // Use the music stream.
    	    AudioManager.STREAM_MUSIC,
    	    // Request transient focus.
    	    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

    @Override
	protected void onDestroy()
    {
    	// Pairs with initSDK in onCreate and runs before the superclass teardown.
    	ShareSDK.stopSDK(this);
    	
		super.onDestroy();
	}

	/**
	 * Opens the share-type picker. The chosen type drives a share that attaches the app's share
	 * icon, written to a temp file, together with the article link.
	 */
	private void displayShareDialog()
	{
		ShareUtil.createShareTypeSelectDialog(this, 
				new ShareUtil.ShareDialogSelectInterface()
		{
			@SuppressWarnings("resource")
			@Override
			public String dialogSelected(String typeString)
			{
				try
				{
					// Without mounted external storage there is nowhere to put the image, so only
					// a toast is shown.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						Toast.makeText(CommonNewsContentActivity.this, "没有检测到SD卡，无法分享", Toast.LENGTH_LONG).show();
					}
					else
					{
						File externalStorage = getExternalCacheDir();
						// The suffix is used verbatim, so the name looks like futuresnews, then
						// random digits, then share_image, with no file extension.
						File tempFile = File.createTempFile("futuresnews", "share_image", externalStorage);
				        
						try 
						{
				            // The chmod runs as a separate process that is started but not
				            // awaited; any failure is only printed.
				            String[] command = { "chmod", "777", tempFile.toString() };
				            ProcessBuilder builder = new ProcessBuilder(command);
				            builder.start();
				        } catch (Exception e) 
				        {
				            e.printStackTrace();
				        }
				        
						FileOutputStream fos = new FileOutputStream(tempFile);
	                	if (fos != null)
	                	{
	                		// write the share icon into the temp file
	    					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_for_share_publish);
	    					if (fos != null)
	    					{
	    						// PNG is lossless, so the quality argument of 90 has no effect on
	    						// the output.
	    						bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
	    						fos.flush();
	    						fos.close();
	    						
	    						String path = tempFile.getAbsolutePath();
	    						
	    						// share the article URL, or the direct URL when there is no newsID
    			                if (CommonNewsContentActivity.this.newsID != null && CommonNewsContentActivity.this.newsID.length() != 0)
    			                {
		    						ShareUtil.executeShare(CommonNewsContentActivity.this, 
		    								"分享", "http://www.newsportal.example/mobile/article/" + CommonNewsContentActivity.this.newsID + "-1.html", 
		    								CommonNewsContentActivity.this.webViewTitle, 
		    								path, 
		    								CommonNewsContentActivity.this.webViewTitle, null, null, 
		    								typeString);
    			                }
    			                else
    			                {
    			                	ShareUtil.executeShare(CommonNewsContentActivity.this, 
		    								"分享", CommonNewsContentActivity.this.directURL, 
		    								CommonNewsContentActivity.this.webViewTitle, 
		    								path, 
		    								CommonNewsContentActivity.this.webViewTitle, null, null, 
		    								typeString);
    			                }
	    					}
	                	}
	                	
	                	// The file is removed only when the VM exits normally, so it stays
	                	// readable while the share target uses it.
	                	tempFile.deleteOnExit();
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
					
					Toast.makeText(CommonNewsContentActivity.this, "分享失败", Toast.LENGTH_LONG).show();
				}
				
				return null;
			}
		});
	}

	private void initWebView()
    {
    	// Normal cache mode with DOM storage off, while the database and app cache share one
    	// private directory under getFilesDir().
    	this.newsText.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    	this.newsText.getSettings().setDomStorageEnabled(false);
    	this.newsText.getSettings().setDatabaseEnabled(true);
    	
    	final String cacheDirPath = this.getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
    	this.newsText.getSettings().setDatabasePath(cacheDirPath);
    	this.newsText.getSettings().setAppCachePath(cacheDirPath);
    	this.newsText.getSettings().setAppCacheEnabled(true);
    	this.newsText.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    	
    	// JavaScript must be on for page scripts and the alert hook below; the wide viewport plus
    	// overview mode zooms the page to fit the screen width.
    	this.newsText.getSettings().setJavaScriptEnabled(true);
    	this.newsText.getSettings().setUseWideViewPort(true);
    	this.newsText.getSettings().setLoadWithOverviewMode(true);
	    
	    WebChromeClient wvcc = new WebChromeClient()
	    {
	    	@Override
	        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	        {
	            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(view.getContext());
	            // The page's alert is shown as a native dialog instead of the WebView's own.
	            alertBuilder.setTitle("资讯网").setMessage(message).setPositiveButton("确定",null);
	            alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
	            {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
					{
					    // Returns false, so keys are only logged and then handled normally; with
					    // setCancelable(false) Back does not close the dialog.
					    Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
					    
					    return false;
					}
	            });
	            
	            alertBuilder.setCancelable(false);
	            AlertDialog dialog = alertBuilder.create();
	            dialog.show();
	            // The alert is confirmed as soon as the dialog is shown, so the page script
	            // carries on without waiting for the user's tap; returning true marks the alert as
	            // handled.
	            result.confirm();
	            
	            return true;
	        }
	    	
	        @Override
	        public void onReceivedTitle(WebView view, String title)
	        {
	            super.onReceivedTitle(view, title);
	            
	            // Stored for displayShareDialog.
	            CommonNewsContentActivity.this.webViewTitle = title;
	        }
        };

        // set the WebChromeClient
        this.newsText.setWebChromeClient(wvcc);
    	
    	this.newsText.setWebViewClient(new WebViewClient()
        {
    		// Matches a favourite fragment such as #favourite_12345; the underscore sits at index
    		// 10, so substring(11) yields 12345.
    		private Pattern mFavouritePattern = Pattern.compile("#favourite_\\d+");
    		// Matches the site host followed by one or more slashes, then article/ and digits; a
    		// match ending in article/678 yields 678 through indexOf plus the 8 characters of
    		// article/.
    		private Pattern mAbnormalURLPattern = Pattern.compile("http://m.newsportal.example/+article/\\d+");
    		
    		@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
    			Matcher favouriteMatcher = mFavouritePattern.matcher(url);
    			Matcher abnormalURLMatcher = mAbnormalURLPattern.matcher(url);
    			// Branches are tried in this order, so a URL that holds both a favourite fragment
    			// and an article path takes the favourite branch.
    			if (favouriteMatcher.find())
    			{
    				// get the new newsID first
    				String matchedText = favouriteMatcher.group();
    				int barPos = matchedText.indexOf("_");
    				String matchedNewsID = matchedText.substring(barPos + 1);
    				
    				// reset the newsID and refresh the favourite button
    				CommonNewsContentActivity.this.newsID = matchedNewsID;
    				CommonNewsContentActivity.this.checkFavouriteAndUpdateUI(matchedNewsID);
    				
    				Log.d("shouldOverrideUrlLoading", url);
                    // Loads in this same WebView; the returned true keeps navigation from going to
                    // another browser.
                    view.loadUrl(url);
    			}
    			else if (abnormalURLMatcher.find())
    			{
    				// get the new newsID first
    				String matchedText = abnormalURLMatcher.group();
    				int barPos = matchedText.indexOf("article/");
    				String matchedNewsID = matchedText.substring(barPos + 8);
    				
    				// simple, load from here
    				CommonNewsContentActivity.this.newsID = matchedNewsID;
    		    	// The article is rebuilt through getHTML on page 1, which also rechecks the
    		    	// favourite button.
    		    	CommonNewsContentActivity.this.getHTML(matchedNewsID, 1);

    			}
    			else if (url.indexOf("#mobile_login") >= 0)
    			{
    				Intent intent = new Intent(CommonNewsContentActivity.this, 
							LoginActivity.class);
		    		intent.putExtra("LOGINACTIVITY_PARAMS_HIDE_REGIST", true);
		    		// Registration is hidden on the login screen; the result is handled in
		    		// onActivityResult.
		    		CommonNewsContentActivity.this.startActivityForResult(intent, LOGIN_IN_ARTICLE_REQUEST_CODE);
    			}
    			else if (url.indexOf("#mobile_join") >= 0)
    			{
    				// Opens the dialog that lets the user pick personal or agency registration.
    				CommonNewsContentActivity.this.registInArticle();
    			}
    			else
    			{
    				view.loadUrl(url);
    			}
                
                // True for every URL, so every navigation goes through the branches above.
                return true;
            }
        });
    }
    
    /**
     * Shows a dialog with personal and agency registration buttons; each dismisses the dialog and
     * starts its own registration screen under the same request code.
     */
    private void registInArticle()
    {
    	Dialog dialog = new Dialog(this, R.style.FlexibleTableFilterDialog);
	    dialog.setContentView(R.layout.regist_type_select_dialog);
	    
	    Button personRegist = (Button)dialog.findViewById(R.id.personal_regist);
	    Button agencyRegist = (Button)dialog.findViewById(R.id.agency_regist);
	    
	    personRegist.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				// individual
				Intent intent = new Intent(CommonNewsContentActivity.this, RegistActivity.class);
	    		CommonNewsContentActivity.this.startActivityForResult(intent, REGIST_IN_ARTICLE_REQUEST_CODE);
			}
	    });
	    
	    agencyRegist.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				
				// agency
				Intent intent = new Intent(CommonNewsContentActivity.this, RegistAgencyActivity.class);
	    		CommonNewsContentActivity.this.startActivityForResult(intent, REGIST_IN_ARTICLE_REQUEST_CODE);
			}
	    });
	    
	    dialog.show();
    }
    
    /**
     * Only a successful login reloads the article, so getHTML can append the new login hash; other
     * results, including registration, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	// if login success
    	if (requestCode == LOGIN_IN_ARTICLE_REQUEST_CODE && resultCode == Consts.MAINACTIVITY_TO_LOGINACTIVITY_RESULT_OK)
        {
    		// now reload this article
    		this.getHTML(this.newsID, 1);
        }
    }
    
    /**
     * Builds the mobile detail URL for an article and page, then rechecks the favourite button
     * before loading. For ID 42, page 1 and a logged-in user, it builds
     * id=42&page=1&hash=<hash>#favourite_42. The trailing fragment carries the ID back to the
     * favourite pattern, and an empty ID gives an empty id= parameter. Every caller in this
     * activity passes page 1.
     */
    private void getHTML(String newsID, int pageNumber)
    {
    	reloadLayout.setVisibility(View.INVISIBLE);
    	
		String sUrl = String.format("http://m.newsportal.example/?app=article&file=articleIndex&action=mobileDetail&id=%s&page=%d", newsID, pageNumber);
		if (UserCommonDataManager.getInstance().isUserLogin())
		{
			sUrl += "&hash=";
			sUrl += UserCommonDataManager.getInstance().getHashcode();
		}
		
		sUrl +=("#favourite_" + newsID);
		
    	// refresh the favourite button
		this.checkFavouriteAndUpdateUI(newsID);
		
		// the URL may carry the login hash, so only the article is logged
		Log.d("GETHTML", "article " + newsID + " page " + pageNumber);
		newsText.loadUrl(sUrl);
    }
}
