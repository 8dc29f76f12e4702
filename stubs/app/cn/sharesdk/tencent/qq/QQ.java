/*
 * Stand-in for the share SDK's QQ platform (served by no registry), written from the
 * app's calls; not the library: only the platform name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
