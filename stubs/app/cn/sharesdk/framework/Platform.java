/*
 * Stand-in for the share SDK's platform class (served by no registry), written from the app's
 * calls; not the library. share() only reports through ShareSDK.reportShare.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private final String name;

	Platform(String name) {
		this.name = name;
	}

	public void share(ShareParams params) {
		ShareSDK.reportShare(name, params.title, params.text, params.url, params.imagePath);
	}

	public static class ShareParams {

		private String title;

		private String text;

		private String url;

		private String imagePath;

		/** Only web pages are shared by the app, so the type is not kept. */
		public void setShareType(int shareType) {
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		/** The app passes null here; the picture it shares is the image path. */
		public void setImageData(Bitmap imageData) {
		}

		/** The app passes null here; the picture it shares is the image path. */
		public void setImageUrl(String imageUrl) {
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
