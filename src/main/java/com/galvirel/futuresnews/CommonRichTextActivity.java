/*
 * Shows one of several bundled text resources in a RichText view, chosen by an enum passed as a
 * serializable extra. onCreate maps the enum constant to a raw resource and a screen title, then
 * reads the resource as UTF-8, line by line. The joined text goes to setRichText. The return item
 * in the options menu closes the activity.
 */
package com.galvirel.futuresnews;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.views.RichText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

@SuppressWarnings("serial")
public class CommonRichTextActivity extends CommonBaseActivity
{
	/**
	 * Sent through the intent extra and compared by identity in onCreate, where each of the seven
	 * constants selects its own raw resource and title.
	 */
	public enum RichTextContentType implements Serializable
	{
		SITE_SERVICE_PROTOCOL, 			// site service protocol
		SITE_QUELIFIED_INVESTOR,			// 合格投资者认定标准
		SITE_7HCN_MEMBER_RIGHTS,			// 会员服务体系详解 
		QUESTION_NATURAL,			// 自然人风险承受能力问卷
		QUESTION_INSTITUTE,				// 机构风险承受能力问卷
		CONTACT_US,						// 联系我们
		SIGN_POINT_RULE,					// 积分规则
	}

	private RichText richText;
	private String title;
	
	private MenuItem returnMenuItem;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_common_rich_text);
        
        richText = (RichText)findViewById(R.id.rich_text);
        
        RichTextContentType type = (RichTextContentType)getIntent().getExtras().getSerializable("COMMONRICHTEXTACTIVITY_PARAMS_TYPE");
        
        // A null or unmatched type leaves both stream and title null; the reader constructor then
        // throws, the catch prints it, and the view stays empty.
        InputStream stream = null;
        if (type == RichTextContentType.SITE_SERVICE_PROTOCOL)
        {
        	// open rawResource site_service_protocol
        	stream = this.getResources().openRawResource(R.raw.site_service_protocol);
        	title = "注册资讯网";
        }
        else if (type == RichTextContentType.SITE_QUELIFIED_INVESTOR)
        {
        	// open rawResource qualified_investor
        	stream = this.getResources().openRawResource(R.raw.qualified_investor);
        	title = "注册资讯网";
        }
        else if (type == RichTextContentType.SITE_7HCN_MEMBER_RIGHTS)
        {
        	// open rawResource qihe_member_rights
        	stream = this.getResources().openRawResource(R.raw.qihe_member_rights);
        	title = "会员权限";
        }
        else if (type == RichTextContentType.QUESTION_NATURAL)
        {
        	// open rawResource question_natural
        	stream = this.getResources().openRawResource(R.raw.question_natural);
        	title = "风险承受问卷（自然人）";
        }
        else if (type == RichTextContentType.QUESTION_INSTITUTE)
        {
        	// open rawResource question_institute
        	stream = this.getResources().openRawResource(R.raw.question_institute);
        	title = "风险承受问卷（机构）";
        }
        else if (type == RichTextContentType.CONTACT_US)
        {
        	// open rawResource contact_us
        	stream = this.getResources().openRawResource(R.raw.contact_us);
        	title = "联系资讯网";
        }
        else if (type == RichTextContentType.SIGN_POINT_RULE)
        {
        	// open rawResource sign_point_rule
        	stream = this.getResources().openRawResource(R.raw.sign_point_rule);
        	title = "积分规则";
        }
        
        this.setTitle(title);
        
        try 
        {
			   StringBuffer sb = new StringBuffer();
			   InputStreamReader read = new InputStreamReader(stream,"UTF-8");
		      //考虑到编码格式
			   BufferedReader bufferedReader = new BufferedReader(read);
			   // The lines are joined with newline separators and no trailing newline, so lines a
			   // and b become a\nb.
			   String line = bufferedReader.readLine();
			   sb.append(line);
			   
			   while ((line = bufferedReader.readLine()) != null)
			   {
				   sb.append("\n");
				   sb.append(line);
			   }
			   bufferedReader.close();
			   
			   richText.setRichText(sb.toString());
		  } 
        catch (Exception e)
		 {
		   e.printStackTrace();
		 }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	getMenuInflater().inflate(R.menu.activity_common_richtext_menu, menu);
    	
    	// The item is taken by its position from Consts, so that constant has to match the item
    	// order in the menu resource.
    	returnMenuItem = menu.getItem(Consts.COMMON_RICHTEXT_MENU_ITEM_RETURN_POSITION);
    	
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	boolean ret = false;
    	
		switch (item.getItemId())
		{
			// The return item closes the activity and reports the event as handled; every other
			// item goes to the superclass.
			case R.id.action_return:
				ret = true;
				
				this.finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
}
