/*
 * Stand-in for the share SDK's WechatMoments platform (served by no registry), written from the
 * app's calls; not the library: the platform name and its share parameters.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

	public static final String NAME = "WechatMoments";

	public static class ShareParams extends Platform.ShareParams {
	}
}
