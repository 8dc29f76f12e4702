/*
 * Stand-in for the share SDK's entry class (served by no registry), written from the app's calls;
 * not the library. Nothing is sent anywhere: every share is logged and kept as the last share,
 * which getLastShare() hands back.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	private static Map<String, String> lastShare;

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}

	/**
	 * The last share, with the keys platform, title, text, url and imagePath; null before any.
	 */
	public static Map<String, String> getLastShare() {
		return lastShare;
	}

	/**
	 * Logs what would have been shared and keeps it as the last share.
	 */
	public static void reportShare(String platform, String title, String text, String url, String imagePath) {
		Map<String, String> share = new HashMap<String, String>();
		share.put("platform", platform);
		share.put("title", title);
		share.put("text", text);
		share.put("url", url);
		share.put("imagePath", imagePath);
		lastShare = share;
		Log.i("ShareSDK", "share to " + platform + ": title=" + title + ", text=" + text + ", url=" + url
				+ ", imagePath=" + imagePath);
	}
}
