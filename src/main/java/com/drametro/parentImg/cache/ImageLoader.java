/*
 * Each display() records the URL its view should end up showing and answers from memory at once
 * when it can. Otherwise it shows a placeholder and queues a task on a shared five-thread pool.
 * That task reads the file cache, else downloads and saves, decodes (subsampled when flag is set),
 * stores the bitmap in this loader's memory cache and posts it to the UI thread through the
 * activity. The recorded URL is checked before the work, after it and again on the UI thread, so a
 * view rebound to another URL never receives a stale picture.
 */
package com.drametro.parentImg.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.drametro.parent.R;
import com.drametro.parent.utils.Files;
import com.drametro.parent.utils.Net;
import com.drametro.parent.utils.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures from URLs in ImageViews: from memory, else from the file cache, else downloaded
 * (and saved) on a worker thread. flag true decodes thumbnails, false the full picture.
 */
public class ImageLoader {

	private final MemoryCache memoryCache = new MemoryCache();
	// 每个ImageView最后要显示的地址，防止复用的行显示别的行的图片
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	// One pool for every loader: each adapter makes its own ImageLoader, and a pool per loader
	// would leave its idle threads behind with every list ever shown.
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
	private final Context context;
	private final boolean flag;
	/**
	 * Half the screen width squared, with integer division first: 1080 px wide gives 540 × 540 =
	 * 291,600 pixels per thumbnail.
	 */
	private final int thumbnailPixels;

	public ImageLoader(Context context, boolean flag) {
		this.context = context.getApplicationContext();
		this.flag = flag;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		thumbnailPixels = (dm.widthPixels / 2) * (dm.widthPixels / 2);
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		display(url, activity, imageView, R.drawable.dafult);
	}

	public void DisplayImage2(String url, Activity activity, ImageView imageView) {
		display(url, activity, imageView, R.drawable.head_icon);
	}

	private void display(String url, Activity activity, ImageView imageView, int defaultId) {
		// Recorded before any early return, so a task still pending for this view's previous URL
		// sees the change and gives up.
		imageViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Set before the background load so a recycled view does not keep showing the previous
		// row's picture; a null or empty URL stops here with just the placeholder.
		imageView.setImageResource(defaultId);
		if (url == null || url.equals("")) {
			return;
		}
		executorService.submit(new PhotosLoader(new PhotoToLoad(url, imageView, activity)));
	}

	/**
	 * Cached bytes that are missing or fail to decode fall through to a download; downloaded bytes
	 * are saved only when they decode, and a failed save still returns the bitmap.
	 */
	private Bitmap getBitmap(String url) {
		try {
			if (Files.compare(url)) {
				byte[] data = Files.readImage(url);
				Bitmap bitmap = data == null ? null : decode(data);
				if (bitmap != null) {
					return bitmap;
				}
			}
			byte[] data = new Net().downloadResource(context, url);
			if (data.length == 0) {
				return null;
			}
			Bitmap bitmap = decode(data);
			if (bitmap != null) {
				try {
					Files.saveImage(url, data);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (flag) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = Utils.computeSampleSize(options, -1, thumbnailPixels);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private boolean imageViewReused(PhotoToLoad photoToLoad) {
		String url = imageViews.get(photoToLoad.imageView);
		return url == null || !url.equals(photoToLoad.url);
	}

	private class PhotoToLoad {
		public final String url;
		public final ImageView imageView;
		public final Activity activity;

		public PhotoToLoad(String url, ImageView imageView, Activity activity) {
			this.url = url;
			this.imageView = imageView;
			this.activity = activity;
		}
	}

	private class PhotosLoader implements Runnable {
		private final PhotoToLoad photoToLoad;

		PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		public void run() {
			if (imageViewReused(photoToLoad)) {
				return;
			}
			// Checked again because another task may have loaded the same URL since display()
			// missed it.
			Bitmap bitmap = memoryCache.get(photoToLoad.url);
			if (bitmap == null) {
				bitmap = getBitmap(photoToLoad.url);
				if (bitmap == null) {
					return;
				}
				// Cached before the second reuse check, so the work is kept for the next display()
				// of this URL even if this view has moved on.
				memoryCache.put(photoToLoad.url, bitmap);
			}
			if (imageViewReused(photoToLoad)) {
				return;
			}
			photoToLoad.activity.runOnUiThread(new BitmapDisplayer(bitmap, photoToLoad));
		}
	}

	private class BitmapDisplayer implements Runnable {
		private final Bitmap bitmap;
		private final PhotoToLoad photoToLoad;

		BitmapDisplayer(Bitmap bitmap, PhotoToLoad photoToLoad) {
			this.bitmap = bitmap;
			this.photoToLoad = photoToLoad;
		}

		/**
		 * Runs on the UI thread, where display() can rebind the view between the post and this
		 * call.
		 */
		public void run() {
			if (!imageViewReused(photoToLoad)) {
				photoToLoad.imageView.setImageBitmap(bitmap);
			}
		}
	}
}
