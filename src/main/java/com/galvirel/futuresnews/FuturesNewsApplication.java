package com.galvirel.futuresnews;

import android.app.Activity;
import android.app.Application;

import com.galvirel.futuresnews.models.CategoryModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Global application: holds the menu category model and the list of open activities.
 */
public class FuturesNewsApplication extends Application {

	private static FuturesNewsApplication applicationInstance;

	/**
	 * Null until the splash screen has loaded the categories, and null again if that failed.
	 */
	private CategoryModel categoryModel;

	/**
	 * Open activities; the base activities add themselves in onCreate and remove themselves in
	 * onDestroy.
	 */
	public List<Activity> mActivityList = new ArrayList<Activity>();

	public static FuturesNewsApplication getApplicationInstance() {
		return applicationInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		applicationInstance = this;

		// The image loader is used by the news lists and the favourites list.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public CategoryModel getCategoryModel() {
		return categoryModel;
	}

	public void setCategoryModel(CategoryModel categoryModel) {
		this.categoryModel = categoryModel;
	}

	/**
	 * Exits the app by finishing every open activity.
	 */
	public void finish() {
		for (Activity activity : mActivityList) {
			activity.finish();
		}
	}
}
