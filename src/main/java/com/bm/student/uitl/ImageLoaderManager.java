/*
 * Sets up Universal Image Loader for the app and builds a shared set of display options. The
 * static setImageLoder first initializes the given loader with the library's default configuration
 * for the context. It then builds one options object, stores it in the static field and returns
 * it. The instance fields only keep the values passed to the constructor.
 */
package com.bm.student.uitl;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * ImageLoader工具
 * 
 */

public class ImageLoaderManager {

	public ImageLoader imageLoader;
	public Context context;
	public int drawableRes;
	/**
	 * Static, so each setImageLoder call replaces the options that every reader of this field
	 * sees.
	 */
	public static DisplayImageOptions options;

	
	public ImageLoaderManager(ImageLoader imageLoader, Context context,
			int drawableRes) {
		this.imageLoader = imageLoader;
		this.context = context;
		this.drawableRes = drawableRes;
	}

	/**
	 * 加载图片
	 */
	public static DisplayImageOptions setImageLoder(ImageLoader imageLoader,
			Context context, int drawableRes) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context)); // 初始化

		// One drawable serves as the loading, empty-URI and failure placeholder. Images are cached
		// in memory and on disk and scaled to the exact target size. They are drawn with corner
		// radius 0, so corners stay square.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				// 加载图片时的图片
				.showImageForEmptyUri(drawableRes)
				// 没有图片资源时的图片
				.showImageOnFail(drawableRes)
				// 加载失败时的图片
				.cacheInMemory(true)
				// 启用内存缓存
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisc(true)// 启用外存缓存
				.
				displayer(new RoundedBitmapDisplayer(0)).build();
		return options;

	}
}
