/*
 * Stand-in for the share SDK's SinaWeibo platform (served by no registry), written from the
 * app's calls; not the library: only the platform name.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
