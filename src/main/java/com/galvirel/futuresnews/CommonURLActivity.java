package com.galvirel.futuresnews;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// This activity is designed to open a URL, including image
// Just open it using WebView will just work
public class CommonURLActivity extends CommonBaseActivity
{
	private RelativeLayout readyWaitLayout;
	private Button returnButton;
	
	private RelativeLayout reloadLayout;
	
	private WebView webView;
	
	@Override
    @SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // remove the window's title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_url);
        
        this.readyWaitLayout = (RelativeLayout)findViewById(R.id.ready_wait_layout);
        this.webView = (WebView)findViewById(R.id.text);
        this.reloadLayout = (RelativeLayout)findViewById(R.id.please_reload_layout);
        this.returnButton = (Button)findViewById(R.id.return_button);
        this.returnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CommonURLActivity.this.finish();
			}
		});
        
        Bundle bundle = this.getIntent().getExtras();
        String url = bundle.getString("COMMONURLACTIVITY_PARAMS_NEWSID");
        final String hashCode = bundle.getString("COMMONURLACTIVITY_PARAMS_HASHCODE");
        
        // initialize the state of views
        this.readyWaitLayout.setVisibility(View.VISIBLE);
        this.webView.setVisibility(View.INVISIBLE);
        this.reloadLayout.setVisibility(View.INVISIBLE);
        
        // first we need to fix the url if needed
		Pattern pattern = Pattern.compile("article/\\d+-\\d+");
		Matcher matcher = pattern.matcher(url);
		
		if (matcher.find())
		{
			String matchedText = matcher.group();
			
			int barPos = matchedText.indexOf("-");
			String articleID = matchedText.substring(8, barPos);
			String pageNumber = matchedText.substring(barPos + 1);
			
			url = String.format("http://m.newsportal.example/?app=article&file=articleIndex&action=mobileDetail&id=%s&page=%s", 
					articleID, pageNumber);
		}
		
		// afterwards, simply display
		this.displayURL(url, hashCode);
    }

	@SuppressLint("SetJavaScriptEnabled") 
	private void displayURL(final String url, String hashCode) 
	{
		//Set the layout algorithm to render the content in a single column
		this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		//Use the wide viewport given by the page
		this.webView.getSettings().setUseWideViewPort(true);
		
		//Set whether the WebView loads pages in overview mode, that is, 
		//zooms out the content to fit on screen by width. This setting is taken into account when the content width is greater than the width of the WebView control, for example, when getUseWideViewPort() is enabled. 
		//The default is false.
		this.webView.getSettings().setLoadWithOverviewMode(true);
		
		//Disable the built-in zoom controls
		this.webView.getSettings().setBuiltInZoomControls(false);
		
		//set the browser to support JavaScript
		this.webView.getSettings().setJavaScriptEnabled(true);
		
		//Don't use the cache, directly access the network
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		//Managing rendering priority
		this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		//Disable the DOM storage
		this.webView.getSettings().setDomStorageEnabled(false);

		//Disable the HTML5 database and the app cache
		this.webView.getSettings().setDatabaseEnabled(false);
		this.webView.getSettings().setAppCacheEnabled(false);
		
		//Show the WebView once the page has finished loading
		this.webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
            	CommonURLActivity.this.readyWaitLayout.setVisibility(View.INVISIBLE);
            	CommonURLActivity.this.webView.setVisibility(View.VISIBLE);
            }
        });
		
		this.webView.loadUrl(url);
	}
}
