/*
 * Fetches one image's bytes off the UI thread, reading the file cache when Files.compare allows
 * and downloading (then saving) otherwise, and decodes them. Back on the UI thread it sets the
 * bitmap only if the view still exists and its current LoadedDrawable points back to this task.
 */
package com.drametro.parent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one picture URL (file cache, else network) for an ImageView, and sets it only while that
 * view still shows this task's LoadedDrawable.
 */
public class AsyncLoadImageTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Weak, so a pending download does not keep the view alive; once the view is collected,
	 * onPostExecute drops the result.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private final Context context;

	public AsyncLoadImageTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		context = imageView.getContext().getApplicationContext();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		try {
			byte[] data = null;
			if (Files.compare(url)) {
				data = Files.readImage(url);
			}
			if (data == null || data.length == 0) {
				data = new Net().downloadResource(context, url);
				// An empty download counts as failure: null is returned and nothing is saved.
				if (data.length == 0) {
					return null;
				}
				Files.saveImage(url, data);
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		if (isCancelled() || bitmap == null || imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		// A recycled view holds another task's LoadedDrawable, so this older result is dropped.
		if (drawable instanceof LoadedDrawable
				&& ((LoadedDrawable) drawable).getLoadImageTask() == this) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
