/*
 * Stand-in for the share SDK's QZone platform (served by no registry), written from the
 * app's calls; not the library: only the platform name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";
}
