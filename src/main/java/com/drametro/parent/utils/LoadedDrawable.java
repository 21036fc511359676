/*
 * Transparent ColorDrawable that carries a weak reference to an AsyncLoadImageTask;
 * getLoadImageTask returns that task, or null once it has been garbage collected.
 */
package com.drametro.parent.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

public class LoadedDrawable extends ColorDrawable {
	private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

	public LoadedDrawable(final AsyncLoadImageTask loadImageTask) {
		super(Color.TRANSPARENT);
		loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(
				loadImageTask);
	}

	public AsyncLoadImageTask getLoadImageTask() {
		return loadImageTaskReference.get();
	}
}
