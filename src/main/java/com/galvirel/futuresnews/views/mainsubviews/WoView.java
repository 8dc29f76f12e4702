/*
 * Builds a settings-style panel for MainActivity by inflating one layout as its single child and
 * wiring six rows and the member name label to open other screens. The personal info and
 * favourites rows open their screens only when UserCommonDataManager reports a logged-in user;
 * otherwise they show a short toast. The other four rows always open their screens. The label
 * shows the username or a sign-in prompt. It is set at construction and again on each call to
 * refreshWhenUserLogin, so callers must invoke that method after the login state changes.
 */
package com.galvirel.futuresnews.views.mainsubviews;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvirel.futuresnews.CommonNewsContentActivity;
import com.galvirel.futuresnews.CommonRichTextActivity;
import com.galvirel.futuresnews.CommonURLActivity;
import com.galvirel.futuresnews.LoginActivity;
import com.galvirel.futuresnews.MainActivity;
import com.galvirel.futuresnews.MyFavouriteActivity;
import com.galvirel.futuresnews.PersonalInfoActivity;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.ShareAppActivity;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.views.MainActivitySubviewBase;

public class WoView extends MainActivitySubviewBase {

	private MainActivity containerActivity;
	private View innerView;
	private RelativeLayout personalInfo;
	private RelativeLayout siteInfo;
	private RelativeLayout favouriteInfo;
	private RelativeLayout memberRightsInfo;
	private RelativeLayout contactUsInfo;
	private RelativeLayout recommendToFriends;
	private TextView memberName;
	
	public WoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public WoView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(final Context context) {
		// The context must be a MainActivity or this cast throws ClassCastException. The activity
		// is kept so the login screen's result is delivered back to it.
		containerActivity = (MainActivity) context;
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with attachToRoot false and then added with addView, so innerView is the only
		// child. The findViewById calls below search inside it and only find their views after
		// this addView.
		innerView = (LinearLayout) inflater.inflate(R.layout.main_subview_wo_layout, this, false);
		addView(innerView);
		
		memberName = (TextView) findViewById(R.id.member_name);
		memberName.setClickable(true);
		memberName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!UserCommonDataManager.getInstance().isUserLogin()) {
					Intent intent = new Intent(containerActivity, LoginActivity.class);
					// Request code Consts.MAINACTIVITY_WOVIEW_TO_LOGINACTIVITY comes back to MainActivity's onActivityResult. A tap on
					// the name only does something while logged out.
					containerActivity.startActivityForResult(intent, Consts.MAINACTIVITY_WOVIEW_TO_LOGINACTIVITY);
				}
			}
		});
	
		personalInfo = (RelativeLayout) findViewById(R.id.personal_info);
		siteInfo = (RelativeLayout) findViewById(R.id.site_info);
		favouriteInfo = (RelativeLayout) findViewById(R.id.my_favourite);
		memberRightsInfo = (RelativeLayout) findViewById(R.id.rights_info);
		contactUsInfo = (RelativeLayout) findViewById(R.id.contact_us);
		recommendToFriends = (RelativeLayout) findViewById(R.id.recommend_to_friends);
		
		personalInfo.setClickable(true);
		siteInfo.setClickable(true);
		favouriteInfo.setClickable(true);
		memberRightsInfo.setClickable(true);
		contactUsInfo.setClickable(true);
		recommendToFriends.setClickable(true);
		
		personalInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A logged-out user gets a toast, and the method returns before any intent is
				// built.
				if (!UserCommonDataManager.getInstance().isUserLogin()) {
					Toast.makeText(context, "请先登录。", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Intent intent = new Intent(context, PersonalInfoActivity.class);
				context.startActivity(intent);
			}
		});
		
		siteInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, CommonNewsContentActivity.class);
				String newsIDString = "59971";		// site info id
				// The id is sent as a String extra. The second extra asks the news screen to hide
				// its favourite control for this page.
				intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", newsIDString);
				intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE", true);
				context.startActivity(intent);
			}
		});
		
		favouriteInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!UserCommonDataManager.getInstance().isUserLogin()) {
					Toast.makeText(context, "请先登录。", Toast.LENGTH_SHORT).show();
				}
				else {
					Intent intent = new Intent(context, MyFavouriteActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		memberRightsInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, CommonRichTextActivity.class);
				// The screen's content is chosen by an enum extra rather than by an id or a URL.
				intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE", CommonRichTextActivity.RichTextContentType.SITE_7HCN_MEMBER_RIGHTS);
				context.startActivity(intent);
			}
		});
		
		contactUsInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, CommonURLActivity.class);
				// The contact page address is sent as a String extra under the key
				// COMMONURLACTIVITY_PARAMS_NEWSID.
				intent.putExtra("COMMONURLACTIVITY_PARAMS_NEWSID", "http://www.app-site.example/page/app-contact.html");
				context.startActivity(intent);
			}
		});
		
		recommendToFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ShareAppActivity.class);
				context.startActivity(intent);
			}
		});
		
		// Sets the label once at construction. After login or logout, the label stays stale until
		// refreshWhenUserLogin is called again.
		refreshWhenUserLogin();
	}
	
	/**
	 * Reads the login state fresh on each call: the stored username when logged in, otherwise a
	 * fixed prompt. It is public so code outside this view can re-run it when the login state
	 * changes.
	 */
	public void refreshWhenUserLogin() {
		if (UserCommonDataManager.getInstance().isUserLogin()) {
			memberName.setText(UserCommonDataManager.getInstance().getUsername());
		}
		else {
			memberName.setText("请登录");
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// l - l and t - t are always 0, so the child fills this view in local coordinates. For
		// example, l=10, t=20, r=330, b=500 lays it out at (0, 0, 320, 480).
		innerView.layout(l - l, t - t, r - l, b - t);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The child is measured with the same specs this view received, so it is offered exactly
		// the parent's space.
		innerView.measure(widthMeasureSpec, heightMeasureSpec);
	}

}
