/*
 * Shows a platform-picker dialog and runs a share to the chosen platform through ShareSDK. In
 * createShareTypeSelectDialog, each of the five icons carries a ShareSDK platform name as its view
 * tag, and one shared listener hands that name to the caller's handler. The caller then usually
 * passes that name to executeShare as platformName. executeShare first resolves missing URLs to a
 * fallback download page. WeChat friends and Moments are shared directly through ShareParams on
 * the platform object, and every other platform goes through the OnekeyShare dialog.
 */
package com.galvirel.futuresnews.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvirel.futuresnews.R;

public class ShareUtil {
	/**
	 * Fallback link used when the caller passes null for titleUrl, and for siteUrl when titleUrl
	 * is also null.
	 */
	public static final String QIHE_APP_DOWNLOWD_PAGE_URL = "http://www.news-site.example/page/app-download.html";

	/**
	 * Receives the tag of the tapped icon, which is one of the five platform NAME constants; the
	 * dialog ignores the returned string.
	 */
	public interface ShareDialogSelectInterface {
		String dialogSelected(String platformName);
	}

	public static Dialog createShareTypeSelectDialog(Context ctx,ShareDialogSelectInterface selectHandler)
	{
		final Dialog d = new Dialog(ctx, R.style.FlexibleTableFilterDialog);
		d.setContentView(R.layout.share_select_target_dialog);
		
		ImageView qqIV = (ImageView)d.findViewById(R.id.share_qq_image);
		// The tag is how the single listener below tells the icons apart, so each icon must keep a
		// distinct platform name here.
		qqIV.setTag(QQ.NAME);
		ImageView qzoneIV = (ImageView)d.findViewById(R.id.share_qzone_image);
		qzoneIV.setTag(QZone.NAME);
		ImageView weixinIV = (ImageView)d.findViewById(R.id.share_weixin_image);
		weixinIV.setTag(Wechat.NAME);
		ImageView pengyouquanIV = (ImageView)d.findViewById(R.id.share_pengyouquan_image);
		pengyouquanIV.setTag(WechatMoments.NAME);
		ImageView weiboIV = (ImageView)d.findViewById(R.id.share_weibo_image);
		weiboIV.setTag(SinaWeibo.NAME);
		
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// With a null handler a tap does nothing and the dialog stays open.
				if (selectHandler != null) {
				    String name = (String)view.getTag();
					// The dialog is dismissed before the handler runs, so the handler can open the
					// share UI without this dialog on top.
					d.dismiss();
					selectHandler.dialogSelected(name);
				}
			}
		};
		qqIV.setOnClickListener(ocl);
		qzoneIV.setOnClickListener(ocl);
		weixinIV.setOnClickListener(ocl);
		pengyouquanIV.setOnClickListener(ocl);
		weiboIV.setOnClickListener(ocl);
		
		// The dialog is already showing when returned; the reference lets the caller dismiss it
		// without a selection.
		d.show();
		
		return d;
	}
	public static void executeShare(
			Context ctx,
			String title,
			String titleUrl,
			String text,
			String imagePath,
			String comment,
			String siteName,
	        String siteUrl,
	        String platformName){
		
	 	 // Fallback order is siteUrl, then titleUrl, then the download page; e.g. siteUrl null and
	 	 // titleUrl "u" gives "u".
	 	 String finalSiteUrl;
		   if (siteUrl != null) {
		   	   finalSiteUrl = siteUrl;
		   } else {
		   	   if(titleUrl != null) {
			       finalSiteUrl = titleUrl;
		   	   } else {
			       finalSiteUrl = QIHE_APP_DOWNLOWD_PAGE_URL;
		   	   }
		   }

		 	 String finalTitleUrl;
		    if(titleUrl != null) {
		       finalTitleUrl = titleUrl;
		    } else {
		       finalTitleUrl = QIHE_APP_DOWNLOWD_PAGE_URL;
		    }
			// The SDK is initialised before getPlatform or OnekeyShare is used.
			ShareSDK.initSDK(ctx);
		    final OnekeyShare oks = new OnekeyShare();
		    // platformName must be non-null because equals is called on it.
		    if (platformName.equals(Wechat.NAME)) {
		    	 Platform platform_wechat = ShareSDK.getPlatform(ctx,  Wechat.NAME);
			     WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			     // Web-page type makes the WeChat card open finalTitleUrl when tapped.
			     sp.setShareType(Platform.SHARE_WEBPAGE);
			     sp.setTitle(title);
			     sp.setText(text);
			     // Image data and URL are cleared so only the local imagePath supplies the
			     // picture.
			     sp.setImageData(null);
			     sp.setImageUrl(null);
			     sp.setImagePath(imagePath);
			     sp.setUrl(finalTitleUrl);
			     platform_wechat.share(sp);
		    } else if (platformName.equals(WechatMoments.NAME)) {
		    	 Platform platform_circle = ShareSDK.getPlatform(ctx, WechatMoments.NAME);
			     WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
			     sp.setShareType(Platform.SHARE_WEBPAGE);
			     sp.setTitle(text);
			     sp.setImageData(null);
			     sp.setImageUrl(null);
			     sp.setImagePath(imagePath);
			     sp.setUrl(finalTitleUrl);
			     platform_circle.share(sp);
		    } else {
			     // 关闭sso授权
			    oks.disableSSOWhenAuthorize();
			    // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
			    oks.setTitle(title);
			    // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
			    oks.setTitleUrl(finalTitleUrl);
			    // text是分享文本，所有平台都需要这个字段
			    oks.setText(text);
			    // Only the local path supplies the image; the array and URL forms are cleared
			    // below.
			    oks.setImagePath(imagePath);//确保SDcard下面存在此张图片
			   	oks.setImageArray(null);
			    oks.setImageUrl(null);
			    // comment是我对这条分享的评论，仅在人人网和QQ空间使用
			    oks.setComment(comment);
			    // site是分享此内容的网站名称，仅在QQ空间使用
			    oks.setSite(siteName);
			    // siteUrl是分享此内容的网站地址，仅在QQ空间使用
			    oks.setSiteUrl(finalSiteUrl);
				// Fixes the target to the passed platform instead of letting the user pick one in
				// the OnekeyShare grid.
				oks.setPlatform(platformName);
				// 设置为dialog模式
				oks.setDialogMode();
			    // 启动分享GUI
			    oks.show(ctx);
		    }

	 	 

	}
}
