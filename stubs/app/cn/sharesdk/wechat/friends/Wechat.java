/*
 * Stand-in for the share SDK's Wechat platform (served by no registry), written from the
 * app's calls; not the library: only the platform name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
