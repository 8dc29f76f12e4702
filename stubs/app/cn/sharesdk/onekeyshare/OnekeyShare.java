/*
 * Stand-in for the share SDK's one-key share helper (served by no registry), written from the
 * app's calls; not the library. It shows no UI: show() reports the share through
 * ShareSDK.reportShare, with the title URL as the link.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	private String title;

	private String titleUrl;

	private String text;

	private String imagePath;

	private String platform;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** The app passes null here; the picture it shares is the image path. */
	public void setImageArray(String[] imageArray) {
	}

	/** The app passes null here; the picture it shares is the image path. */
	public void setImageUrl(String imageUrl) {
	}

	/** Not reported. */
	public void setComment(String comment) {
	}

	/** Not reported. */
	public void setSite(String site) {
	}

	/** Not reported. */
	public void setSiteUrl(String siteUrl) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDialogMode() {
	}

	public void show(Context context) {
		ShareSDK.reportShare(platform, title, text, titleUrl, imagePath);
	}
}
