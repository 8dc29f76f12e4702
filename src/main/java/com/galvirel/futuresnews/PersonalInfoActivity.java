/*
 * Shows the signed-in user's profile and handles the daily sign-in. onCreate finds the views,
 * styles the rule link, greys the sign label and starts processPersonalInfo. Only after the
 * profile loads does refreshSignLink ask whether today's sign-in is done; if not, the label turns
 * red and becomes clickable. processSignClicked disables the label for the request, re-enables it
 * when the request fails or the reply lacks the credit, and on a positive credit greys the label
 * and adds the credit to the shown coupon count.
 */
package com.galvirel.futuresnews;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import org.json.JSONObject;

public class PersonalInfoActivity extends CommonBaseActivity {

	private MenuItem returnMenuItem;
	private TextView pointRuleLinkLabel;
	private TextView personalSignLabel;
	/**
	 * Red marks the sign label as tappable, gray as not.
	 */
	private static final int USABLE_SIGN_LABEL_BACKGROUND = Color.RED;
	private static final int UNUSABLE_SIGN_LABEl_BACKGROUND = Color.GRAY;
	private TextView realName;
	private TextView userName;
	private TextView regDate;
	private TextView growIndex;
	private TextView currentCoupon;
	private RelativeLayout progressingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_personal_info);
		
		pointRuleLinkLabel = (TextView)findViewById(R.id.point_rule_link_label);
		// setFlags replaces every paint flag with underline alone, so anti-aliasing is switched
		// back on right after.
		pointRuleLinkLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		pointRuleLinkLabel.getPaint().setAntiAlias(true);
		pointRuleLinkLabel.setClickable(true);
		
		pointRuleLinkLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent(PersonalInfoActivity.this, CommonRichTextActivity.class);
			    intent.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE", CommonRichTextActivity.RichTextContentType.SIGN_POINT_RULE);
			    startActivity(intent);
			}
		});
		
		personalSignLabel = (TextView)findViewById(R.id.personal_sign);
		// Starts grey and unclickable until the server reports that today's sign-in is still open.
		personalSignLabel.setBackgroundColor(UNUSABLE_SIGN_LABEl_BACKGROUND);
		
		realName = (TextView)findViewById(R.id.real_name);
		userName = (TextView)findViewById(R.id.user_name);
		regDate = (TextView)findViewById(R.id.reg_date);
		growIndex = (TextView)findViewById(R.id.grow_index);
		currentCoupon = (TextView)findViewById(R.id.coupon_index);
		progressingLayout = (RelativeLayout) findViewById(R.id.ready_wait_layout);
		
		processPersonalInfo();
	}
	
	private void processPersonalInfo() {
		// The wait overlay shows for the request and is hidden first in both callbacks.
		progressingLayout.setVisibility(View.VISIBLE);
		
		HttpCommunicationUtil.getMyInfo(UserCommonDataManager.getInstance().getHashcode(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
            	progressingLayout.setVisibility(View.INVISIBLE);
            	
            	if (response != null) {					
					com.galvirel.futuresnews.models.MyInfoModel mim = HttpCommunicationUtil.parseGetMyInfo(response);
					
					if (mim.isResponseSucceeded() == true) {
						realName.setText(mim.getRealname());
						userName.setText(mim.getUsername());
						
						String regDate = mim.getRegdate();
						// The first eight characters are read as year, month and day, so 20140315
						// becomes 2014-03-15.
						PersonalInfoActivity.this.regDate.setText(regDate.substring(0, 4) + "-" + regDate.substring(4, 6) + "-" + regDate.substring(6, 8));
						
						PersonalInfoActivity.this.growIndex.setText(mim.getGrow());
						PersonalInfoActivity.this.currentCoupon.setText(mim.getCredit());
						
						// Sign status is fetched only once the profile, including the coupon count
						// a sign-in adds to, is on screen.
						refreshSignLink();
					} else {
						// An unsuccessful reply and a null reply show the same alert.
						displayDefaultAlert("用户信息取得失败");
					}
				} else {
					displayDefaultAlert("用户信息取得失败");
				}
            }
			
			@Override
            public void onFailure(Throwable e,String errorResponse) {
				super.onFailure(e, errorResponse);
				
				progressingLayout.setVisibility(View.INVISIBLE);
				
				displayDefaultAlert("用户信息取得失败。请检查网络设置。");
			}
		});		
	}
	
	private void refreshSignLink() {
		HttpCommunicationUtil.getIsSigned(UserCommonDataManager.getInstance().getHashcode(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
            	if (response != null) {					
					// A "response" value of Consts.HTTP_RESPONSE_SUCCESS marks success. A missing
					// field reads as 0.
					if (response.optInt("response") == Consts.HTTP_RESPONSE_SUCCESS) {
						JSONObject dataObj = response.optJSONObject("data");
						
						// A missing data object or is_sign field leaves the label grey and
						// unclickable.
						if (dataObj != null && dataObj.has("is_sign")) {
							int signResult = dataObj.optInt("is_sign");
							// 0 means not yet signed today
							if (signResult == 0) {
								personalSignLabel.setBackgroundColor(USABLE_SIGN_LABEL_BACKGROUND);								
								personalSignLabel.setClickable(true);
								
								personalSignLabel.setOnClickListener(new View.OnClickListener() {										
									public void onClick(View v) {
										processSignClicked();
									}
								});
							}
						}
					}
				}
            }
			
			@Override
            public void onFailure(Throwable e,String errorResponse) {
				// A failed status request changes nothing, so the label stays grey and
				// unclickable.
				super.onFailure(e, errorResponse);
			}
		});
	}
	
	private void processSignClicked() {
		// Disabled first so repeat taps cannot send a second sign request while this one is open.
		personalSignLabel.setClickable(false);
		
		HttpCommunicationUtil.personDaySign(UserCommonDataManager.getInstance().getHashcode(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
            	if (response != null) {					
					if (response.optInt("response") == Consts.HTTP_RESPONSE_SUCCESS) {
						JSONObject dataObj = response.optJSONObject("data");
						
						if (dataObj != null && dataObj.has("credit")) {
							int signResult = dataObj.optInt("credit");
							// A credit of zero or less changes nothing, and the label stays
							// unclickable.
							if (signResult > 0) {
								personalSignLabel.setBackgroundColor(UNUSABLE_SIGN_LABEl_BACKGROUND);
								
								String curCoupon = currentCoupon.getText().toString();
								
								try {
									// Adds the credit to the number on screen: a shown 120 with
									// credit 5 becomes 125. Non-numeric text is caught and left as
									// it was.
									int curC = Integer.parseInt(curCoupon);											
									curC += signResult;											
									currentCoupon.setText(Integer.valueOf(curC).toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// Any reply without a credit field, an unsuccessful reply or a null
							// reply makes the label tappable again so the user can retry.
							personalSignLabel.setClickable(true);
						}
					} else {
						personalSignLabel.setClickable(true);
					}
				} else {
					personalSignLabel.setClickable(true);
				}
            }
			
			@Override
            public void onFailure(Throwable e,String errorResponse) {
				super.onFailure(e, errorResponse);
				
				personalSignLabel.setClickable(true);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_personal_info_menu, menu);
		
		// The return item is looked up by its fixed menu position.
		returnMenuItem = menu.getItem(Consts.PERSONAL_INFO_MENU_ITEM_RETURN_POSITION);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case R.id.action_return:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
